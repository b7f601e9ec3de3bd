/*
 * Error callback for the crash-report POST; failures are ignored and the billing argument is not
 * kept.
 */
package app.subscription.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CrashReportErrorListener implements Response.ErrorListener {
    public CrashReportErrorListener(SubscriptionBilling billing) {}

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
