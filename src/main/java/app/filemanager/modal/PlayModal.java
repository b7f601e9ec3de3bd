package app.filemanager.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.TransferDialogBase;
import app.util.ErrorReporter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

import java.io.StringWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that plays the selected file, either locally through the embedded player or on a cast
 * device. Construction first asks the server for a sharing link; the dialog itself is built only
 * once that answer arrives.
 */
public class PlayModal extends TransferDialogBase  {

    public CastContext castContext;
    public Player player;
    public boolean fullscreen = false;
    public ImageView fullscreenIcon;
    public FrameLayout fullscreenButton;
    public Dialog fullscreenDialog;
    public FileItem sharedFile;
    public AlertDialog dialog;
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
        castContext = activity.castContext;


        // Set the progress bar to visible
        showProgress();

        // A failure while building the payload only sets the error text, and the request is still
        // sent with whatever fields were added.
        JSONObject payload = new JSONObject();
        FileItem parent = this.activity.getCurrentFolder();
        try{
            payload.put("action", "getSharingLink");
            payload.put("path", sharedFile.path);
            payload.put("fileId", sharedFile.name);
            // The current folder must be non-null here; otherwise this line throws before any
            // request is queued.
            payload.put("parentId", parent.name);
            payload.put("access", "view");
            payload.put("accountName", sharedFile.sortKey);
            payload.put("view", sharedFile.parentId);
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
        JsonObjectRequest request = new JsonObjectRequest(1, url, payload,
                new SharingLinkListener(this), new ModalErrorListener(this));

        // Retry policy built from the resource timeout, with 1 retry and a backoff multiplier of
        // 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(playTimeout, 1, 1.0f));

        this.activity.requestQueue.add(request);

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
                    if (activity.getSupportActionBar() != null) {
                        activity.getSupportActionBar().hide();
                    }
                    //Remove the player from dialog and add it to fullscreen
                    ((ViewGroup) playerView.getParent()).removeView(playerView);
                    fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fullscreen_shrink));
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
     * orientation, and it assumes getSupportActionBar() is non-null, unlike the guarded call on
     * entry.
     */
    public static void exitFullscreen(PlayModal playModal) {
        playModal.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playModal.activity.getSupportActionBar().show();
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
        playModal.fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(playModal.activity, R.drawable.ic_fullscreen_expand));
    }

    /**
     * Builds the player, the media source and the cast item, then shows the dialog. Any Throwable
     * is reported through ErrorReporter instead of crashing the activity.
     */
    public void showModal() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.play);
            builder.setView(dialogView);
            TextView text = dialogView.findViewById(R.id.playdModalText);

            text.setText(activity.getString(R.string.click_video));

            SimpleExoPlayer exoPlayer;

            // Create the player with the default renderers factory, track selector, load control
            // and bandwidth meter
            exoPlayer = new SimpleExoPlayer.Builder(activity).build();

            // The listener adds no behaviour of its own: every callback keeps its default.
            Player.Listener listener = new Player.Listener() {
            };
            exoPlayer.addListener(listener);

            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            String downloadUrl = activity.getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(sharedFile.name) +
                    "&parentId=" + Uri.encode(sharedFile.mimeType) + "&path=" + Uri.encode(sharedFile.path) + "&size=" + Uri.encode(sharedFile.owner) + "&accountName=" + Uri.encode(sharedFile.sortKey) +
                    "&view=" + Uri.encode(sharedFile.parentId);

            // Produces DataSource instances through which media data is loaded.
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(activity, "MediaApp"));
            // Send the stored cookies, the session cookie among them, with every request
            List<HttpCookie> cookies = ((CookieManager)CookieManager.getDefault()).getCookieStore().getCookies();
            if (!cookies.isEmpty())
                dataSourceFactory.getDefaultRequestProperties().set("Cookie", TextUtils.join("; ", cookies));
            // This is the MediaSource representing the media to be played.
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(downloadUrl));

            MediaRouteButton mediaRouteButton =  dialogView.findViewById(R.id.mediaRouteButton);
            CastButtonFactory.setUpMediaRouteButton(activity, mediaRouteButton);
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            metadata.putString(MediaMetadata.KEY_TITLE, sharedFile.displayName);
            // The sharing link becomes the content id. A null link, which happens when the server
            // reported failure, makes the builder throw, and the dialog is never shown.
            MediaInfo mediaItem = new MediaInfo.Builder(sharingLink)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/x-unknown")
                    .setMetadata(metadata)
                    .build();
            MediaQueueItem[] castQueue = new MediaQueueItem[1];
            castQueue[0] = new MediaQueueItem.Builder(mediaItem).build();
            // A cast session exists only with Play services and a connected cast device.
            CastSession castSession = castContext == null ? null : castContext.getSessionManager().getCurrentCastSession();

            // With a cast session, playback goes to the cast device and the cast controls.
            // Otherwise the local player is used.
            if(castSession != null){
                playerView.setVisibility(View.GONE);
                castControlView.setVisibility(View.VISIBLE);
            }else{
                player = exoPlayer;
                playerView.setPlayer(exoPlayer);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                // The first press of play in the player controls also triggers the dialog's
                // positive button, so the source is prepared before playback starts; later presses
                // resume where playback paused.
                playerView.setControlDispatcher(new DefaultControlDispatcher() {
                    @Override
                    public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
                        if(playWhenReady && positiveButton.isEnabled()) {
                            positiveButton.callOnClick();
                        }
                        player.setPlayWhenReady(playWhenReady);
                        return true;
                    }
                });
                castControlView.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            }


            // The empty handler is replaced in onShow, so that pressing Play does not close the
            // dialog.
            builder.setPositiveButton(R.string.play, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){

                }
            });
            // Cancel releases the local player and then ends the cast session; the back key and a
            // tap outside the dialog do the same.
            final DialogInterface.OnClickListener release = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    // Releasing the player before closing
                    exoPlayer.release();

                    // Releasing the cast player: the session ends without stopping the receiver
                    if (castContext != null) {
                        castContext.getSessionManager().endCurrentSession(false);
                    }
                }
            };
            builder.setNegativeButton(R.string.cancel, release);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    release.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            // Show the dialog
            dialog = builder.create();


            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The button only exists after the dialog is shown, so positiveButton stays
                    // null until then. The play dispatcher above depends on it being set by this
                    // point.
                    positiveButton = PlayModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Prepare the player with the source.
                            if(player == exoPlayer) {
                                // Preparing exoplayer
                                exoPlayer.setMediaSource(videoSource);
                                exoPlayer.prepare();
                            }
                            // The button is disabled so that the source is prepared only once.
                            // Playback is then started, seeked to window 0 at 0 ms, and play is
                            // set again.
                            positiveButton.setEnabled(false);
                            if(castSession != null) {
                                // On the cast device the queue is loaded from the start and plays
                                castSession.getRemoteMediaClient().queueLoad(castQueue, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
                                return;
                            }
                            player.setPlayWhenReady(true);
                            player.seekTo(0, 0L);
                            player.setPlayWhenReady(true);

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
