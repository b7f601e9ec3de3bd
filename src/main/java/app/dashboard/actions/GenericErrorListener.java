package app.dashboard.actions;

import android.util.Log;
import android.widget.Toast;

import app.resources.StringResources;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Shows a generic error toast, clears the reauthenticate flag and hides the progress indicator;
 * unlike AddGDriveErrorListener it keeps cookies.
 */
public class GenericErrorListener implements Response.ErrorListener{

    public final DashboardActivity activity;

    public GenericErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivity", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(StringResources.generic_error), Toast.LENGTH_LONG).show();
        activity.reauthenticate = false;
        activity.hideProgress();
    }
}
