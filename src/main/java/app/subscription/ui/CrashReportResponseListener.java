/*
 * Success callback for the crash-report POST; it casts the body to JSONObject and uses nothing
 * from it.
 */
package app.subscription.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class CrashReportResponseListener implements Response.Listener {
    public CrashReportResponseListener(SubscriptionBilling billing) {}

    @Override
    public void onResponse(Object response) {
        JSONObject responseJson = (JSONObject) response;
    }
}
