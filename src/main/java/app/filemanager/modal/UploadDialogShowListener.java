package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Starts the upload process on click.
 */
public class UploadDialogShowListener implements DialogInterface.OnShowListener {
    public final UploadDialog uploadDialog;
    public final b.b.k.g dialog;

    public UploadDialogShowListener(UploadDialog uploadDialog, b.b.k.g dialog) {
        this.uploadDialog = uploadDialog;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // -1 is DialogInterface.BUTTON_POSITIVE.
        final Button uploadButton = this.dialog.c(-1);
        uploadButton.setOnClickListener(new UploadStartClickListener(this, uploadButton));
    }
}
