/*
 * Handles the reply to the createFolder request sent from CreateFolderDialog. On success at a
 * Dropbox Business root it takes the returned createdFolderId and passes it to
 * CreateFolderDialog.grantGroupAccess, leaving the dialog open. On success elsewhere it refreshes
 * what the activity shows and closes the dialog. A failure reply either triggers a relogin on the
 * session-expired message or shows the server text. The granting flag decides in the finally block
 * whether the confirm button is enabled again; progress is hidden in all cases.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;
import com.android.volley.Response;

public class CreateFolderResponseListener implements Response.Listener<JSONObject> {

    public final CreateFolderDialog folderDialog;

    public CreateFolderResponseListener(CreateFolderDialog dialog) {
        this.folderDialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject json = (JSONObject) response;
        // Set once the grant request is sent; its own listeners enable confirm again.
        boolean granting = false;
        try {
            try {
                // A missing "result", "success", "error" or "createdFolderId" key throws
                // JSONException and shows the generic error.
                JSONObject resultObject = json.getJSONObject("result");
                boolean success = Boolean.parseBoolean(resultObject.getString("success"));

                if (success) {
                    // The provider and folderPath checked here are the ones the confirm click
                    // stored, with "/" already turned into "".
                    if (folderDialog.isDropboxBusinessRoot(folderDialog.provider, folderDialog.folderPath)) {
                        String folderId = resultObject.getString("createdFolderId");
                        CreateFolderDialog.grantGroupAccess(this.folderDialog, folderId);
                        // Set only after grantGroupAccess returns, so if that call throws the flag
                        // stays false and confirm is enabled again.
                        granting = true;
                    } else {
                        FileItem item = folderDialog.activity.getCurrentFolder();
                        // When the current view is a search root, the search is run again with its
                        // name as the query; otherwise the current folder reloads so the new
                        // folder appears.
                        if ("searchRoot".equals(item.type)) {
                            folderDialog.activity.searchFiles(item.name);
                        } else {
                            folderDialog.activity.loadFiles(item);
                        }
                        folderDialog.folderDialog.dismiss();
                    }
                } else {
                    String errorMessage = resultObject.getString("error");

                    // The server text must equal the session-expired string resource exactly to
                    // close the dialog and relogin.
                    if (errorMessage.equals(folderDialog.activity.getString(StringResources.session_expired_message_from_server))) {
                        folderDialog.folderDialog.dismiss();
                        folderDialog.activity.relogin();
                    } else {
                        ((TextView) folderDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
                    }
                }
            } catch (JSONException ex) {
                Log.v("Create Folder", "Error parsing response: " + json.toString());
                ((TextView) folderDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(folderDialog.activity.getString(StringResources.generic_error));
            } catch (Throwable throwable) {
                // Any other throwable shows a crash toast and sends the stack trace tagged
                // createFolder.
                Toast.makeText(folderDialog.activity, folderDialog.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter writer = new StringWriter();
                throwable.printStackTrace(new PrintWriter(writer));
                folderDialog.activity.reportCrash("createFolder\t" + writer.toString());
            }
        } finally {
            // Confirm stays disabled while a grant request is pending.
            if (!granting)
                folderDialog.folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            folderDialog.hideProgress();
        }
    }

}
