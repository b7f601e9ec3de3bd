/*
 * Handles the server reply to an unshard request. When result.success reads as true, it refreshes
 * the current view and closes the dialog. When the error text equals the session-expired message,
 * it closes the dialog and starts relogin. Any other error text is shown in the dialog. A JSON
 * parse failure shows a generic error, and any other throwable is reported as a crash. The finally
 * block always re-enables the button and hides progress.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;

import com.android.volley.Response;
import com.mivinex.opal.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class UnshardResponseListener implements Response.Listener<JSONObject> {
    public final UnshardDialog dialog;

    public UnshardResponseListener(UnshardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            try {
                JSONObject result = response.getJSONObject("result");
                // Only a value whose string form is "true", in any letter case, counts as success.
                // A value such as "1" goes to the error branch, where a missing error key throws
                // JSONException.
                if (Boolean.parseBoolean(result.getString("success"))) {
                    FileItem refreshFolder = this.dialog.activity.getCurrentFolder();
                    // A search result view is refreshed by running the search again with the
                    // query held in name; any other view is refreshed by reopening the folder.
                    if ("searchRoot".equals(refreshFolder.type)) {
                        this.dialog.activity.searchFiles(refreshFolder.name);
                    } else {
                        this.dialog.activity.loadFiles(refreshFolder);
                    }
                    this.dialog.dialog.dismiss();
                } else {
                    String error = result.getString("error");
                    // The session-expired case is matched by exact string equality with the
                    // message held in the app's resources.
                    if (error.equals(this.dialog.activity.getString(R.string.session_expired_message_from_server))) {
                        this.dialog.dialog.dismiss();
                        this.dialog.activity.relogin();
                    } else {
                        TextView errorText = this.dialog.dialogView.findViewById(R.id.errorMessage);
                        errorText.setText(error);
                    }
                }
            }
            catch (JSONException e) {
                Log.v("Unshard", "Error parsing response: " + response.toString());
                TextView errorText = this.dialog.dialogView.findViewById(R.id.errorMessage);
                errorText.setText(this.dialog.activity.getString(R.string.generic_error));
            }
            catch (Throwable t) {
                Toast.makeText(this.dialog.activity, this.dialog.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter err = new StringWriter();
                t.printStackTrace(new PrintWriter(err));
                this.dialog.activity.reportCrash("unshard\t" + err.toString());
            }
        }
        finally {
            // Runs on every outcome, including after dismiss, so the button is usable again
            // whenever the dialog stays open.
            this.dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            this.dialog.hideProgress();
        }
    }
}
