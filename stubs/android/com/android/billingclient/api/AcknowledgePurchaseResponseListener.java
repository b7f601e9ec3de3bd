// Stand-in for Google Play Billing (com.android.billingclient.api), which is a billing service and is not rebuilt here.
// It always answers unpaid: no purchases are ever owned or bought unless a test delivers one itself.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
