/*
 * Fills the PermissionsDialog's link field with the sharing link from the server's reply, or shows
 * the server's error text. Parse failures empty the field and show a generic error, and other
 * throwables are reported as crashes under the "populateSharingLink" tag. Only the progress
 * indicator is reset afterwards.
 */
package app.filemanager.modal2;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.StringResources;
import app.resources.ViewIds;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public class SharingLinkResponseListener implements Response.Listener<JSONObject> {

    public final PermissionsDialog host;
    public final EditText linkField;

    public SharingLinkResponseListener(PermissionsDialog host, EditText linkField) {
        this.host = host;
        this.linkField = linkField;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            JSONObject result = jsonResponse.getJSONObject("result");
            // A missing "success" key counts as success, so a reply holding only "sharingLink"
            // fills the field. Only a present value other than "true" (ignoring case) takes the
            // error branch.
            String success = result.has("success") ? result.getString("success") : null;
            if (success == null || Boolean.parseBoolean(success)) {
                linkField.setText(result.getString("sharingLink"));
            } else {
                String error = result.getString("error");
                TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
                errorMessage.setText(error);
            }
        } catch (JSONException e) {
            Log.v("Permissions", "Error parsing response: " + jsonResponse.toString());
            // A reply that lacks "result", "sharingLink" or, on failure, "error" ends up here, and
            // the field is emptied so it shows no partial link.
            linkField.setText("");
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
            host.activity.reportCrash("populateSharingLink\t" + s);
        } finally {
            // No dialog button is touched here; only the progress indicator is hidden.
            host.hideProgress();
        }
    }
}
