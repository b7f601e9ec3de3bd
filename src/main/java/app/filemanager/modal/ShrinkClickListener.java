/*
 * Runs when the shrink dialog's positive button is pressed. It checks the new name, then gathers
 * one entry per item into parallel JSON arrays: every selected item in selection mode, otherwise
 * only the first. It adds the chosen size, the destination folder, provider and account, and posts
 * a "shrink" request through the activity's Volley queue. The modal and dialog reached through
 * ShrinkShowListener go to the response and error listeners, which re-enable the button this
 * method disables.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.dashboard.adapter.FileItem;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.opal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShrinkClickListener implements View.OnClickListener {

    /**
     * Gives access to the modal, whose views and selection are read, and to the dialog, which both
     * listeners need to re-enable the button.
     */
    public final ShrinkShowListener shrinkShowListener;
    /**
     * The dialog's positive button, disabled on each press so a second request cannot start while
     * one is pending.
     */
    public final Button button;

    public ShrinkClickListener(ShrinkShowListener shrinkShowListenerInstance, Button button) {
        this.shrinkShowListener = shrinkShowListenerInstance;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        button.setEnabled(false);

        EditText newNameView = (EditText) shrinkShowListener.shrinkModal.dialogView.findViewById(R.id.newName);
        String newFileName = newNameView.getText().toString().trim();

        Spinner mediaFormatSpinner = (Spinner) shrinkShowListener.shrinkModal.dialogView.findViewById(R.id.mediaFormat);
        // The spinner always holds sizes, so an item is selected in single and multi-select mode.
        String mediaFormat = mediaFormatSpinner.getSelectedItem().toString();

        // Because && binds tighter than ||, the name is rejected in two cases. The first is an
        // empty name outside selection mode. The second is a non-"gdrive" provider with a file of
        // that name already present when the destination is the current folder. For example,
        // reusing an existing name in the same folder fails on other providers but passes on
        // "gdrive".
        if (!shrinkShowListener.shrinkModal.activity.selectionMode && newFileName.equals("") || (
                !shrinkShowListener.shrinkModal.defaultProvider.equals("gdrive") &&
                shrinkShowListener.shrinkModal.activity.containsFileNamed(newFileName) &&
                        shrinkShowListener.shrinkModal.isSameDestination())) {
            ((TextView) shrinkShowListener.shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
            button.setEnabled(true);
        } else {
            shrinkShowListener.shrinkModal.activity.hideKeyboard(newNameView);
            shrinkShowListener.shrinkModal.showProgress();
            JSONObject request = new JSONObject();
            try {
                JSONArray fileIds = new JSONArray();
                JSONArray items = new JSONArray();
                JSONArray itemSizes = new JSONArray();
                JSONArray isDirectory = new JSONArray();
                JSONArray accounts = new JSONArray();
                JSONArray providers = new JSONArray();

                // Both branches fill the arrays with the same field mapping: name as fileId, path
                // as item, owner as size, sortKey as account and parentId as provider. Index i of
                // every array therefore describes the same item.
                if (shrinkShowListener.shrinkModal.activity.selectionMode) {
                    for (FileItem item : shrinkShowListener.shrinkModal.selectedItems) {
                        fileIds.put(item.name);
                        items.put(item.path);
                        itemSizes.put(item.owner);
                        isDirectory.put(item.type.equals("dir"));
                        accounts.put(item.sortKey);
                        providers.put(item.parentId);
                    }
                } else {
                    FileItem selectedItem = shrinkShowListener.shrinkModal.selectedItems.get(0);

                    fileIds.put(selectedItem.name);
                    items.put(selectedItem.path);
                    itemSizes.put(selectedItem.owner);
                    isDirectory.put(selectedItem.type.equals("dir"));
                    accounts.put(selectedItem.sortKey);
                    providers.put(selectedItem.parentId);
                }

                // Throws if the selection is empty
                shrinkShowListener.shrinkModal.selectedItems.get(0);

                request.put("action", "shrink");
                request.put("format", mediaFormat);
                request.put("fileIds", fileIds);
                request.put("items", items);
                request.put("itemSizes", itemSizes);
                request.put("isDirectory", isDirectory);
                // selectedFile and the selected view and account names start as the current folder
                // and the defaults, set by ShrinkModal before the dialog is shown.
                request.put("newPath", shrinkShowListener.shrinkModal.selectedFile.path);
                request.put("singleFilename", newFileName == null ?
                        shrinkShowListener.shrinkModal.selectedItems.get(0).displayName :
                        newFileName);
                request.put("destinationFolderId", shrinkShowListener.shrinkModal.selectedFile.name);
                request.put("destinationProvider", shrinkShowListener.shrinkModal.selectedViewName);
                request.put("destinationAccount", shrinkShowListener.shrinkModal.selectedAccountName);
                request.put("accounts", accounts);
                request.put("providers", providers);

            } catch (JSONException exception) {
                Log.v("Shrink", exception.getMessage());
                ((TextView) shrinkShowListener.shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText(shrinkShowListener.shrinkModal.activity.getString(R.string.generic_error));
                shrinkShowListener.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
            String url = shrinkShowListener.shrinkModal.activity.getString(R.string.filemanager_url);
            JsonObjectRequest shrinkRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                    new ShrinkResponseListener(ShrinkClickListener.this.shrinkShowListener.shrinkModal, ShrinkClickListener.this.shrinkShowListener.dialog),
                    new ShrinkErrorListener(ShrinkClickListener.this.shrinkShowListener.shrinkModal, ShrinkClickListener.this.shrinkShowListener.dialog));
            // Uses the shared ShrinkModal.playTimeout with one retry. Volley adds timeout times
            // multiplier to the timeout before retrying, so with 1.0 a 60000 ms first attempt is
            // retried with 120000 ms.
            shrinkRequest.setRetryPolicy(new DefaultRetryPolicy(ShrinkModal.playTimeout, 1, 1.0F));
            shrinkShowListener.shrinkModal.activity.requestQueue.add(shrinkRequest);
        }
    }
}
