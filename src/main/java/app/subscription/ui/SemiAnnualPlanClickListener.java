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
 * Starts the purchase flow for the second SKU details entry, by position.
 */
public class SemiAnnualPlanClickListener implements View.OnClickListener {
    public final SubscriptionBilling billing;
    public final Button button;
    public final List plans;

    @Override
    public void onClick(View v) {
        // Disabled before launching, so a double tap cannot start two flows; it stays disabled on
        // failure.
        button.setEnabled(false);
        // Needs at least two entries; fewer throws IndexOutOfBoundsException.
        j skuDetails =
                (j)plans.get(1);

        f_2.a_2 builder = new f_2.a_2();
        builder.b(skuDetails);
        g responseCode = billing.billingClient.b(billing.activity, builder.a());
        // Nonzero means the flow did not launch; this is only logged.
        if (responseCode.a != 0) {
            Log.v(billing.activity.getString(R.string.log_tag_billing),
                    "Error occurred:" + responseCode.b);
        }
    }

    public SemiAnnualPlanClickListener(SubscriptionBilling billing, Button button, List plans) {
        this.billing = billing;
        this.button = button;
        this.plans = plans;
    }
}
