/*
 * Attaches UploadStartClickListener to the positive button when the dialog is shown, because the
 * button exists only then. Replacing the default click behaviour keeps the dialog open when a
 * check fails.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * Starts the upload process on click.
 */
public class UploadDialogShowListener implements DialogInterface.OnShowListener {
    public final UploadDialog uploadDialog;
    public final AlertDialog dialog;

    public UploadDialogShowListener(UploadDialog uploadDialog, AlertDialog dialog) {
        this.uploadDialog = uploadDialog;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        final Button uploadButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        uploadButton.setOnClickListener(new UploadStartClickListener(this, uploadButton));
    }
}
