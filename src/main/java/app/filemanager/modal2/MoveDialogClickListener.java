/*
 * Handles taps on the move dialog's positive button. It disables the button to block repeat
 * submits, rejects a move into the item's own folder, shows progress, and posts one JSON request
 * whose arrays hold one entry per selected item at matching indexes. MoveResponseListener and
 * MoveErrorListener receive the outcome; the response listener re-enables the button and hides
 * progress.
 */
package app.filemanager.modal2;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveDialogClickListener implements View.OnClickListener {
    public final MoveDialogShowListener showListener;
    public final Button button;

    public MoveDialogClickListener(
            final MoveDialogShowListener showListener,
            final Button button
    ) {
        this.showListener = showListener;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The button stays disabled until the check below fails or a response listener re-enables
        // it.
        this.button.setEnabled(false);
        final MoveDialog moveDialog = this.showListener.moveDialog;

        // A same-folder move is rejected locally with an error message and no request is sent.
        if (moveDialog.isSameDestination()) {
            ((TextView) moveDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_cannot_move_same_path);
            this.button.setEnabled(true);
            return;
        }

        final AlertDialog alertDialog = this.showListener.dialog;

        moveDialog.showProgress();
        JSONObject jsonObject = new JSONObject();
        try {
            // Six parallel arrays: index i in each one describes the same item, so they must
            // always receive entries in the same order.
            final JSONArray fileIds = new JSONArray();
            final JSONArray items = new JSONArray();
            final JSONArray itemSizes = new JSONArray();
            final JSONArray isDirectories = new JSONArray();
            final JSONArray accounts = new JSONArray();
            final JSONArray providers = new JSONArray();

            // In selection mode every picked item is added; otherwise only the first item, giving
            // arrays of length one.
            if (moveDialog.activity.selectionMode) {
                for (FileItem fileItem : moveDialog.selectedItems) {
                    fileIds.put(fileItem.name);
                    items.put(fileItem.path);
                    itemSizes.put(fileItem.owner);
                    // Stores a boolean per item, true only when the item's type is exactly "dir".
                    isDirectories.put(fileItem.type.equals("dir"));
                    accounts.put(fileItem.sortKey);
                    providers.put(fileItem.parentId);
                }
            } else {
                final FileItem fileItem = moveDialog.selectedItems.get(0);
                fileIds.put(fileItem.name);
                items.put(fileItem.path);
                itemSizes.put(fileItem.owner);
                isDirectories.put(fileItem.type.equals("dir"));
                accounts.put(fileItem.sortKey);
                providers.put(fileItem.parentId);
            }

            // In shared drive mode parentId is sent empty; otherwise it takes the first selected
            // item's mimeType for the whole request.
            final String parentId = moveDialog.activity.inSharedDriveMode ? "" : moveDialog.selectedItems.get(0).mimeType;

            jsonObject.put("action", "move");
            jsonObject.put("fileIds", fileIds);
            jsonObject.put("items", items);
            jsonObject.put("itemSizes", itemSizes);
            jsonObject.put("isDirectory", isDirectories);
            jsonObject.put("parentId", parentId);
            // The destination is described by the folder's path, its name field as the folder id,
            // and the chosen provider and account.
            jsonObject.put("newPath", moveDialog.selectedFile.path);
            jsonObject.put("destinationFolderId", moveDialog.selectedFile.name);
            jsonObject.put("destinationProvider", moveDialog.selectedViewName);
            jsonObject.put("destinationAccount", moveDialog.selectedAccountName);
            jsonObject.put("accounts", accounts);
            jsonObject.put("providers", providers);
        } catch (JSONException jsonException) {
            Log.v("Move", jsonException.getMessage());
            ((TextView) moveDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(moveDialog.activity.getString(StringResources.generic_error));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }

        // The endpoint comes from a string resource, and the request is a POST carrying the JSON
        // body built above.
        final String endUrl = moveDialog.activity.getString(StringResources.filemanager_url);
        final Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, endUrl, jsonObject, new MoveResponseListener(moveDialog, alertDialog), new MoveErrorListener(moveDialog, alertDialog));
        // Zero initial timeout and zero retries, so Volley never resends the request by itself and
        // a move is not submitted twice by a retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
        moveDialog.activity.requestQueue.add(jsonObjectRequest);
    }
}
