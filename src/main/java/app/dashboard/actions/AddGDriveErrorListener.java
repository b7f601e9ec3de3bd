package app.dashboard.actions;

import android.util.Log;
import android.widget.Toast;

import app.resources.StringResources;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Shows a generic error, then clears cookies, which forces the session to be established again,
 * and the reauthenticate flag, so the next add is treated as new.
 */
public class AddGDriveErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public AddGDriveErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Any failure gets the same toast, because the error object is not read. The toast comes
     * first, then cookies, flag and progress are reset.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivity", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(StringResources.generic_error), Toast.LENGTH_LONG).show();
        activity.clearCookies();
        activity.reauthenticate = false;
        activity.hideProgress();
    }
}
