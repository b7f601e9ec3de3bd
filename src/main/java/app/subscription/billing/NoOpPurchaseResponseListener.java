package app.subscription.billing;

import c.a.c.q;

import org.json.JSONObject;

public class NoOpPurchaseResponseListener implements q.b_2 {

    public NoOpPurchaseResponseListener(SubscriptionPresenter presenter) {}

    @Override
    public void a(Object response) {
        JSONObject object = (JSONObject) response;
    }
}
