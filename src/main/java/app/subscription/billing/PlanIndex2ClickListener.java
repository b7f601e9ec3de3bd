package app.subscription.billing;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import c.a.a.a.j;

import com.mivinex.opal.R;

import java.util.List;

public class PlanIndex2ClickListener implements View.OnClickListener {

    public final SubscriptionPresenter presenter;
    public final Button button;
    public final List products;

    public PlanIndex2ClickListener(SubscriptionPresenter presenter, Button button, List skuDetails) {
        this.presenter = presenter;
        this.button = button;
        this.products = skuDetails;
    }

    @Override
    public void onClick(View v) {
        button.setEnabled(false);
        j skuDetail = (j)products.get(2);
        c.a.a.a.f_2.a_2 billingFlowParamsBuilder = new c.a.a.a.f_2.a_2();
        billingFlowParamsBuilder.b(skuDetail);
        c.a.a.a.g responseCode =
                presenter.billingClient.b(presenter.activity, billingFlowParamsBuilder.a());
        if(responseCode.a != 0) {
            String logTag = presenter.activity.getString(R.string.log_tag_billing);
            Log.v(logTag, "Error occurred:" + responseCode.b);
        }
    }
}
