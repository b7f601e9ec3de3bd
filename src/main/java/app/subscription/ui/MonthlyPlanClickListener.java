package app.subscription.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import c.a.a.a.f_2;
import c.a.a.a.g;
import c.a.a.a.j;

import com.mivinex.opal.R;

import java.util.List;

/**
 * Starts the purchase flow for the first entry of the SKU details list.
 */
public class MonthlyPlanClickListener implements View.OnClickListener {
    public final SubscriptionBilling billing;
    public final Button button;
    public final List plans;

    @Override
    public void onClick(View v) {
        // Stays disabled even if the flow fails to launch, so the user must reopen the dialog to
        // try again.
        button.setEnabled(false);
        // Assumes at least one detail was returned; an empty list throws here.
        j skuDetails =
                (j)plans.get(0);

        f_2.a_2 builder = new f_2.a_2();
        builder.b(skuDetails);
        g responseCode = billing.billingClient.b(billing.activity, builder.a());
        // Launch failures are only logged; the user gets no message.
        if (responseCode.a != 0) {
            Log.v(billing.activity.getString(R.string.log_tag_billing),
                    "Error occurred:" + responseCode.b);
        }
    }

    public MonthlyPlanClickListener(SubscriptionBilling billing, Button button, List plans) {
        this.billing = billing;
        this.button = button;
        this.plans = plans;
    }
}
