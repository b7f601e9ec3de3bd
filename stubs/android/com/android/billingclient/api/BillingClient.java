// Stand-in for Google Play Billing (com.android.billingclient.api), which is a billing service and is not rebuilt here.
// It always answers unpaid: no purchases are ever owned or bought unless a test delivers one itself.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    // the listener of the client built last; only a test's own call delivers a purchase to it
    private static PurchasesUpdatedListener registeredListener;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real build() throws when none is given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here; the real build() throws unless it was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            registeredListener = listener;
            return new BillingClient(listener);
        }
    }

    /** Setup always succeeds. */
    public void startConnection(BillingClientStateListener stateListener) {
        // This answers before returning, unlike the real client, which answers asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResult.OK, ""));
    }

    /** Nothing is ever owned. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResult.OK, ""), Collections.<Purchase>emptyList());
    }

    /** One SkuDetails per id asked for, in id order, carrying only that id and the type (no price). */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        List<String> skus = new ArrayList<>(params.skusList);
        Collections.sort(skus);
        for (String sku : skus) {
            details.add(new SkuDetails(sku, params.skuType));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResult.OK, ""), details);
    }

    /** The flow starts and ends unpaid: the listener hears USER_CANCELED with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (listener != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResult.USER_CANCELED, "stand-in: no payment"), null);
        }
        return new BillingResult(BillingResult.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResult.OK, ""));
    }

    /** For tests only: delivers the given purchase to the listener of the client built last. */
    public static void deliverPurchaseForTest(Purchase purchase) {
        registeredListener.onPurchasesUpdated(new BillingResult(BillingResult.OK, ""), Collections.singletonList(purchase));
    }
}
