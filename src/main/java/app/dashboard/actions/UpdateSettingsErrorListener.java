/*
 * Runs when the settings update request fails. It shows the settings form again and sets its
 * message to the incorrect-password text. If touching the views throws, a crash toast is shown and
 * the stack trace is reported under onUpdateSettings-onErrorResponse. The progress indicator is
 * hidden after both paths, in a finally block on the crash path.
 */
package app.dashboard.actions;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UpdateSettingsErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public UpdateSettingsErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Indicate that update settings failed because the old password is incorrect
            // Show the update settings form again
            activity.findViewById(ViewIds.updateSettings).setVisibility(View.VISIBLE);
            TextView updateSettingsMessage = activity.findViewById(ViewIds.updateSettingsMessage);
            // A resource id is passed, so the text is loaded from string resources in the current
            // locale.
            updateSettingsMessage.setText(StringResources.update_settings_incorrect_password);
            updateSettingsMessage.setVisibility(View.GONE);
            // The GONE-then-VISIBLE sequence makes the view change visibility even when it was
            // already shown.
            updateSettingsMessage.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            try {
                Toast.makeText(activity.activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                activity.reportCrash("onUpdateSettings-onErrorResponse", writer.toString());
            } finally {
                activity.hideProgress();
            }
            // Returns early because the finally block already hid the progress indicator.
            return;
        }

        activity.hideProgress();
    }
}
