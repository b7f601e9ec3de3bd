/*
 * Resolves the upload destination and starts the upload when the positive button is pressed. In
 * shared-drive mode it uses the selection held by the dialog; otherwise it uses the current
 * folder, reading the provider from parentId and the account from sortKey. Two checks can stop it
 * with an error: an S3 drive target with no folder id, and, in shared-drive mode, an empty
 * provider or account name.
 */
package app.filemanager.modal;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dashboard.adapter.FileItem;
import app.filemanager.upload.UploadTask;

import com.mivinex.opal.R;

public class UploadStartClickListener implements View.OnClickListener {
    public final UploadDialogShowListener showListener;
    public final Button button;

    public UploadStartClickListener(UploadDialogShowListener showListener, Button button) {
        this.showListener = showListener;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        UploadDialog uploadDialog = showListener.uploadDialog;

        if (uploadDialog.activity.inSharedDriveMode) {
            uploadDialog.fileId = uploadDialog.selectedFile.name;
            uploadDialog.filePath = uploadDialog.selectedFile.path;
            uploadDialog.provider = uploadDialog.selectedViewName;
            uploadDialog.accountName = uploadDialog.selectedAccountName;
        } else {
            FileItem fileItem = uploadDialog.activity.getCurrentFolder();
            uploadDialog.fileId = fileItem.name;
            uploadDialog.filePath = fileItem.path;
            uploadDialog.provider = fileItem.parentId;
            uploadDialog.accountName = fileItem.sortKey;
        }

        // Disabled before the checks; only the failing checks re-enable it here.
        button.setEnabled(false);

        // The S3 check runs first, so an S3 target with no id shows this error even when the
        // account name is also empty.
        if (uploadDialog.activity.getString(R.string.s3drive).equals(uploadDialog.provider) && (uploadDialog.fileId == null || uploadDialog.fileId.equals(""))) {
            TextView errorText2 = uploadDialog.dialogView.findViewById(R.id.errorMessage);
            errorText2.setText(R.string.upload_s3drive_root_error_message);
            button.setEnabled(true);
        } else if (uploadDialog.activity.inSharedDriveMode && (uploadDialog.provider.equals("") || uploadDialog.accountName.equals(""))) {
            TextView errorText = uploadDialog.dialogView.findViewById(R.id.errorMessage);
            errorText.setText(R.string.no_dest_selected);
            button.setEnabled(true);
        } else {
            (new UploadTask(
                    uploadDialog.activity, uploadDialog.uris, uploadDialog.dialogView, showListener.dialog, uploadDialog.fileId, uploadDialog.filePath, uploadDialog.accountName,
                    uploadDialog.provider)).execute(new String[0]);
        }
    }
}
