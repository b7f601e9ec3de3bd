/*
 * Handles the server's reply to the extract POST. On success it refreshes the listing and
 * dismisses the dialog, without clearing the selection. On failure it shows the server's error,
 * unless that error is the session-expired message; then it dismisses the dialog and starts
 * relogin. Parse errors show a generic message, and other throwables give a toast and a crash
 * report tagged "extract". The finally block always re-enables the button and hides progress.
 */
package app.filemanager.modal2;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dashboard.adapter.FileItem;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtractResponseListener implements Response.Listener {
    public final ExtractModal modal;

    public ExtractResponseListener(ExtractModal modal) {
        this.modal = modal;
    }

    @Override
    public void onResponse(Object o) {
        JSONObject response = (JSONObject) o;
        try {
            JSONObject result = response.getJSONObject("result");
            // parseBoolean accepts only "true" in any case, which includes a JSON boolean true
            // read through getString. Any other value is a failure.
            if (Boolean.parseBoolean(result.getString("success"))) {
                FileItem selectedFolder = this.modal.activity.getCurrentFolder();
                // A search-root folder gets its search run again with the folder's name. Any other
                // folder is reloaded.
                if ("searchRoot".equals(selectedFolder.type)) {
                    this.modal.activity.searchFiles(selectedFolder.name);
                } else {
                    this.modal.activity.loadFiles(selectedFolder);
                }
                this.modal.dialog.dismiss();
            } else {
                String error = result.getString("error");
                if (error.equals(this.modal.activity.getString(StringResources.session_expired_message_from_server))) {
                    this.modal.dialog.dismiss();
                    this.modal.activity.relogin();
                } else {
                    ((TextView) this.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(error);
                }
            }
        } catch (JSONException ex) {
            // A reply missing "result", "success" or "error" ends here.
            Log.v("Extract", "Error parsing response: " + response.toString());
            ((TextView) this.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(this.modal.activity.getString(StringResources.generic_error));
        } catch (Throwable tr) {
            Toast.makeText(this.modal.activity, this.modal.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            this.modal.activity.reportCrash("extract\t" + sw.toString());
        } finally {
            // Runs after every outcome, including after dismiss, so the button never stays
            // disabled once a reply has arrived.
            this.modal.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            this.modal.hideProgress();
        }
    }
}
