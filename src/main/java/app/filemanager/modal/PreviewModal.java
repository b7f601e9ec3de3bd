package app.filemanager.modal;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Dialog that previews the selected images one at a time; the Next button steps through
 * selectedItems.
 */
public class PreviewModal extends TransferDialogBase {

    public final FileManagerActivity activity2;

    public int index;
    public View contentView;
    public c.a.c.p requestQueue;
    public b.b.k.g dialog;

    /**
     * Loads the item at index. A file that is not an image only shows an error; the download still
     * runs and its bytes are still decoded.
     */
    public void loadPreview(){
        FileItem file = selectedItems.get(index);
        // check the file type
        if(!activity2.isImage(file)){
            // wrong file type, push error to the modal
            TextView errorMessage = contentView.findViewById(R.id.errorMessage);
            errorMessage.setText(R.string.not_an_image);

        }else{
            TextView errorMessage = contentView.findViewById(R.id.errorMessage);
            errorMessage.setText("");
        }

        showProgress();

        // The values are joined into the URL without encoding, as in the play modal.
        String downloadUrl = activity2.getString(R.string.filemanager_url) + "?action=download&fileId=" + file.fileId +
                "&parentId=" + file.parentId + "&path=" + file.path + "&size=" + file.size + "&accountName=" + file.accountName +
                "&view=" + file.view;

        JSONObject payload = new JSONObject();
        c.a.c.o request = new ByteArrayRequest(0, downloadUrl,
                new c.a.c.q.b_2<byte[]>() {
                    @Override
                    public void a(byte[] response) {
                        final byte[] finalImage = response;
                        // A null response leaves the progress bar visible. A decode failure gives
                        // a null bitmap, which clears the image without any error.
                        if(finalImage != null){
                            Bitmap bitmap;
                            try{
                                bitmap = BitmapFactory.decodeByteArray(finalImage, 0, finalImage.length);
                                ImageView imageView = contentView.findViewById(R.id.preview);
                                imageView.setImageBitmap(bitmap);
                                hideProgress();
                            }catch(Throwable e){
                                StringWriter details = ErrorReporter.startReport(activity2, R.string.app_crash_error, activity2, Toast.LENGTH_LONG);
                                ErrorReporter.writeStackTrace(details, e);
                                ErrorReporter.sendReport(details, ErrorReporter.newBuilder("showPreviewModal\t"), activity2);
                            }
                        }
                    }
                }, new c.a.c.q.a_2(){
            @Override
            public void b(c.a.c.u error) {
                // Errors are only logged, so the progress bar stays visible after a failed
                // download.
                Log.v("DashboardActivity", error.getMessage()==null? "null": error.getMessage());
            }
        }, null);

        // add the request to the queue
        request.n = new c.a.c.f_2(60000, 1, 1.0f);
        requestQueue.a(request);


    }
    public void showPreviewModal() {
        try{
            // Get the LayoutInflater
            LayoutInflater li = activity2.getLayoutInflater();

            //Show dialog with a simple message
            b.b.k.g.a_2 builder = new b.b.k.g.a_2(activity2, R.style.CustomAlertDialogLight);
            builder.e(R.string.preview);
            contentView = li.inflate(R.layout.modal_preview, activity2.contentParent, false);

            // set the preview content
            builder.f(contentView);

            builder.c(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Canceled.
                }
            });
            // The empty handler is replaced in onShow, so that Next keeps the dialog open.
            builder.d(R.string.next, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){

                }
            });

            // Show the dialog
            dialog = builder.a();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final Button button = PreviewModal.this.dialog.c(DialogInterface.BUTTON_POSITIVE);
                    // Next is enabled only when more than one item is selected. It disables itself
                    // when pressed on the last item.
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
            // Called after the dialog is shown, because contentView is used by showProgress and
            // the first load.
            loadPreview();





        }catch(Throwable e) {
            StringWriter details = ErrorReporter.startReport(activity2, R.string.app_crash_error, activity2, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(details, e);
            ErrorReporter.sendReport(details, ErrorReporter.newBuilder("showPreviewModal\t"), activity2);
        }
    }

    public PreviewModal(FileManagerActivity activity){
        super(activity);
        this.activity2 = activity;

        // Init the request queue
        requestQueue = b.v.v.n0(activity);
    }
    @Override
    public void hideProgress() {
        // Check if the view is displayed at all
        if(contentView.findViewById(R.id.progressBarHolder) != null){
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
