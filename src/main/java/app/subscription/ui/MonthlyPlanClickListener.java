/*
 * Starts the store purchase flow for the first entry of the plan list when its dialog button is
 * tapped. It uses the billing client and activity held by the SubscriptionBilling it was built
 * with. The purchase result comes back through SubscriptionBilling.onPurchasesUpdated().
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

public class MonthlyPlanClickListener implements View.OnClickListener {
    public final SubscriptionBilling billing;
    public final Button button;
    public final List plans;

    @Override
    public void onClick(View v) {
        // Disabled before launching, so repeated taps cannot start a second flow from this button.
        button.setEnabled(false);
        // Index 0 of the list from onSkuDetailsResponse(); an empty list throws
        // IndexOutOfBoundsException here.
        SkuDetails skuDetails =
                (SkuDetails)plans.get(0);

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingResult responseCode = billing.billingClient.launchBillingFlow(billing.activity, builder.build());
        // Only a nonzero (not OK) launch result is logged; nothing else is done.
        if (responseCode.getResponseCode() != 0) {
            Log.v(billing.activity.getString(R.string.log_tag_billing),
                    "Error occurred:" + responseCode.getDebugMessage());
        }
    }

    public MonthlyPlanClickListener(SubscriptionBilling billing, Button button, List plans) {
        this.billing = billing;
        this.button = button;
        this.plans = plans;
    }
}
