/*
 * Runs the Play Billing purchase of three storage subscriptions and confirms each purchase with a
 * backend over Volley. Once billing setup reports OK, it queries the three subscription SKUs, and
 * their details fill a dialog whose buttons each launch a purchase through one of the click
 * listeners. New purchases arrive in onPurchasesUpdated, where each unacknowledged one is
 * acknowledged and posted with the username and a byte quota to the validation URL.
 * PurchaseResponseListener then calls logSubscriptionEvent and onSubscriptionSuccessful, or
 * reportCrash on an exception. billingClient is not assigned in this class and must be set before
 * any callback runs, since reconnecting, acknowledging and querying all go through it.
 */
package app.subscription.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPresenter implements BillingClientStateListener, PurchasesUpdatedListener,
        SkuDetailsResponseListener, AcknowledgePurchaseResponseListener {

    /**
     * Shared with the click and Volley listeners, which read strings from it and launch the
     * billing flow on it.
     */
    public Activity activity;
    public BillingClient billingClient;
    public RequestQueue requestQueue;
    public FirebaseAnalytics analytics;

    /**
     * Sent with every validation request and passed to the dashboard on success.
     */
    public String username;

    public SubscriptionPresenter(Activity activity, String username, String role) {
        this.activity = activity;
        this.username = username;
        this.requestQueue = Volley.newRequestQueue(activity);
        this.analytics = FirebaseAnalytics.getInstance(this.activity);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects with this presenter as listener. A successful reconnection runs
        // onBillingSetupFinished again, which re-queries the SKUs and shows the plan dialog
        // another time.
        billingClient.startConnection(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only response code 0 (OK) with a non-null list is handled; cancellations and errors fall
        // through without a log.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Acknowledged purchases are skipped, so a purchase seen again in a later update
                // is not posted to the server again.
                if (!purchase.isAcknowledged()) {
                    String purchaseToken = purchase.getPurchaseToken();
                    // Throwing here leaves the method, so any remaining purchases in the same list
                    // are neither acknowledged nor validated.
                    if (purchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken).build();
                    // The acknowledgement runs asynchronously and alongside the validation POST
                    // below; its outcome only reaches onAcknowledgePurchaseResponse, which logs
                    // failures.
                    billingClient.acknowledgePurchase(consumeParams, this);
                    String validateSubscriptionUrl =
                            activity.getString(R.string.validate_pro_subscription_upgrade_url);
                    JSONObject requestBody = new JSONObject();
                    try {
                        requestBody.put("purchaseToken", purchase.getPurchaseToken());
                        requestBody.put("username", username);
                        String sku = purchase.getSku();
                        // The quota is in bytes at 1024³ per GB: 250 × 1073741824 = 268435456000,
                        // and likewise for 500 and 1000. These cases must match the ids queried in
                        // onBillingSetupFinished, since any other SKU leaves "max" out of the
                        // body.
                        switch (sku) {
                            case "com.mivinex.opal.250gb":
                                requestBody.put("max", "268435456000");
                                break;
                            case "com.mivinex.opal.500gb":
                                requestBody.put("max", "536870912000");
                                break;
                            case "com.mivinex.opal.1000gb":
                                requestBody.put("max", "1073741824000");
                                break;
                        }
                    } catch (JSONException e) {
                        String logTag = activity.getString(R.string.log_tag_billing);
                        Log.v(logTag, "Error occurred:" + e.getMessage());
                    }
                    Request request = new JsonObjectRequest(
                            Request.Method.POST,
                            validateSubscriptionUrl,
                            requestBody,
                            new PurchaseResponseListener(this),
                            new PurchaseErrorListener(this)
                    );
                    // Uses a 60 s timeout, one retry and backoff multiplier 1. Volley grows the
                    // timeout by that multiplier, so the retry may wait up to 120 s.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            60 * 1000,
                            1,
                            1
                    ));
                    requestQueue.add(request);
                }
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // A failed acknowledgement is only logged, and nothing retries it.
        if(billingResult.getResponseCode() != 0) {
            String logTag = activity.getString(R.string.log_tag_billing);
            Log.v(logTag, "Error occurred:" + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A setup result other than OK shows no dialog and is not retried from here.
        if(billingResult.getResponseCode() == 0) {
            ArrayList skuList = new ArrayList<> ();
            skuList.add("com.mivinex.opal.250gb");
            skuList.add("com.mivinex.opal.500gb");
            skuList.add("com.mivinex.opal.1000gb");
            skuList = new ArrayList<>(skuList);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setType("subs");
            params.setSkusList(skuList);
            // purchase states are read here without further handling
            for(Purchase purchase: billingClient.queryPurchases("subs").getPurchasesList()) {
                if (purchase.getPurchaseState() != 1) {
                    purchase.getPurchaseState();
                }
            }
            // The reply arrives in onSkuDetailsResponse, which builds the plan dialog.
            billingClient.querySkuDetailsAsync(params.build(), this);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // On an error code or a null list, no dialog is shown.
        if(billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this.activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.subscribe);
            View view =
                    inflater.inflate(R.layout.activity_data_storage_subscription, null);
            ((TextView) view.findViewById(R.id.dataStorage250gbSubscription))
                    .setText(R.string.data250gb_subscription_plan);
            ((TextView) view.findViewById(R.id.dataStorage500gbSubscription))
                    .setText(R.string.data500gb_subscription_plan);
            ((TextView) view.findViewById(R.id.dataStorage1000gbSubscription))
                    .setText(R.string.data1000gb_subscription_plan);
            // use the inflated layout as the dialog's content view
            builder.setView(view);
            TextView dataStorageBenefits = view.findViewById(R.id.mivinexDataStorageBenefits);
            // The same ids that received plan text are cast to Button here, so the layout must
            // declare them as Buttons; a Button is a TextView, so the earlier casts also hold.
            Button button = view.findViewById(R.id.dataStorage250gbSubscription);
            // The listeners pick SkuDetails by position: 250 GB at index 1, 500 GB at index 2 and
            // 1000 GB at index 0. Each therefore relies on the list order as returned and on at
            // least three entries.
            button.setOnClickListener(new DataStorage250gbClickListener(this, button, skuDetailsList));
            button = view.findViewById(R.id.dataStorage500gbSubscription);
            button.setOnClickListener(new DataStorage500gbClickListener(this, button, skuDetailsList));
            button = view.findViewById(R.id.dataStorage1000gbSubscription);
            button.setOnClickListener(new DataStorage1000gbClickListener(this, button, skuDetailsList));
            builder.create().show();
        }
    }

    /**
     * Called from PurchaseResponseListener after the server reports success; the event carries the
     * same fixed values for all three plans.
     */
    public void logSubscriptionEvent() {
        Bundle subscriptionEvent = new Bundle();
        subscriptionEvent.putString(FirebaseAnalytics.Param.ITEM_ID, "Gold subscription");
        subscriptionEvent.putString(
                FirebaseAnalytics.Param.ITEM_NAME,
                SubscriptionPresenter.class.getSimpleName()
        );
        subscriptionEvent.putString(
                FirebaseAnalytics.Param.CONTENT_TYPE,
                "subscription"
        );
        this.analytics.logEvent(
                "mivinex_pro_subscription",
                subscriptionEvent
        );
    }

    /**
     * Opens the dashboard with the stored username and the role fixed to "gold".
     */
    void onSubscriptionSuccessful() {
        Intent intent;
        intent =
                new Intent(
                        activity,
                        DashboardActivityBusiness.class
                );
        intent.putExtra("username", username);
        intent.putExtra("role", "gold");
        activity.startActivity(intent);
    }

    /**
     * Posts a stack trace to the crash-report URL. Both response listeners ignore the outcome, and
     * failures while building the body are swallowed.
     */
    void reportCrash(String stackTrace, String sourceClass) {
        String crashReportUrl =
                activity.getString(R.string.crash_report_url);
        // If the package lookup fails, appVersion keeps this initial value.
        String versionName = "";
        try {
            versionName = activity.getPackageManager()
                                          .getPackageInfo(activity.getPackageName(), 0)
                                          .versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("deviceType", "android");
            requestBody.put("appVersion", versionName);
            // The source and the trace are joined by one tab, for example "subscription", a tab,
            // then the printed trace.
            requestBody.put("stackTrace", sourceClass + '\t' + stackTrace);
        } catch (JSONException ignore) {
        }
        Request request = new JsonObjectRequest(
                Request.Method.POST,
                crashReportUrl,
                requestBody,
                new CrashReportResponseListener(this),
                new CrashReportErrorListener(this)
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                1,
                1
        ));
        requestQueue.add(request);
    }
}
