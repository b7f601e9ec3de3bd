/*
 * Starts the store purchase flow for the third entry of the plan list when its dialog button is
 * tapped. It uses the billing client and activity held by the SubscriptionBilling it was built
 * with. The purchase result arrives later in SubscriptionBilling.onPurchasesUpdated().
 */
package app.subscription.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import com.mivinex.opal.R;

import java.util.List;

public class AnnualPlanClickListener implements View.OnClickListener {
    public final SubscriptionBilling billing;
    public final Button button;
    public final List plans;

    @Override
    public void onClick(View v) {
        // Disabled first, so further taps on this button cannot launch a second flow.
        button.setEnabled(false);
        // Index 2 of the list passed in from onSkuDetailsResponse(); a list with fewer than three
        // entries throws IndexOutOfBoundsException here.
        SkuDetails skuDetails =
                (SkuDetails)plans.get(2);

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingResult responseCode = billing.billingClient.launchBillingFlow(billing.activity, builder.build());
        // 0 is the OK response code; any other launch result is only logged.
        if (responseCode.getResponseCode() != 0) {
            Log.v(billing.activity.getString(R.string.log_tag_billing),
                    "Error occurred:" + responseCode.getDebugMessage());
        }
    }

    public AnnualPlanClickListener(SubscriptionBilling billing, Button button, List plans) {
        this.billing = billing;
        this.button = button;
        this.plans = plans;
    }
}
