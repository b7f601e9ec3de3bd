/*
 * Handles a press of the decrypt dialog's positive button: it checks the new name and key typed
 * into the dialog view, strips the configured encryption extension from the name, and posts one
 * JSON request to the file manager URL through the activity's Volley queue. The request describes
 * the source item and the chosen destination. The button is disabled for the duration of the press
 * and is re-enabled here only when validation fails. Otherwise DecryptResponseListener and
 * DecryptErrorListener take over, and both are given the same dialog and alert.
 */
package app.filemanager.modal2;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;

public class DecryptClickListener implements View.OnClickListener
{
    public final DecryptShowListener showListener;
    public final Button button;

    public DecryptClickListener(DecryptShowListener showListener, Button button)
    {
        this.showListener = showListener;
        this.button = button;
    }

    @Override
    public void onClick(View view)
    {
        // Disabled first so that a second press cannot send a second request while this one is
        // checked and sent.
        button.setEnabled(false);
        TextView newNameView = (TextView)showListener.decryptDialog.dialogView.findViewById(ViewIds.newName);
        TextView keyView = (TextView)showListener.decryptDialog.dialogView.findViewById(ViewIds.decryptKey);
        String newName = newNameView.getText().toString().trim();
        String key = keyView.getText().toString().trim();
        // Both fields are trimmed, so a name or key made only of spaces counts as empty. Each
        // failure shows its message in the dialog and gives the button back, without hiding the
        // keyboard or contacting the server.
        if (newName.equals(""))
        {
            ((TextView)showListener.decryptDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_invalid_filename);
            button.setEnabled(true);
        }
        else if (key.trim().equals(""))
        {
            ((TextView)showListener.decryptDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.decrypt_key_cannot_be_blank);
            button.setEnabled(true);
        }
        else 
        {
            // The keyboard is hidden from whichever of the two fields has focus, falling back to
            // the key field.
            TextView focusedView = newNameView.isFocused() ? newNameView : keyView;
            showListener.decryptDialog.activity.hideKeyboard(focusedView);
            DecryptDialog decryptDialog = showListener.decryptDialog;
            AlertDialog alert = showListener.alert;
            decryptDialog.showProgress();
            JSONObject requestData = new JSONObject();
            try {
                try {
                    FileItem currentFolder = decryptDialog.activity.getCurrentFolder();
                    requestData.put("action", "decrypt");
                    // Strip the configured encryption extension from the end of the target name
                    String extension = decryptDialog.activity.getSharedPreferences(decryptDialog.activity.getString(StringResources.user_pref_name),
                            Context.MODE_PRIVATE).getString("encrypt_extension", "");
                    int extensionIndex = newName.lastIndexOf(extension);
                    // Only an extension that ends the name is cut. With an unset preference,
                    // lastIndexOf("") returns the length, so the name is unchanged; e.g.
                    // "a.txt.enc" with ".enc" becomes "a.txt", and "a.enc.txt" stays as it is.
                    if (extensionIndex >= 0 && newName.endsWith(extension)) {
                        newName = newName.substring(0, extensionIndex);
                    }
                    requestData.put("fileId", decryptDialog.item.name);
                    requestData.put("item", decryptDialog.item.path);
                    requestData.put("fileSize", decryptDialog.item.size);
                    // Sent as a boolean, which is true only when the item's type is exactly "dir".
                    requestData.put("isDirectory", decryptDialog.item.type.equals("dir"));
                    requestData.put("parentId", currentFolder.name);
                    // The destination fields come from the dialog's selected folder, provider and
                    // account, which DecryptDialog sets to the current folder and the defaults
                    // when it opens.
                    requestData.put("newPath", decryptDialog.selectedFile.path);
                    // The stripped name is sent under both singleFileName and decryptedFilename.
                    requestData.put("singleFileName", newName);
                    requestData.put("decryptedFilename", newName);
                    requestData.put("encryptionKey", key);
                    requestData.put("destinationFolderId", decryptDialog.selectedFile.name);
                    requestData.put("destinationProvider", decryptDialog.selectedViewName);
                    requestData.put("destinationAccount", decryptDialog.selectedAccountName);
                    requestData.put("accountName", decryptDialog.item.sortKey);
                    requestData.put("provider", decryptDialog.item.parentId);
                } catch (JSONException e) {
                    Log.v("Decrypt", e.getMessage());
                    ((TextView) decryptDialog.dialogView.findViewById(ViewIds.errorMessage))
                            .setText(decryptDialog.activity.getString(StringResources.generic_error));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                String filemanagerUrl = decryptDialog.activity.getString(StringResources.filemanager_url);
                Request request = new JsonObjectRequest(Request.Method.POST, filemanagerUrl, requestData,
                        new DecryptResponseListener(decryptDialog, alert), new DecryptErrorListener(decryptDialog, alert));
                // Zero retries, so a single failed attempt goes straight to DecryptErrorListener.
                request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
                decryptDialog.activity.requestQueue.add(request);
                return;
            } catch (Throwable t) {
                Toast.makeText(decryptDialog.activity, decryptDialog.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter stackTrace = new StringWriter();
                t.printStackTrace(new PrintWriter(stackTrace));
                decryptDialog.activity.reportCrash("showModal-decrypt\t" + stackTrace.toString());
                return;
            }
        }
    }
}
