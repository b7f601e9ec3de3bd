/*
 * Handles the server's reply to a permissions change. The reply's "result" object and its
 * "success" value choose one of three outcomes: refresh the current listing and close the dialog,
 * close and log in again on an expired session, or show the server's error text in the dialog.
 * Parse failures show a generic error, and any other throwable is reported as a crash.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public class ChangePermissionsResponseListener implements Response.Listener<JSONObject> {

    public final PermissionsDialog host;

    public ChangePermissionsResponseListener(PermissionsDialog host) {
        this.host = host;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            JSONObject result = jsonResponse.getJSONObject("result");
            String success = result.getString("success");
            // Boolean.parseBoolean is true only for "true" in any letter case, so every other
            // value takes the failure branch. A missing "result", "success" or "error" key throws
            // JSONException instead.
            if (Boolean.parseBoolean(success)) {
                // Refresh list view and clear file selection
                FileItem currentFolder = host.activity.getCurrentFolder();
                // A current folder of type "searchRoot" stands for search results, so the search
                // is re-run with its name rather than loading it as a folder.
                if ("searchRoot".equals(currentFolder.type)) {
                    host.activity.searchFiles(currentFolder.name);
                } else {
                    host.activity.loadFiles(currentFolder);
                }
                host.activity.clearSelection();
                // The isShowing guard leaves a dialog that has already closed alone.
                if (host.dialog.isShowing()) {
                    host.dialog.dismiss();
                }
            } else {
                String error = result.getString("error");
                // The session check needs the error text to equal the string resource exactly. Any
                // other text is shown unchanged.
                if(error.equals(host.activity.getString(StringResources.session_expired_message_from_server))) {
                    host.dialog.dismiss();
                    host.activity.relogin();
                } else {
                    TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
                    errorMessage.setText(error);
                }
            }
        } catch (JSONException e) {
            Log.v("Permissions", "Error parsing response: " + jsonResponse.toString());
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(host.activity.getString(StringResources.generic_error));
        } catch (Throwable e) {
            Toast.makeText(host.activity, host.activity.getString(StringResources.app_crash_error),
                    Toast.LENGTH_LONG).show();
            String s = "";
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            s = s + stringWriter.toString();
            host.activity.reportCrash("changePermissions\t" + s);
        } finally {
            // The finally block runs on every path, including dismissal, relogin and the crash
            // report, so the button and progress state are always reset.
            host.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            host.hideProgress();
        }
    }
}
