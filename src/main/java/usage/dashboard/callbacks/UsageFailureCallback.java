/*
 * Volley error listener for usage requests that logs the error, cancels requests tagged with this
 * callback and hides progress.
 */
package usage.dashboard.callbacks;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.opal.ui.usage.UsageDashboardActivity;

public class UsageFailureCallback implements Response.ErrorListener {

    public final UsageDashboardActivity activity;

    public UsageFailureCallback(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // error must not be null here; a null would throw before progress is hidden.
        Log.v("UsageDashboardActivity", error.getMessage() == null ? "null" : error.getMessage());
        activity.requestQueue.cancelAll(this);
        activity.hideProgress();
    }
}
