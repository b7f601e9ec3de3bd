/*
 * Applies the server's reply to a preferences update. The constructor holds the six string values
 * that were submitted. Only when result.success parses as true are they applied: the success
 * message is shown in green, night mode is set from darkTheme, and all six are written to the user
 * preferences file. A reply that cannot be parsed, or reports failure, shows the error message and
 * leaves local preferences unchanged. Any throwable shows a crash toast and is reported under
 * onUpdatePreferences. The progress indicator is hidden on every path.
 */
package app.dashboard.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.lib.ColorResources;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.Response;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePreferencesResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivity activity;
    /**
     * The value "true" turns night mode on; any other value, null included, selects day mode.
     */
    public final String darkTheme;
    /**
     * Submitted values, stored locally under matching keys only after the server confirms the
     * update.
     */
    public final String dateFormat;
    public final String compressExtension;
    public final String encryptExtension;
    public final String overwriteFile;
    public final String sharedDrives;

    public UpdatePreferencesResponseListener(DashboardActivity activity, String darkTheme, String dateFormat, String compressExtension, String encryptExtension, String overwriteFile, String sharedDrives) {
        this.activity = activity;
        this.darkTheme = darkTheme;
        this.dateFormat = dateFormat;
        this.compressExtension = compressExtension;
        this.encryptExtension = encryptExtension;
        this.overwriteFile = overwriteFile;
        this.sharedDrives = sharedDrives;
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject response = (JSONObject) result;

        try {
            boolean success;
            // Null until result is read, so the failure log shows "json is null" when result is
            // missing.
            JSONObject json = null;

            try {
                json = (JSONObject) response.get("result");
                // Only the string "true", in any letter case, counts as success under
                // Boolean.parseBoolean.
                success = Boolean.parseBoolean(json.getString("success"));
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                // Shows the message view with whatever text it already holds; the else branch
                // below runs next, since success is false, and sets the error text.
                TextView updatePreferencesMessage = activity.findViewById(ViewIds.updatePreferencesMessage);
                updatePreferencesMessage.setVisibility(View.GONE);
                updatePreferencesMessage.setVisibility(View.VISIBLE);
                success = false;
            }

            if (success) {
                // Show the update preferences form again
                activity.findViewById(ViewIds.updatePreferences).setVisibility(View.VISIBLE);
                TextView updatePreferencesMessage = activity.findViewById(ViewIds.updatePreferencesMessage);
                updatePreferencesMessage.setText(StringResources.update_preferences_success_message);
                // Resources.getColor(int) resolves the green colour resource without a theme.
                updatePreferencesMessage.setTextColor(activity.getResources().getColor(ColorResources.green));
                updatePreferencesMessage.setVisibility(View.GONE);
                updatePreferencesMessage.setVisibility(View.VISIBLE);

                // Apply the dark theme setting
                if ("true".equals(darkTheme)) {
                    // setDefaultNightMode applies to the whole app, and visible activities may be
                    // recreated to match.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

                // The preferences file name comes from a string resource and is opened in private
                // mode, readable only by this app.
                SharedPreferences prefs = activity.getSharedPreferences(activity.getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
                // apply writes all six keys in one edit asynchronously, so the in-memory values
                // change at once while the disk write follows.
                prefs.edit().putString("date_format", dateFormat).putString("compress_extension", compressExtension).putString("encrypt_extension", encryptExtension).putString("overwrite_file", overwriteFile).putString("dark_theme", darkTheme).putString("shared_drives", sharedDrives).apply();
            } else {
                Log.v("DashboardActivity", "Update preferences unsuccessful, json is " + json);
                TextView updatePreferencesMessage = activity.findViewById(ViewIds.updatePreferencesMessage);
                updatePreferencesMessage.setText(StringResources.update_preferences_error_message);
                updatePreferencesMessage.setVisibility(View.GONE);
                updatePreferencesMessage.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            // Crash reporting sits in try so that hideProgress in finally runs even if the toast
            // or report throws.
            try {
                Toast.makeText(activity.activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                activity.reportCrash("onUpdatePreferences", writer.toString());
            } finally {
                activity.hideProgress();
            }
            return;
        }

        activity.hideProgress();
    }
}
