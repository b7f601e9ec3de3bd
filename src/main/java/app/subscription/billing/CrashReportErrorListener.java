/*
 * Volley error callback for crash-report POSTs sent by SubscriptionPresenter.reportCrash; it
 * ignores the presenter and discards every error.
 */
package app.subscription.billing;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CrashReportErrorListener implements Response.ErrorListener {

    public CrashReportErrorListener(SubscriptionPresenter presenter) {}

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
