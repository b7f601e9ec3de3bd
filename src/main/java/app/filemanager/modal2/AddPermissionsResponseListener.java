/*
 * Volley success callback for the permissions request of a PermissionsDialog, reading its outcome
 * from the nested "result" object. A true success while the dialog is still showing dismiss the
 * dialog. Otherwise the server's "error" text either matches the session-expired message, which
 * closes the dialog and starts a relogin, or is shown in the dialog's error view. Malformed JSON
 * shows the generic error, any other throwable shows a crash toast and sends a crash report, and
 * in every case the finally block enables the confirm button again and hides progress.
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
import com.android.volley.Response;

public class AddPermissionsResponseListener implements Response.Listener<JSONObject> {

    public final PermissionsDialog owner;

    public AddPermissionsResponseListener(PermissionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject json = (JSONObject) response;
        try {
            try {
                JSONObject resultObject = json.getJSONObject("result");
                // The value is parsed from its string form, so only a case-insensitive "true"
                // counts as success; a missing key throws JSONException.
                boolean success = Boolean.parseBoolean(resultObject.getString("success"));

                // A true success with the dialog already closed also takes the else branch and
                // looks up "error".
                if (success && owner.dialog.isShowing()) {
                    owner.dialog.dismiss();
                } else {
                    String errorMessage = resultObject.getString("error");

                    // The server text must equal the session-expired string resource exactly to
                    // trigger a relogin.
                    if (errorMessage.equals(owner.activity.getString(StringResources.session_expired_message_from_server))) {
                        owner.dialog.dismiss();
                        owner.activity.relogin();
                    } else {
                        ((TextView) owner.dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
                    }
                }
            } catch (JSONException ex) {
                Log.v("Permissions", "Error parsing response: " + json.toString());
                ((TextView) owner.dialogView.findViewById(ViewIds.errorMessage)).setText(owner.activity.getString(StringResources.generic_error));
            } catch (Throwable throwable) {
                Toast.makeText(owner.activity, owner.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                // The full stack trace is captured as text and sent with an addPermissions tag.
                StringWriter writer = new StringWriter();
                throwable.printStackTrace(new PrintWriter(writer));
                owner.activity.reportCrash("addPermissions\t" + writer.toString());
            }
        } finally {
            owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            owner.hideProgress();
        }
    }

}
