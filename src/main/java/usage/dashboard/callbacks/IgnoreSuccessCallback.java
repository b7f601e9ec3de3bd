/*
 * Volley success listener that only casts the response to JSONObject; any other type throws
 * ClassCastException.
 */
package usage.dashboard.callbacks;

import com.android.volley.Response;

import com.mivinex.opal.ui.usage.UsageDashboardActivity;

import org.json.JSONObject;

public class IgnoreSuccessCallback implements Response.Listener {

    public IgnoreSuccessCallback(UsageDashboardActivity activity) {
    }

    @Override
    public void onResponse(Object result) {
        JSONObject response = (JSONObject) result;
    }
}
