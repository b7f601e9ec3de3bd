/*
 * Runs when the copy dialog's positive button is pressed. It first checks the name typed for a
 * copy, then builds a JSON "copy" request from the dialog's selected items and chosen destination
 * and posts it to the file-manager endpoint. The button is disabled on entry. This class
 * re-enables it only when validation fails; after a request is sent, CopyResponseListener or
 * CopyErrorListener re-enable it. The state it uses lives in the CopyDialog reached through the
 * show listener: selectedItems, the selectedFile destination, and the provider and account names.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.dashboard.adapter.FileItem;
import app.resources.StringResources;
import app.resources.ViewIds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

public class CopyButtonClickListener implements View.OnClickListener {

    /**
     * This is the dialog's positive button, kept so it can be disabled during a submit and
     * re-enabled on a validation error.
     */
    public final Button button;
    public final CopyDialogShowListener listener;

    public CopyButtonClickListener(CopyDialogShowListener listener, Button button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // Disabling the button first stops a second tap from sending a duplicate copy while
        // validation and the request are in progress.
        button.setEnabled(false);
        EditText newNameEditText = listener.copyDialog.dialogView.findViewById(ViewIds.newName);
        String newName = newNameEditText.getText().toString().trim();

        // Check if new name is empty
        if (!listener.copyDialog.activity.selectionMode && newName.equals(""))  {
            // The empty-name check applies only outside selection mode. In selection mode an empty
            // name passes this step.
            TextView errorMessage = listener.copyDialog.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.error_invalid_filename);
            button.setEnabled(true);

            // Check if file name already in use
        } else if (!listener.copyDialog.defaultProvider.equals("gdrive") &&
                listener.copyDialog.activity.containsFileNamed(newName) &&
                listener.copyDialog.isSameDestination()) {
            // This branch is reached when the destination provider is not "gdrive", the current
            // listing already holds a file with this name, and the destination counts as the same
            // one. A "gdrive" destination always skips the check.
            TextView errorMessage = listener.copyDialog.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.error_invalid_filename);
            button.setEnabled(true);
        } else {
            listener.copyDialog.activity.hideKeyboard(newNameEditText);
            listener.copyDialog.showProgress();

            JSONObject requestData = new JSONObject();
            try {
                JSONArray fileIds = new JSONArray();
                JSONArray items = new JSONArray();
                JSONArray itemSizes = new JSONArray();
                JSONArray isDirectories = new JSONArray();
                JSONArray accounts = new JSONArray();
                JSONArray providers = new JSONArray();
                // In selection mode every selected item is sent; otherwise only the first is sent.
                // Each of the six arrays gets one entry per item in the same order, so index i
                // describes the same item in all of them. For example, two selected items give six
                // arrays of length two.
                if (listener.copyDialog.activity.selectionMode) {
                    for (FileItem selectedFile: listener.copyDialog.selectedItems) {
                        fileIds.put(selectedFile.name);
                        items.put(selectedFile.path);
                        itemSizes.put(selectedFile.owner);
                        // An entry is true only when the item's type is exactly "dir".
                        isDirectories.put(selectedFile.type.equals("dir"));
                        accounts.put(selectedFile.sortKey);
                        providers.put(selectedFile.parentId);
                    }
                } else {
                    FileItem selectedFile = listener.copyDialog.selectedItems.get(0);
                    fileIds.put(selectedFile.name);
                    items.put(selectedFile.path);
                    itemSizes.put(selectedFile.owner);
                    isDirectories.put(selectedFile.type.equals("dir"));
                    accounts.put(selectedFile.sortKey);
                    providers.put(selectedFile.parentId);
                }
                FileItem selectedFile = listener.copyDialog.selectedItems.get(0);
                requestData.put("action", "copy");
                requestData.put("fileIds", fileIds);
                requestData.put("items", items);
                requestData.put("itemSizes", itemSizes);
                requestData.put("isDirectory", isDirectories);
                // The destination comes from the dialog's selectedFile, which CopyDialog starts at
                // the current folder. Its path goes into newPath and its name into
                // destinationFolderId.
                requestData.put("newPath", listener.copyDialog.selectedFile.path);
                // singleFilename carries the trimmed text of the name field.
                requestData.put("singleFilename", newName != null ? newName : listener.copyDialog.selectedItems.get(0).displayName);
                requestData.put("destinationFolderId", listener.copyDialog.selectedFile.name);
                requestData.put("destinationProvider", listener.copyDialog.selectedViewName);
                requestData.put("destinationAccount", listener.copyDialog.selectedAccountName);
                requestData.put("accounts", accounts);
                requestData.put("providers", providers);
            } catch (JSONException e) {
                Log.v("Copy", e.getMessage());
                TextView errorMessage = listener.copyDialog.dialogView.findViewById(ViewIds.errorMessage);
                errorMessage.setText(listener.copyDialog.activity.getString(StringResources.generic_error));
                listener.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }

            String endPoint = listener.copyDialog.activity.getString(StringResources.filemanager_url);
            // Both listeners get the CopyDialog and the AlertDialog, because they re-enable the
            // button and dismiss the dialog through the AlertDialog.
            Request<JSONObject> copyRequest = new JsonObjectRequest(Request.Method.POST, endPoint, requestData,
                    new CopyResponseListener(listener.copyDialog, listener.dialog),
                    new CopyErrorListener(listener.copyDialog, listener.dialog));
            // With zero retries, Volley sends the POST once and passes the first failure to
            // CopyErrorListener instead of sending the copy again.
            copyRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                    0,
                    1.0F));
            listener.copyDialog.activity.requestQueue.add(copyRequest);
        }
    }
}
