package app.subscription.billing;

import c.a.c.q;
import c.a.c.u;

public class NoOpPurchaseErrorListener implements q.a_2 {

    public NoOpPurchaseErrorListener(SubscriptionPresenter presenter) {}

    @Override
    public void b(u error) {
    }
}
