/*
 * Starts the store purchase flow for the second entry of the plan list when its dialog button is
 * tapped. It uses the billing client and activity held by the SubscriptionBilling it was built
 * with. The outcome of the purchase arrives in SubscriptionBilling.onPurchasesUpdated().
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

public class SemiAnnualPlanClickListener implements View.OnClickListener {
    public final SubscriptionBilling billing;
    public final Button button;
    public final List plans;

    @Override
    public void onClick(View v) {
        // Disabled before the flow starts, so more taps on this button cannot launch it again.
        button.setEnabled(false);
        // Index 1 of the list from onSkuDetailsResponse(); a list with fewer than two entries
        // throws IndexOutOfBoundsException here.
        SkuDetails skuDetails =
                (SkuDetails)plans.get(1);

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingResult responseCode = billing.billingClient.launchBillingFlow(billing.activity, builder.build());
        // 0 means OK; any other result is only logged.
        if (responseCode.getResponseCode() != 0) {
            Log.v(billing.activity.getString(R.string.log_tag_billing),
                    "Error occurred:" + responseCode.getDebugMessage());
        }
    }

    public SemiAnnualPlanClickListener(SubscriptionBilling billing, Button button, List plans) {
        this.billing = billing;
        this.button = button;
        this.plans = plans;
    }
}
