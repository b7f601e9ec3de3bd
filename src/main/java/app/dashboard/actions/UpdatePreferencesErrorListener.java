/*
 * Runs when the preferences update request fails. It shows the preferences form again and fills
 * its message view with the error text. If touching the views throws, a crash toast is shown and
 * the stack trace is reported under onUpdatePreferences-onErrorResponse. The progress indicator is
 * hidden on both paths, in a finally block on the crash path.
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

public class UpdatePreferencesErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public UpdatePreferencesErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Indicate that update preferences failed because of some error
            // Show the update preferences form again
            activity.findViewById(ViewIds.updatePreferences).setVisibility(View.VISIBLE);
            TextView updatePreferencesMessage = activity.findViewById(ViewIds.updatePreferencesMessage);
            // setText with a resource id loads the localized string; the error itself is not
            // shown.
            updatePreferencesMessage.setText(StringResources.update_preferences_error_message);
            updatePreferencesMessage.setVisibility(View.GONE);
            // Going from GONE to VISIBLE makes the view change visibility even if it was already
            // visible before this call.
            updatePreferencesMessage.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            try {
                Toast.makeText(activity.activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // The tag names the failing callback so the report can be told apart from the
                // response-side handler.
                activity.reportCrash("onUpdatePreferences-onErrorResponse", writer.toString());
            } finally {
                activity.hideProgress();
            }
            // Returns because hideProgress already ran in the finally block above.
            return;
        }
        activity.hideProgress();
    }
}
