package app.subscription.billing;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NoOpPurchaseErrorListener implements Response.ErrorListener {

    public NoOpPurchaseErrorListener(SubscriptionPresenter presenter) {}

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
