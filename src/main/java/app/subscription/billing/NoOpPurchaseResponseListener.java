package app.subscription.billing;

import com.android.volley.Response;

import org.json.JSONObject;

public class NoOpPurchaseResponseListener implements Response.Listener {

    public NoOpPurchaseResponseListener(SubscriptionPresenter presenter) {}

    @Override
    public void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
    }
}
