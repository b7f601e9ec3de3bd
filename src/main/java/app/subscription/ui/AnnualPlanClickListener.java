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
 * Starts the purchase flow for the third SKU details entry, by position.
 */
public class AnnualPlanClickListener implements View.OnClickListener {
    public final SubscriptionBilling billing;
    public final Button button;
    public final List plans;

    @Override
    public void onClick(View v) {
        // Disabled first so repeat taps do nothing; it is not re-enabled after failure.
        button.setEnabled(false);
        // Needs three entries; a shorter list throws here.
        j skuDetails =
                (j)plans.get(2);

        f_2.a_2 builder = new f_2.a_2();
        builder.b(skuDetails);
        g responseCode = billing.billingClient.b(billing.activity, builder.a());
        // Launch failures are logged only; nothing is shown to the user.
        if (responseCode.a != 0) {
            Log.v(billing.activity.getString(R.string.log_tag_billing),
                    "Error occurred:" + responseCode.b);
        }
    }

    public AnnualPlanClickListener(SubscriptionBilling billing, Button button, List plans) {
        this.billing = billing;
        this.button = button;
        this.plans = plans;
    }
}
