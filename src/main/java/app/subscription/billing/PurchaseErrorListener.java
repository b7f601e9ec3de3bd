package app.subscription.billing;

import android.util.Log;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.opal.R;

public class PurchaseErrorListener implements q.a_2 {

    public final SubscriptionPresenter presenter;

    public PurchaseErrorListener(SubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void b(u error) {
        String logTag = presenter.activity.getString(R.string.log_tag_billing);
        Log.v(logTag, "Error occurred:" + error.getMessage());
    }
}
