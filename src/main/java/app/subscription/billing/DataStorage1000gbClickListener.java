/*
 * Click handler for a plan button in the dialog built by
 * SubscriptionPresenter.onSkuDetailsResponse. It first disables the button, so further taps do
 * nothing. It then launches the Play Billing flow on the presenter's activity, using the
 * SkuDetails at index 0 of the presenter's list. The purchase result arrives later through the
 * billing client's listener. A launch code other than 0 (OK) is only logged, and the button stays
 * disabled.
 */
package app.subscription.billing;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import com.mivinex.opal.R;

import java.util.List;

public class DataStorage1000gbClickListener implements View.OnClickListener {

    public final SubscriptionPresenter presenter;
    public final Button button;
    public final List products;

    public DataStorage1000gbClickListener(SubscriptionPresenter presenter, Button button, List skuDetails) {
        this.presenter = presenter;
        this.button = button;
        this.products = skuDetails;
    }

    @Override
    public void onClick(View v) {
        button.setEnabled(false);
        // The list must hold at least one entry, or get throws IndexOutOfBoundsException.
        SkuDetails skuDetail = (SkuDetails)(products.get(0));
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setSkuDetails(skuDetail);
        BillingResult responseCode =
                presenter.billingClient.launchBillingFlow(presenter.activity, billingFlowParamsBuilder.build());
        if(responseCode.getResponseCode() != 0) {
            String logTag = presenter.activity.getString(R.string.log_tag_billing);
            Log.v(logTag, "Error occurred:" + responseCode.getDebugMessage());
        }
    }
}
