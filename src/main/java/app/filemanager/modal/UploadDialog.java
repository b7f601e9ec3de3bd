/*
 * Shows a modal that lists the URIs to upload. In shared-drive mode it also shows the destination
 * folder and account, with a button that opens SelectDestinationDialog to change them; in other
 * modes that block is hidden. The positive button's handler is installed by
 * UploadDialogShowListener once the dialog is shown. UploadStartClickListener then fills the four
 * public destination fields and starts an UploadTask.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dashboard.adapter.UploadListAdapter;
import app.filemanager.modal2.SelectDestinationDialog;
import app.filemanager.modal2.TransferDialogBase;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

public class UploadDialog extends TransferDialogBase {

    /**
     * These destination fields are filled by UploadStartClickListener when the button is clicked,
     * not here.
     */
    public String fileId;
    public String provider;
    public String filePath;
    public String accountName;

    public final ArrayList<Uri> uris;

    public UploadDialog(FileManagerActivity fileManagerActivity, ArrayList<Uri> uris) {
        super(fileManagerActivity);
        this.uris = uris;
    }

    public void showUploadModal() {
        LayoutInflater inflater = this.activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.upload_files);
        this.dialogView = inflater.inflate(R.layout.modal_upload, this.activity.contentParent, false);
        builder.setView(this.dialogView);

        // In shared-drive mode the selection starts as the current folder with the default account
        // and provider. SelectDestinationDialog receives this object, and the selection fields are
        // read again when the upload starts.
        if (this.activity.inSharedDriveMode) {
            View destDetailsView = this.dialogView.findViewById(R.id.destinationDetailsView);
            destDetailsView.setVisibility(View.VISIBLE);
            this.selectedFile = this.activity.getCurrentFolder();
            setSelectedPath(this.selectedFile.path);
            TextView accountNameText = (TextView) this.dialogView.findViewById(R.id.selectedAccount);
            accountNameText.setText(this.defaultAccount);
            this.selectedAccountName = this.defaultAccount;
            this.selectedViewName = this.defaultProvider;
            // Captured so the inner listener can refer to the dialog object, since inside the
            // listener this means the listener itself.
            final UploadDialog uploadDialog = this;
            View changeDest = this.dialogView.findViewById(R.id.changeDestinationButton);
            changeDest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears any earlier validation error before a new destination is chosen.
                    TextView errorText = uploadDialog.dialogView.findViewById(R.id.errorMessage);
                    errorText.setText("");
                    SelectDestinationDialog destinationDialog = new SelectDestinationDialog(uploadDialog);
                    destinationDialog.show();
                }
            });
        } else {
            View destinationDetailsView = this.dialogView.findViewById(R.id.destinationDetailsView);
            destinationDetailsView.setVisibility(View.GONE);
        }

        UploadListAdapter listAdapter = new UploadListAdapter(this.activity, this.uris);
        ListView listView = this.dialogView.findViewById(R.id.uploadList);
        listView.setAdapter(listAdapter);

        // An empty handler that only labels the button; the real upload handler is attached in
        // UploadDialogShowListener so the dialog stays open when a check fails.
        builder.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.requestQueue.cancelAll(this);
            }
        });
        AlertDialog dialog = builder.create();
        // The show listener needs the created dialog because the positive button exists only after
        // show.
        dialog.setOnShowListener(new UploadDialogShowListener(this, dialog));
        dialog.show();
    }
}
