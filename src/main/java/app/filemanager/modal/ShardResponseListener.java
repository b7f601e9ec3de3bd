/*
 * Handles the server's reply to a shard request. On success it refreshes the view and dismisses
 * the dialog: it re-runs the search when the current folder is a search root, and otherwise
 * reloads that folder. A session-expired error dismisses the dialog and triggers relogin, and any
 * other error text is shown in the modal. The finally block re-enables the positive button and
 * hides progress on every path.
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

public class ShardResponseListener implements Response.Listener<JSONObject> {

    public final ShardModal shardModal;

    public ShardResponseListener(ShardModal shardModalInstance) {
        this.shardModal = shardModalInstance;
    }


    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject result = response.getJSONObject("result");
            // Reading success as a string and parsing it accepts both a JSON boolean and the text
            // "true" in any letter case. Any other value counts as failure.
            boolean success = Boolean.parseBoolean(result.getString("success"));
            if (success) {
                FileItem file = shardModal.activity.getCurrentFolder();
                if ("searchRoot".equals(file.type)) {
                    shardModal.activity.searchFiles(file.name);
                } else {
                    shardModal.activity.loadFiles(file);
                }
                shardModal.dialog.dismiss();
            } else {
                String error = result.getString("error");
                // Session expiry is detected by exact string match against a resource, so the
                // server's message and that resource must be identical for relogin to run.
                if (error.equals(shardModal.activity.getString(R.string.session_expired_message_from_server))) {
                    shardModal.dialog.dismiss();
                    shardModal.activity.relogin();
                } else {
                    TextView errorView;
                    errorView = shardModal.dialogView.findViewById(R.id.errorMessage);
                    errorView.setText(error);
                }
            }
        } catch (JSONException e) {
            // A reply missing result, success or error lands here and shows the generic error,
            // while the dialog stays open.
            Log.v("Shard", "Error parsing response: " + response.toString());
            ((TextView) shardModal.dialogView.findViewById(R.id.errorMessage)).setText(shardModal.activity.getString(R.string.generic_error));
        } catch (Throwable e) {
            Toast.makeText(shardModal.activity, shardModal.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            shardModal.activity.reportCrash("shard\t" + sw.toString());
        } finally {
            shardModal.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            shardModal.hideProgress();
        }
    }}
