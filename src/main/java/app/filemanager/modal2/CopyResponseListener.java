/*
 * Handles the server's reply to a copy request. The "result" object's "success" value decides
 * between refreshing the current listing, clearing the selection and dismissing the dialog, or
 * handling the server's error. An expired-session error dismisses the dialog and starts a new
 * login, and other errors are shown in the dialog. Parse failures show a generic message, and
 * other throwables are reported as crashes.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import app.dashboard.adapter.FileItem;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public class CopyResponseListener implements Response.Listener<JSONObject> {

    public final CopyDialog host;
    public final AlertDialog dialog;

    public CopyResponseListener(CopyDialog host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            JSONObject result = jsonResponse.getJSONObject("result");
            String success = result.getString("success");
            // Boolean.parseBoolean is true only for "true" in any letter case. Any other value is
            // treated as a failure and leads to reading "error".
            if (Boolean.parseBoolean(success)) {
                // Refresh list view and clear file selection
                FileItem currentFolder = host.activity.getCurrentFolder();
                // A current folder of type "searchRoot" holds search results, so the search is
                // repeated with its name instead of reloading a folder.
                if ("searchRoot".equals(currentFolder.type)) {
                    host.activity.searchFiles(currentFolder.name);
                } else {
                    host.activity.loadFiles(currentFolder);
                }
                host.activity.clearSelection();
                dialog.dismiss();
            } else {
                String error = result.getString("error");
                if(error.equals(host.activity.getString(StringResources.session_expired_message_from_server))) {
                    dialog.dismiss();
                    host.activity.relogin();
                } else {
                    TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
                    // An "error" value of JSON null is read by getString as the text "null". In
                    // that case the invalid-filename message is shown instead of the word "null".
                    if ("null".equals(error)) {
                        errorMessage.setText(StringResources.error_invalid_filename);
                    } else {
                        errorMessage.setText(error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.v("Copy", "Error parsing response: " + jsonResponse.toString());
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(host.activity.getString(StringResources.generic_error));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } catch (Throwable e) {
            Toast.makeText(host.activity, host.activity.getString(StringResources.app_crash_error),
                    Toast.LENGTH_LONG).show();
            String s = "";
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            s = s + stringWriter.toString();
            host.activity.reportCrash("copy\t" + s);
        } finally {
            // The finally block runs on every path, including after dismissal and relogin, so the
            // button and progress are always reset.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            host.hideProgress();
        }
    }
}
