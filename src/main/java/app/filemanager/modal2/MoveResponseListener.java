/*
 * Handles the server reply to a move request. On success it reloads the open folder or reruns the
 * search, clears the selection and closes the dialog. An expired session closes the dialog and
 * calls relogin; any other server error is shown in the dialog. Whatever the outcome, the finally
 * block re-enables the Move button and hides progress.
 */
package app.filemanager.modal2;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;

import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveResponseListener implements Response.Listener<JSONObject> {
    public final MoveDialog moveDialog;
    public final AlertDialog alertDialog;

    public MoveResponseListener(final MoveDialog moveDialog, final AlertDialog alertDialog) {
        this.moveDialog = moveDialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onResponse(JSONObject respObj) {
        try {
            JSONObject result = respObj.getJSONObject("result");
            // success is read as a string and parsed, so only a case-insensitive "true" counts;
            // any other value takes the error branch.
            if (Boolean.parseBoolean(result.getString("success"))) {
                final FileItem currentFolder = this.moveDialog.activity.getCurrentFolder();

                // A search results view is refreshed by searching again with the folder's name,
                // other folders by reloading their listing.
                if ("searchRoot".equals(currentFolder.type)) {
                    this.moveDialog.activity.searchFiles(currentFolder.name);
                } else {
                    this.moveDialog.activity.loadFiles(currentFolder);
                }
                this.moveDialog.activity.clearSelection();
                this.alertDialog.dismiss();
            } else {
                String errorMessage = result.getString("error");
                // Session expiry is detected by exact match with the localized server message
                // string, not by a code.
                if (errorMessage.equals(this.moveDialog.activity.getString(StringResources.session_expired_message_from_server))) {
                    this.alertDialog.dismiss();
                    this.moveDialog.activity.relogin();
                } else {
                    ((TextView) this.moveDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
                    this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        } catch (JSONException jsonException) {
            // A reply missing "result", "success" or "error" is logged and shown as a generic
            // error.
            Log.v("Move", "Error parsing response: " + respObj.toString());
            ((TextView) this.moveDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(this.moveDialog.activity.getString(StringResources.generic_error));
        } catch (Throwable ex) {
            // Any other failure shows a crash toast and sends the stack trace tagged "move".
            Toast.makeText(this.moveDialog.activity, this.moveDialog.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            this.moveDialog.activity.reportCrash("move\t" + sw.toString());
        } finally {
            this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            this.moveDialog.hideProgress();
        }
    }
}
