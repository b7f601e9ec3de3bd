package app.filemanager.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.TransferDialogBase;
import app.util.ErrorReporter;

import c.f.a.b.a0;
import c.f.a.b.d0;
import c.f.a.b.e0;
import c.f.a.b.n0;
import c.f.a.b.n1.c0;
import c.f.a.b.p0;
import c.f.a.b.r0;
import c.f.a.b.t0;
import c.f.a.b.w0;
import c.f.a.b.x0;
import c.f.a.b.z;
import c.f.a.c.d.q.m0;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

import java.io.StringWriter;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that plays the selected file, either locally through the embedded player or on a cast
 * device. Construction first asks the server for a sharing link; the dialog itself is built only
 * once that answer arrives.
 */
public class PlayModal extends TransferDialogBase  {

    public c.f.a.c.d.q.b_2 castContext;
    public c.f.a.b.q0 player;
    public boolean fullscreen = false;
    public ImageView fullscreenIcon;
    public FrameLayout fullscreenButton;
    public Dialog fullscreenDialog;
    public FileItem sharedFile;
    public b.b.k.g dialog;
    public PlayerView playerView;
    public PlayerControlView castControlView;
    public static int playTimeout;
    public String sharingLink;
    public Button positiveButton;


    /**
     * Inflates the view and starts the sharing-link request. The dialog is not shown from here;
     * the success listener calls showModal.
     */
    public PlayModal(FileManagerActivityBusiness activity) {
        super(activity);
        sharedFile = activity.selectedItem;
        //Build the view
        LayoutInflater li = activity.getLayoutInflater();
        dialogView = li.inflate(R.layout.modal_play, activity.contentParent, false);
        playerView = dialogView.findViewById(R.id.playerView);
        castControlView = dialogView.findViewById(R.id.castPlayerview);
        castContext = activity.fileHelper;


        // Set the progress bar to visible
        showProgress();

        // A failure while building the payload only sets the error text, and the request is still
        // sent with whatever fields were added.
        JSONObject payload = new JSONObject();
        FileItem parent = this.activity.getCurrentFolder();
        try{
            payload.put("action", "getSharingLink");
            payload.put("path", sharedFile.path);
            payload.put("fileId", sharedFile.fileId);
            // The current folder must be non-null here; otherwise this line throws before any
            // request is queued.
            payload.put("parentId", parent.fileId);
            payload.put("access", "view");
            payload.put("accountName", sharedFile.accountName);
            payload.put("view", sharedFile.view);
        }catch(JSONException e){
            Log.v("Permissions", e.getMessage());
            TextView errorMessage = dialogView.findViewById(R.id.errorMessage);
            errorMessage.setText(this.activity.getString(R.string.generic_error));
        }
        // The timeout comes from a string resource and is parsed as an int, so a non-numeric value
        // throws NumberFormatException from the constructor.
        playTimeout = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));

        String url = this.activity.getString(R.string.filemanager_url);

        // Method 1 with a JSON body. The response goes to SharingLinkListener and failures go to
        // ModalErrorListener, both tied to this modal.
        c.a.c.o request = new c.a.c.w.g(1, url, payload,
                new SharingLinkListener(this), new ModalErrorListener(this));

        // Retry policy built from the resource timeout, with 1 retry and a backoff multiplier of
        // 1.0.
        request.n = new c.a.c.f_2(playTimeout, 1, 1.0f);

        this.activity.requestQueue.a(request);

        // Both views are looked up inside the player layout, so they move together with playerView
        // between the dialog and the fullscreen window.
        fullscreenButton = playerView.findViewById(R.id.exo_fullscreen_button);
        fullscreenIcon = playerView.findViewById(R.id.exo_fullscreen_icon);

        // Back in fullscreen returns the player to the dialog instead of closing the fullscreen
        // window with the player still inside it.
        fullscreenDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (fullscreen) {
                    exitFullscreen(PlayModal.this);
                } else {
                    super.onBackPressed();
                }
            }
        };
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player must be detached from its current parent before adding it to the
                // fullscreen dialog, because a view can have only one parent.
                if (!fullscreen) {

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (activity.s() != null) {
                        activity.s().f();
                    }
                    //Remove the player from dialog and add it to fullscreen
                    ((ViewGroup) playerView.getParent()).removeView(playerView);
                    fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    fullscreenIcon.setImageDrawable(b.h.i.a_2.d(activity, R.drawable.ic_fullscreen_shrink));
                    fullscreen = true;
                    fullscreenDialog.show();

                } else {
                    exitFullscreen(PlayModal.this);
                }
            }
        });
    }

    /**
     * Reverses the fullscreen switch. It forces portrait rather than restoring the previous
     * orientation, and it assumes activity.s() is non-null, unlike the guarded call on entry.
     */
    public static void exitFullscreen(PlayModal playModal) {
        playModal.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playModal.activity.s().r();
        ((ViewGroup) playModal.playerView.getParent()).removeView(playModal.playerView);
        FrameLayout playerFrame = playModal.dialogView.findViewById(R.id.playerFrame);
        playerFrame.addView(playModal.playerView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playModal.playerView.getLayoutParams();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.setMargins(10, 0, 10, 10);
        playModal.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playModal.fullscreen = false;
        // The fullscreen dialog is dismissed only after the player has left it, so the player view
        // is not torn down with the window.
        playModal.fullscreenDialog.dismiss();
        playModal.fullscreenIcon.setImageDrawable(b.h.i.a_2.d(playModal.activity, R.drawable.ic_fullscreen_expand));
    }

    /**
     * Builds the player, the media source and the cast item, then shows the dialog. Any Throwable
     * is reported through ErrorReporter instead of crashing the activity.
     */
    public void showModal() {
        try{
            b.b.k.g.a_2 builder = new b.b.k.g.a_2(activity, R.style.CustomAlertDialogLight);
            builder.e(R.string.play);
            builder.f(dialogView);
            TextView text = dialogView.findViewById(R.id.playdModalText);

            text.setText(activity.getString(R.string.click_video));

            w0 exoPlayer;



            // 1. Create the renderers factory and the track selector
            z renderersFactory = new z(activity);
            c.f.a.b.k1.c_2 trackSelector = new c.f.a.b.k1.c_2(activity);

            // 2. Create the player
            exoPlayer =
                    new w0(activity ,renderersFactory,
                            trackSelector,
                            new c.f.a.b.x(),
                            c.f.a.b.m1.l.j(activity),
                            new c.f.a.b.a1.a_2(c.f.a.b.n1.f_2.a),
                            c.f.a.b.n1.f_2.a, Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

            // Every callback simply forwards to the shared default handler, so registering this
            // listener adds no behaviour of its own.
            c.f.a.b.q0.a_2 listener = new c.f.a.b.q0.a_2() {
                @Override
                public void g(boolean isLoading) {
                    p0.b(this, isLoading);
                }

                @Override
                public void p(x0 timeline, int reason) {
                    p0.k(this, timeline, reason);
                }

                @Override
                public void u(c.f.a.b.i1.z trackGroups, c.f.a.b.k1.h trackSelections) {
                    p0.l(this, trackGroups, trackSelections);
                }

                @Override
                public void c() {
                    p0.i(this);
                }

                @Override
                public void e(int repeatMode) {
                    p0.d(this, repeatMode);
                }

                @Override
                public void f(boolean playWhenReady, int playbackState) {
                    p0.f(this, playWhenReady, playbackState);
                }

                @Override
                public void q(int repeatMode) {
                    p0.h(this, repeatMode);
                }

                @Override
                public void x(boolean isPlaying) {
                    p0.j(this, isPlaying);
                }

                @Override
                public void z(n0 error) {
                    p0.c(this, error);
                }

                @Override
                public void C(boolean shuffleModeEnabled) {
                    p0.a(this, shuffleModeEnabled);
                }

                @Override
                public void l(a0 playbackParameters) {
                    p0.e(this, playbackParameters);
                }

                @Override
                public void h(int state) {
                    p0.g(this, state);
                }
            };
            exoPlayer.T();
            exoPlayer.c_4.h.addIfAbsent(new c.f.a.b.s.a_2(listener));

            exoPlayer.T();
            // send message type 4 with payload 1 to every renderer of type 2
            for (t0 renderer : exoPlayer.b) {
                if (renderer.u() == 2) {
                    r0 message = exoPlayer.c_4.b(renderer);
                    message.e(4);
                    message.d(1);
                    message.c();
                }
            }

            // The query values are concatenated without URL encoding, so a path containing '&' or
            // '#' changes the request.
            String downloadUrl = activity.getString(R.string.filemanager_url) + "?action=download&fileId=" + sharedFile.fileId +
                    "&parentId=" + sharedFile.parentId + "&path=" + sharedFile.path + "&size=" + sharedFile.size + "&accountName=" + sharedFile.accountName +
                    "&view=" + sharedFile.view;

            // Produces DataSource instances through which media data is loaded.
            c.f.a.b.m1.p dataSourceFactory = new c.f.a.b.m1.n(c0.F(activity, "MediaApp"));
            // Send the session cookie with every request
            String cookie = ((CookieManager)CookieManager.getDefault()).getCookieStore().getCookies().get(0).toString();
            c.f.a.b.m1.s requestProperties = dataSourceFactory.a;
            // The shared request properties are locked while being changed; b is cleared so it is
            // rebuilt with the new Cookie header.
            synchronized (requestProperties) {
                requestProperties.b = null;
                requestProperties.a.put("Cookie", cookie);
            }
            // This is the MediaSource representing the media to be played.
            c.f.a.b.i1.p videoSource = new c.f.a.b.i1.s(Uri.parse(downloadUrl),
                   dataSourceFactory, new c.f.a.b.f1.f_2(), c.f.a.b.d1.m.a, new c.f.a.b.m1.o(), null, 1048576, null);

            MediaRouteButton mediaRouteButton =  dialogView.findViewById(R.id.mediaRouteButton);
            c.f.a.c.d.q.a_2.a(activity, mediaRouteButton);
            c.f.a.b.e1.a.i castPlayer = new c.f.a.b.e1.a.i(castContext);
            c.f.a.c.d.h metadata = new c.f.a.c.d.h(1);
            c.f.a.c.d.h.v("com.google.android.gms.cast.metadata.TITLE", 1);
            metadata.c_4.putString("com.google.android.gms.cast.metadata.TITLE", sharedFile.name);
            // The sharing link becomes the content id. A null link, which happens when the server
            // reported failure, makes the check below throw, and the dialog is never shown.
            MediaInfo mediaItem = new MediaInfo(sharingLink, -1, null, null, -1L, null, null, null, null, null, null, null,
                    -1L, null, null);
            if (sharingLink == null) {
                throw new IllegalArgumentException("contentID cannot be null");
            }
            mediaItem.c_4 = 1;
            mediaItem.d = "video/x-unknown";
            mediaItem.e = metadata;
            c.f.a.c.d.k[] castQueue = new c.f.a.c.d.k[1];
            // The queue item has start time NaN, playback duration infinite and preload time 0.
            // The following checks require a non-null media, a start time that is NaN or at least
            // 0, a duration that is not NaN, and a preload time of at least 0.
            c.f.a.c.d.k queueItem = new c.f.a.c.d.k(mediaItem, 0, true, Double.NaN, Double.POSITIVE_INFINITY, 0D, null, null);
            if (queueItem.b_4 == null) {
                throw new IllegalArgumentException("media cannot be null.");
            }
            if (!Double.isNaN(queueItem.e) && queueItem.e < 0.0) {
                throw new IllegalArgumentException("startTime cannot be negative or NaN.");
            }
            if (Double.isNaN(queueItem.f)) {
                throw new IllegalArgumentException("playbackDuration cannot be NaN.");
            }
            if (Double.isNaN(queueItem.g) || queueItem.g < 0.0) {
                throw new IllegalArgumentException("preloadTime cannot be negative or Nan.");
            }
            castQueue[0] = queueItem;

            castPlayer.j_2 = new c.f.a.b.e1.a.l() {
            };

            // When castPlayer.m is set, playback goes to the cast player and its controls.
            // Otherwise the local player is used.
            if(castPlayer.m != null){
                player = castPlayer;
                castControlView.setPlayer(castPlayer);
                playerView.setVisibility(View.GONE);
                castControlView.setVisibility(View.VISIBLE);
            }else{
                player = exoPlayer;
                playerView.setPlayer(exoPlayer);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                // Pressing play in the player controls also triggers the dialog's positive button,
                // so the source is prepared before playback starts.
                playerView.setControlDispatcher(new c.f.a.b.w() {
                    @Override
                    public boolean a(c.f.a.b.q0 player, boolean playWhenReady) {
                        if(playWhenReady) {
                            positiveButton.callOnClick();
                        }
                        player.g(playWhenReady);
                        return true;
                    }
                });
                castControlView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            }


            // The empty handler is replaced in onShow, so that pressing Play does not close the
            // dialog.
            builder.d(R.string.play, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){

                }
            });
            // Cancel releases the local player step by step and then ends the cast session. The
            // blocking wait below runs on the UI thread until the playback thread confirms it has
            // stopped.
            builder.c(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    // Releasing the player before closing
                    exoPlayer.T();
                    c.f.a.b.q noisyManager = exoPlayer.n_2;
                    if (noisyManager.c) {
                        noisyManager.a.unregisterReceiver(noisyManager.b);
                        noisyManager.c = false;
                    }
                    exoPlayer.p.a = false;
                    exoPlayer.q.a = false;
                    c.f.a.b.r focusManager = exoPlayer.o;
                    focusManager.c_4 = null;
                    focusManager.a();
                    c.f.a.b.c0 playerImpl = exoPlayer.c_4;
                    String hash = Integer.toHexString(System.identityHashCode(playerImpl));
                    String deviceInfo = c0.e;
                    String modules = e0.b();
                    Log.i("ExoPlayerImpl",
                            ErrorReporter.builderOf(ErrorReporter.addLength(modules, ErrorReporter.addLength(deviceInfo, ErrorReporter.addLength(hash, 36))), "Release ", hash,
                            " [", "ExoPlayerLib/2.11.7").append("] [").append(deviceInfo).append("] [").append(modules).append("]")
                            .toString());
                    d0 internalPlayer = playerImpl.f;
                    // Message 7 asks the playback thread to release. Interrupts during the wait
                    // are remembered and re-raised afterwards, so the thread's interrupt status is
                    // kept.
                    synchronized (internalPlayer) {
                        if (!internalPlayer.x && internalPlayer.i.isAlive()) {
                            internalPlayer.h.c(7);
                            boolean wasInterrupted = false;
                            while (!internalPlayer.x) {
                                try {
                                    internalPlayer.wait();
                                } catch (InterruptedException e) {
                                    wasInterrupted = true;
                                }
                            }
                            if (wasInterrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    playerImpl.e.removeCallbacksAndMessages(null);
                    playerImpl.t = playerImpl.c(false, false, false, 1);
                    exoPlayer.M();
                    Surface surface = exoPlayer.t;
                    // The surface is released only when u_2 marks it as owned by the player; it is
                    // always cleared from the player.
                    if (surface != null) {
                        if (exoPlayer.u_2) {
                            surface.release();
                        }
                        exoPlayer.t = null;
                    }
                    c.f.a.b.i1.p currentSource = exoPlayer.D;
                    if (currentSource != null) {
                        currentSource.g(exoPlayer.m_2);
                        exoPlayer.D = null;
                    }
                    // A true J flag aborts the release with NullPointerException before the
                    // bandwidth listener is removed.
                    if (exoPlayer.J) {
                        throw new NullPointerException();
                    }
                    exoPlayer.l.b(exoPlayer.m_2);
                    exoPlayer.E = Collections.emptyList();

                    // Releasing the cast player
                    c.f.a.c.d.q.n sessionManager = castPlayer.b_4.a();
                    c.f.a.b.e1.a.i.f_2 statusListener = castPlayer.e;
                    b.v.v.n(c.f.a.c.d.q.d_2.class);
                    b.v.v.j("Must be called from the main thread.");
                    if (statusListener != null) {
                        try {
                            sessionManager.a.I0(new c.f.a.c.d.q.v<>(statusListener, c.f.a.c.d.q.d_2.class));
                        } catch (RemoteException e) {
                            c.f.a.c.d.q.n.c_4.b(e, "Unable to call %s on %s.", "removeSessionManagerListener",
                                    m0.class.getSimpleName());
                        }
                    }
                    sessionManager.b(false);
                }
            });

            // Show the dialog
            dialog = builder.a();


            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The button only exists after the dialog is shown, so positiveButton stays
                    // null until then. The play dispatcher above depends on it being set by this
                    // point.
                    positiveButton = PlayModal.this.dialog.c(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Prepare the player with the source.
                            if(player == exoPlayer) {
                                // Preparing exoplayer
                                exoPlayer.T();
                                // A previous source is detached first, and its media periods are
                                // reported as released to analytics, before the new source is
                                // attached.
                                c.f.a.b.i1.p previousSource = exoPlayer.D;
                                if (previousSource != null) {
                                    previousSource.g(exoPlayer.m_2);
                                    c.f.a.b.a1.a_2 analytics = exoPlayer.m_2;
                                    for (c.f.a.b.a1.a_2.a_3 info : new ArrayList<>(analytics.e.a)) {
                                        analytics.T(info.c, info.a);
                                    }
                                }
                                exoPlayer.D = videoSource;
                                videoSource.f(exoPlayer.d, exoPlayer.m_2);
                                boolean playWhenReady = exoPlayer.n();
                                exoPlayer.o.a();
                                exoPlayer.S(playWhenReady, playWhenReady ? 1 : -1);
                                c.f.a.b.c0 playerImpl = exoPlayer.c_4;
                                c.f.a.b.m0 playbackInfo = playerImpl.c(false, false, true, 2);
                                playerImpl.p = true;
                                // Incrementing o counts a pending operation. Message 0 tells the
                                // playback thread to prepare the new source.
                                playerImpl.o++;
                                playerImpl.f.h.a.obtainMessage(0, 0, 0, videoSource).sendToTarget();
                                playerImpl.X(playbackInfo, false, 4, 1, false);
                            }
                            // The button is disabled so that the source is prepared only once.
                            // Playback is then started, seeked to window 0 at 0 ms, and play is
                            // set again.
                            positiveButton.setEnabled(false);
                            player.g(true);
                            player.l(0, 0L);
                            player.g(true);

                        }
                    });
                }
            });



            dialog.show();




        }catch(Throwable e){
            StringWriter details = ErrorReporter.startReport(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(details, e);
            ErrorReporter.sendReport(details, ErrorReporter.newBuilder("showModal-play\t"), activity);
        }
    }

}
