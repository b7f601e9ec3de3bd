/*
 * Volley success callback for crash-report POSTs from SubscriptionPresenter.reportCrash; it casts
 * the reply to JSONObject and does nothing further with it.
 */
package app.subscription.billing;

import com.android.volley.Response;

import org.json.JSONObject;

public class CrashReportResponseListener implements Response.Listener {

    public CrashReportResponseListener(SubscriptionPresenter presenter) {}

    @Override
    public void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
    }
}
