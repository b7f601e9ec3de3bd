// Stand-in for Google Play Billing (com.android.billingclient.api), which is a billing service and is not rebuilt here.
// It always answers unpaid: no purchases are ever owned or bought unless a test delivers one itself.
package com.android.billingclient.api;

public final class BillingResult {
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
