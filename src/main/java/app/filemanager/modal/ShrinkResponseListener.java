/*
 * Handles the server's reply to a shrink request. On success it refreshes the view (re-running the
 * search for a search root, otherwise reloading the current folder), clears the activity's
 * selection and dismisses the dialog. A session-expired error dismisses the dialog and calls
 * relogin, and other errors are shown in the modal. The finally block re-enables the positive
 * button and hides progress on every path.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.mivinex.opal.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ShrinkResponseListener implements Response.Listener<JSONObject> {

    public final ShrinkModal shrinkModal;
    public final AlertDialog dialog;

    public ShrinkResponseListener(ShrinkModal shrinkModalInstance, AlertDialog dialogInstance) {
        this.shrinkModal = shrinkModalInstance;
        this.dialog = dialogInstance;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject result = response.getJSONObject("result");
            // As in the shard reply, only a value reading "true" in any letter case counts as
            // success.
            boolean success = Boolean.parseBoolean(result.getString("success"));
            if (success) {
                FileItem file = shrinkModal.activity.getCurrentFolder();
                if ("searchRoot".equals(file.type)) {
                    shrinkModal.activity.searchFiles(file.name);
                } else {
                    shrinkModal.activity.loadFiles(file);
                }
                // The selection is cleared only on success, so after a failure the same items stay
                // selected for another try.
                shrinkModal.activity.clearSelection();
                dialog.dismiss();
            } else {
                String error = result.getString("error");
                if (error.equals(shrinkModal.activity.getString(R.string.session_expired_message_from_server))) {
                    dialog.dismiss();
                    shrinkModal.activity.relogin();
                } else {
                    TextView errorView = shrinkModal.dialogView.findViewById(R.id.errorMessage);
                    // getString returns the text "null" when the error value is JSON null; that
                    // case shows the invalid-filename message instead of the literal word.
                    if ("null".equals(error)) {
                        errorView.setText(R.string.error_invalid_filename);
                    } else {
                        errorView.setText(error);
                    }
                }
            }
        } catch (JSONException e) {
            Log.v("Shrink", "Error parsing response: " + response.toString());
            ((TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText(shrinkModal.activity.getString(R.string.generic_error));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } catch (Throwable e) {
            // Any other exception, such as one from refreshing the file list, shows a toast and
            // sends the stack trace through reportCrash under the "shrink" tag.
            Toast.makeText(shrinkModal.activity, shrinkModal.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            shrinkModal.activity.reportCrash("shrink\t" + sw.toString());
        } finally {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            shrinkModal.hideProgress();
        }
    }
}
