/*
 * Volley error callback for the purchase-validation POST sent from
 * SubscriptionPresenter.onPurchasesUpdated. It logs the failure message under the billing tag, and
 * the dashboard is not opened.
 */
package app.subscription.billing;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.opal.R;

public class PurchaseErrorListener implements Response.ErrorListener {

    public final SubscriptionPresenter presenter;

    public PurchaseErrorListener(SubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String logTag = presenter.activity.getString(R.string.log_tag_billing);
        Log.v(logTag, "Error occurred:" + error.getMessage());
    }
}
