/*
 * Shows the compress modal for the file manager's selected items and submits a compress request to
 * the file manager endpoint. showCompressModal fills the prompt, the name field and a collapsible
 * list of the selected items. It sets the destination to the current folder with the default
 * account and provider, and lets a SelectDestinationDialog change it. The Compress button is
 * rewired once the dialog is shown, so it checks the name before calling compressFile, which packs
 * the items into parallel JSON arrays and posts them through the activity's Volley queue.
 */
package app.filemanager.modal2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import app.dashboard.adapter.FileItem;
import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.ErrorReporter;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

public class CompressDialog extends TransferDialogBase{

    /**
     * Created in showCompressModal; compressFile's JSON error path uses it to re-enable the
     * Compress button.
     */
    public AlertDialog dialog;
    public CompressDialog(FileManagerActivity activity){
        super(activity);
    }

    /**
     * Any Throwable raised while building or showing the dialog is caught and sent through
     * ErrorReporter under the "showModal-compress" tag rather than crashing the activity.
     */
    public void showCompressModal(){
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
            builder.setTitle(StringResources.compress);
            dialogView = inflater.inflate(LayoutRes.modal_compress, activity.contentParent, false);
            builder.setView(dialogView);

            TextView modalText = (TextView) dialogView.findViewById(ViewIds.compressModalText);
            SharedPreferences preferences = activity.getSharedPreferences(activity.getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
            // With no stored extension this is ".zip", the default the dashboard stores.
            String extension = preferences.getString("compress_extension", ".zip");
            // In selection mode the prompt shows the item count (3 selected items format the multi
            // string with 3) and the name field is left empty. Otherwise only the first item is
            // used, and the name field is prefilled with its display name plus the extension, e.g.
            // "report" and ".zip" give "report.zip".
            if (activity.selectionMode) {
                modalText.setText(String.format(activity.getString(StringResources.enter_name_for_compression_multi), selectedItems.size()));
            } else {
                FileItem item = selectedItems.get(0);
                modalText.setText(String.format(activity.getString(StringResources.enter_name_for_compression_single), item.displayName));
                ((EditText) dialogView.findViewById(ViewIds.newName)).setText(item.displayName+extension);
            }

            final ImageButton showButton = (ImageButton) dialogView.findViewById(ViewIds.showDetailsButton);
            final ImageButton hideButton = (ImageButton) dialogView.findViewById(ViewIds.hideDetailsButton);
            final LinearLayout selectedList = (LinearLayout) dialogView.findViewById(ViewIds.selectedItemsList);
            TextView selectedItem;
            // Each selected item becomes a padded TextView in the details list that the show and
            // hide buttons toggle.
            for (FileItem item : selectedItems) {
                selectedItem = new TextView(activity);
                selectedItem.setText(item.displayName);
                selectedItem.setPadding(10, 0, 0, 0);
                selectedList.addView(selectedItem);
            }

            // The destination starts as the current folder. The default account is displayed, and
            // the default provider and account serve as the destination view and account until the
            // picker changes them.
            selectedFile = activity.getCurrentFolder();
            this.setSelectedPath(selectedFile.path);
            ((TextView) dialogView.findViewById(ViewIds.selectedAccount)).setText(defaultAccount);
            selectedViewName = defaultProvider;
            selectedAccountName = defaultAccount;
            // Kept as a named reference so the destination picker, created inside an anonymous
            // listener, receives this dialog.
            final CompressDialog compressDialog = this;
            // Its click handler clears any earlier error text before opening a
            // SelectDestinationDialog for this dialog.
            View change = dialogView.findViewById(ViewIds.changeDestinationButton);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) CompressDialog.this.dialogView.findViewById(ViewIds.errorMessage)).setText("");
                    SelectDestinationDialog selectDestinationDialog = new SelectDestinationDialog(compressDialog);
                    selectDestinationDialog.show();
                }
            });
            showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedList.setVisibility(View.VISIBLE);
                    // The clicked button hides itself and reveals its counterpart, so the pair
                    // acts as one toggle.
                    v.setVisibility(View.GONE);
                    hideButton.setVisibility(View.VISIBLE);
                }
            });

            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedList.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                    showButton.setVisibility(View.VISIBLE);
                }
            });
            // The real handler is attached in the OnShowListener below; a builder button listener
            // alone would close the dialog on every click, even when the name is invalid.
            builder.setPositiveButton(StringResources.compress, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // The positive button is fetched in onShow because AlertDialog.getButton has no button
            // to return until the dialog has been shown.
            dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final Button positiveButton = CompressDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled at once so a second tap cannot queue a duplicate request;
                            // the empty-name branch below and compressFile's JSON error path
                            // re-enable it.
                            positiveButton.setEnabled(false);
                            TextView nameText = (TextView) CompressDialog.this.dialogView.findViewById(ViewIds.newName);
                            String newName = nameText.getText().toString().trim();
                            String zipPassword = ((TextView) CompressDialog.this.dialogView.findViewById(ViewIds.zipPassword)).getText().toString().trim();
                            // Both fields are trimmed first, so a name of only spaces counts as
                            // empty; the password may be empty and is then sent as "".
                            if (newName.equals("")) {
                                ((TextView) CompressDialog.this.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_invalid_filename);
                                positiveButton.setEnabled(true);
                            } else {
                                CompressDialog.this.activity.hideKeyboard(nameText);
                                CompressDialog.this.compressFile(newName, zipPassword);
                            }

                        }
                    });
                }
            });
            dialog.show();
        } catch (Throwable e) {
            StringWriter stringWriter = ErrorReporter.startReport(activity, StringResources.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stringWriter, e);
            ErrorReporter.sendReport(stringWriter, ErrorReporter.newBuilder("showModal-compress\t"), activity);
        }
    }

    /**
     * Any Throwable is caught and reported with the same "showModal-compress" tag as
     * showCompressModal.
     */
    private void compressFile(String archiveName, String zipPassword){
        try {
            this.showProgress();
            // Parallel arrays: index i of fileIds, items, fileSizes, isDirectory, accounts and
            // providers all describe the same item. Each item's name, path, owner, sortKey and
            // parentId fill them, and isDirectory is true when its type is "dir".
            JSONArray fileNames = new JSONArray();
            String fileName, filePath, fileSize;
            JSONArray filePaths = new JSONArray();
            JSONArray fileSizes = new JSONArray();
            JSONArray folders = new JSONArray();
            JSONArray accounts = new JSONArray();
            JSONArray views = new JSONArray();
            boolean isFolder = false;
            String parentId = "";
            JSONObject object = new JSONObject();

            try {
                // Selection mode sends every selected item; otherwise only the first, so a
                // single-item request has arrays of length one.
                if (activity.selectionMode) {
                    for (FileItem item : selectedItems) {
                        fileName = item.name;
                        filePath = item.path;
                        fileSize = item.owner;
                        isFolder = item.type.equals("dir");
                        fileNames.put(fileName);
                        filePaths.put(filePath);
                        fileSizes.put(fileSize);
                        folders.put(isFolder);
                        accounts.put(item.sortKey);
                        views.put(item.parentId);
                    }
                } else {
                    FileItem item = selectedItems.get(0);
                    fileName = item.name;
                    filePath = item.path;
                    fileSize = item.owner;
                    isFolder = item.type.equals("dir");
                    fileNames.put(fileName);
                    filePaths.put(filePath);
                    fileSizes.put(fileSize);
                    folders.put(isFolder);
                    accounts.put(item.sortKey);
                    views.put(item.parentId);
                }
                // Outside shared drive mode parentId is the first item's mimeType; in shared drive
                // mode it stays the empty string.
                if (!activity.inSharedDriveMode) {
                    parentId = selectedItems.get(0).mimeType;
                }
                object.put("action", "compress");
                object.put("fileIds", fileNames);
                object.put("items", filePaths);
                object.put("fileSizes", fileSizes);
                // The destination is whatever selectedFile holds at submit time, its path as
                // newPath and its name as destinationFolderId.
                object.put("newPath", selectedFile.path);
                object.put("destinationFolderId", selectedFile.name);
                object.put("isDirectory", folders);
                object.put("compressedFilename", archiveName);
                object.put("zipPassword", zipPassword);
                object.put("parentId", parentId);
                object.put("destinationProvider", selectedViewName);
                object.put("destinationAccount", selectedAccountName);
                object.put("accounts", accounts);
                object.put("providers", views);
            } catch (JSONException e) {
                Log.v("Compress", e.getMessage());
                ((TextView) CompressDialog.this.dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
                CompressDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
            String url = activity.getString(StringResources.filemanager_url);
            Request<JSONObject> compressRequest = new JsonObjectRequest(Request.Method.POST, url, object, new CompressResponseListener(this), new CompressErrorListener(this));
            // Zero initial timeout and zero retries, so Volley makes a single attempt and never
            // resends the compress request.
            compressRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
            // Queued on the activity's shared request queue; CompressResponseListener and
            // CompressErrorListener are both given this dialog.
            this.activity.requestQueue.add(compressRequest);
        } catch (Throwable e) {
            StringWriter stringWriter = ErrorReporter.startReport(this.activity, StringResources.app_crash_error, this.activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stringWriter, e);
            ErrorReporter.sendReport(stringWriter, ErrorReporter.newBuilder("showModal-compress\t"), this.activity);
        }
    }
}
