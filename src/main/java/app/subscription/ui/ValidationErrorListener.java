package app.subscription.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Crash report send errors are dropped without logging.
 */
public class ValidationErrorListener implements Response.ErrorListener {
    public ValidationErrorListener(SubscriptionBilling billing) {}

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
