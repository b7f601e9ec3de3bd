// Stand-in for Google Play Billing (com.android.billingclient.api), which is a billing service and is not rebuilt here.
// It always answers unpaid: no purchases are ever owned or bought unless a test delivers one itself.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;

    /** Only a test builds one (the stand-in never does), from the purchase JSON Play would send. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // The signature is dropped here, unlike the real class, which returns it from
        // getSignature().
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    /** 1 = purchased, 2 = pending (purchaseState 4 in the JSON). */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 0) == 4 ? 2 : 1;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
