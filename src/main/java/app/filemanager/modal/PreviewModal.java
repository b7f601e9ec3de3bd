/*
 * Shows a dialog that previews the selected files one at a time, downloading each file's bytes
 * with Volley and decoding them into a bitmap. showPreviewModal inflates contentView, builds and
 * shows the dialog, then calls loadPreview for the item at index; the positive button advances
 * index and calls loadPreview again. contentView is created in showPreviewModal and read by
 * loadPreview and both progress methods, so they must run after it. requestQueue is created in the
 * constructor, and each new download cancels the previous one through this modal's tag.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.TransferDialogBase;
import app.util.ErrorReporter;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.StringWriter;
import java.util.HashMap;

public class PreviewModal extends TransferDialogBase {

    /**
     * Position in selectedItems of the file being previewed; it starts at 0 and only grows, by one
     * per accepted press of the positive button.
     */
    public int index;
    public View contentView;
    /**
     * Created in the constructor; loadPreview adds downloads to it and cancels earlier ones by
     * this modal's tag.
     */
    public RequestQueue requestQueue;
    public AlertDialog dialog;

    /**
     * Reads the item at index, so index must lie within selectedItems; the positive button keeps
     * it there by refusing to advance past the last item.
     */
    public void loadPreview(){
        FileItem file = selectedItems.get(index);
        // check the file type
        if(!activity.isImageFile(file)){
            // wrong file type, push error to the modal
            TextView errorMessage = contentView.findViewById(R.id.errorMessage);
            errorMessage.setText(R.string.not_an_image);

        }else{
            // Clears any error left by the previously previewed item, because the same content
            // view is reused as index advances.
            TextView errorMessage = contentView.findViewById(R.id.errorMessage);
            errorMessage.setText("");
        }

        showProgress();

        // Each field goes through Uri.encode, so spaces, ampersands and other reserved characters
        // in names or paths cannot break the query string.
        String downloadUrl = activity.getString(R.string.filemanager_url) + "?action=download&fileId=" + Uri.encode(file.name) +
                "&parentId=" + Uri.encode(file.mimeType) + "&path=" + Uri.encode(file.path) + "&size=" + Uri.encode(file.owner) + "&accountName=" + Uri.encode(file.sortKey) +
                "&view=" + Uri.encode(file.parentId);

        Request<byte[]> request = new ByteArrayRequest(Request.Method.GET, downloadUrl,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        final byte[] finalImage = response;
                        // A null body leaves the progress bar showing and the previous image in
                        // place.
                        if(finalImage != null){
                            Bitmap bitmap;
                            try{
                                // decodeByteArray returns null for bytes it cannot decode, and
                                // setImageBitmap(null) then clears the image view rather than
                                // throwing.
                                bitmap = BitmapFactory.decodeByteArray(finalImage, 0, finalImage.length);
                                ImageView imageView = contentView.findViewById(R.id.preview);
                                imageView.setImageBitmap(bitmap);
                                hideProgress();
                            }catch(Throwable e){
                                StringWriter details = ErrorReporter.startReport(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
                                ErrorReporter.writeStackTrace(details, e);
                                ErrorReporter.sendReport(details, ErrorReporter.newBuilder("showPreviewModal\t"), activity);
                            }
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download hides the progress bar and shows an error in the modal.
                Log.v("DashboardActivity", error.getMessage()==null? "null": error.getMessage());
                hideProgress();
                TextView errorMessage = contentView.findViewById(R.id.errorMessage);
                errorMessage.setText(R.string.generic_error);
            }
        }, new HashMap<String, String>());

        // add the request to the queue; a download still running for an earlier item is
        // cancelled, so its late answer cannot replace this item's image
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The retry policy gives the first attempt 60000 ms and allows one retry, whose timeout
        // Volley grows by the 1.0 multiplier to 120000 ms.
        request.setTag(this);
        requestQueue.cancelAll(this);
        requestQueue.add(request);


    }
    /**
     * Must run before loadPreview, showProgress or hideProgress, since it creates the contentView
     * they all read.
     */
    public void showPreviewModal() {
        try{
            // Get the LayoutInflater
            LayoutInflater li = activity.getLayoutInflater();

            //Show dialog with a simple message
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.preview);
            // Inflated with contentParent for layout parameters but not attached to it, because
            // the dialog hosts the view.
            contentView = li.inflate(R.layout.modal_preview, activity.contentParent, false);

            // set the preview content
            builder.setView(contentView);

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Canceled.
                }
            });
            // The empty listener only makes the dialog create the button; its click handling is
            // replaced in onShow, so a press does not dismiss the dialog.
            builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){

                }
            });

            // Show the dialog
            dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // getButton returns the button only after the dialog has been shown, which is
                    // why the wiring happens in the show listener.
                    final Button button = PreviewModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Next is usable only when more than one file is selected; with a single file
                    // there is nothing to advance to.
                    if(selectedItems.size() > 1){
                        button.setEnabled(true);
                    }else{
                        button.setEnabled(false);
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // show next item preview in the selectedItems list if more than 1
                            // item was selected for preview
                            if(index < selectedItems.size() - 1){
                                // With three items, presses move index from 0 to 1 to 2, loading
                                // each; a press at index 2 fails the check and only disables the
                                // button.
                                index++;
                                loadPreview();
                            }else{
                                button.setEnabled(false);
                            }

                        }
                    });
                }
            });
            // opening the preview modal
            dialog.show();
            // The dialog is shown first so it is on screen when the progress bar appears;
            // contentView was already inflated above.
            loadPreview();





        }catch(Throwable e) {
            // Any failure while building or showing the dialog is reported as a crash instead of
            // reaching the caller.
            StringWriter details = ErrorReporter.startReport(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(details, e);
            ErrorReporter.sendReport(details, ErrorReporter.newBuilder("showPreviewModal\t"), activity);
        }
    }

    /**
     * Each modal builds its own queue, which loadPreview uses for its downloads and their
     * cancellation.
     */
    public PreviewModal(FileManagerActivity activity){
        super(activity);

        // Init the request queue
        requestQueue = Volley.newRequestQueue(activity);
    }
    @Override
    public void hideProgress() {
        // Check if the view is displayed at all
        if(contentView.findViewById(R.id.progressBarHolder) != null){
            // INVISIBLE hides the holder but keeps its space in the layout, so the image does not
            // shift when the bar reappears.
            contentView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showProgress() {
        // Check if the view is displayed at all
        if(contentView.findViewById(R.id.progressBarHolder) != null) {
            contentView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
        }
    }
}
