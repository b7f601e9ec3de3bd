/*
 * Handles the server's reply to a compress request. The "result" object's "success" value decides
 * whether to refresh the current listing, clear the selection and close the dialog, or to handle
 * the server's error. An expired-session error closes the dialog and starts a new login, and any
 * other error text is shown in the dialog.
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

public class CompressResponseListener implements Response.Listener<JSONObject> {

    public final CompressDialog host;

    public CompressResponseListener(CompressDialog host) {
        this.host = host;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            JSONObject result = jsonResponse.getJSONObject("result");
            String success = result.getString("success");
            // Only "true", ignoring case, counts as success. A missing key throws JSONException,
            // which shows the generic error.
            if (Boolean.parseBoolean(success)) {
                // Refresh list view and clear file selection
                FileItem currentFolder = host.activity.getCurrentFolder();
                // Search results have the folder type "searchRoot", so refreshing them means
                // repeating the search with that folder's name.
                if ("searchRoot".equals(currentFolder.type)) {
                    host.activity.searchFiles(currentFolder.name);
                } else {
                    host.activity.loadFiles(currentFolder);
                }
                host.activity.clearSelection();
                host.dialog.dismiss();
            } else {
                String error = result.getString("error");
                // This is an exact string comparison with the resource text, so a server message
                // worded even slightly differently is displayed instead of triggering relogin.
                if(error.equals(host.activity.getString(StringResources.session_expired_message_from_server))) {
                    host.dialog.dismiss();
                    host.activity.relogin();
                } else {
                    TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
                    errorMessage.setText(error);
                }
            }
        } catch (JSONException e) {
            // The full reply is logged at verbose level so that an unexpected shape can be
            // inspected.
            Log.v("Compress", "Error parsing response: " + jsonResponse.toString());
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
            host.activity.reportCrash("compress\t" + s);
        } finally {
            // This runs after success, failure and crash alike, so the button is usable again and
            // the progress is hidden even when the dialog has just been dismissed.
            host.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            host.hideProgress();
        }
    }
}
