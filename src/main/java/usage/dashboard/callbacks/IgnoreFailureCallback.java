/*
 * Volley error listener that ignores every error; the activity passed to its constructor is not
 * kept.
 */
package usage.dashboard.callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.opal.ui.usage.UsageDashboardActivity;

public class IgnoreFailureCallback implements Response.ErrorListener {

    public IgnoreFailureCallback(UsageDashboardActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
