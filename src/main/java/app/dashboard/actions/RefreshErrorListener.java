package app.dashboard.actions;

import android.util.Log;
import android.widget.Toast;

import app.resources.StringResources;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Error listener of the remove-account request: shows a generic error toast and hides the progress
 * indicator; the account list is left as it is.
 */
public class RefreshErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public RefreshErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("DashboardActivity", "Error occurred");
        Toast.makeText(activity.activity, activity.getString(StringResources.generic_error), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }
}
