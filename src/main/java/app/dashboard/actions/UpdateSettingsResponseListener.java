/*
 * Applies the server's reply to a settings update. On success, result.success must parse as true;
 * the form is shown again with a green success message and both password fields are emptied.
 * Failure or a reply that cannot be parsed shows the error message and keeps the typed passwords.
 * Any throwable shows a crash toast and is reported under onUpdateSettings. A single outer finally
 * hides the progress indicator on every path.
 */
package app.dashboard.actions;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.core.lib.ColorResources;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.ErrorReporter;

import com.android.volley.Response;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSettingsResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivity activity;

    public UpdateSettingsResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject response = (JSONObject) result;

        try {
            boolean success;
            // Null until result is read, so a missing result is logged as "json is null".
            JSONObject json = null;

            try {
                json = (JSONObject) response.get("result");
                // Boolean.parseBoolean on the string field: "true" in any case succeeds, and any
                // other text, such as "1", fails.
                success = Boolean.parseBoolean(json.getString("success"));
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                // Makes the message view visible with its current text; since success is false the
                // else branch below then sets the error text.
                TextView updateSettingsMessage = activity.findViewById(ViewIds.updateSettingsMessage);
                updateSettingsMessage.setVisibility(View.GONE);
                updateSettingsMessage.setVisibility(View.VISIBLE);
                success = false;
            }

            if (success) {
                // Show the update settings form again
                activity.findViewById(ViewIds.updateSettings).setVisibility(View.VISIBLE);
                TextView updateSettingsMessage = activity.findViewById(ViewIds.updateSettingsMessage);
                updateSettingsMessage.setText(StringResources.update_settings_success_message);
                // getColor(int) reads the green resource without a theme; the error path does not
                // reset the colour, so later messages keep green.
                updateSettingsMessage.setTextColor(activity.getResources().getColor(ColorResources.green));
                updateSettingsMessage.setVisibility(View.GONE);
                updateSettingsMessage.setVisibility(View.VISIBLE);

                // Clear up the password inputs
                ((TextView) activity.findViewById(ViewIds.EditOldPassword)).setText(null);
                ((TextView) activity.findViewById(ViewIds.EditNewPassword)).setText(null);

            } else {
                Log.v("DashboardActivity", "Update settings unsuccessful, json is " + json);
                // The error text is the generic settings error, unlike the error listener's
                // incorrect-password text.
                TextView updateSettingsMessage = activity.findViewById(ViewIds.updateSettingsMessage);
                updateSettingsMessage.setText(StringResources.update_settings_error_message);
                updateSettingsMessage.setVisibility(View.GONE);
                updateSettingsMessage.setVisibility(View.VISIBLE);
            }

        } catch (Throwable e) {
            // No early return is needed here because the outer finally below hides the progress
            // indicator once, for both paths.
            Toast.makeText(activity.activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            // The stack trace is written into the StringWriter by ErrorReporter and then sent as
            // the crash report body.
            ErrorReporter.writeStackTrace(writer, e);
            activity.reportCrash("onUpdateSettings", writer.toString());
        } finally {
            // The progress indicator is hidden after success, failure and crash alike.
            activity.hideProgress();
        }


    }
}
