/*
 * Runs the subscription purchase for a logged-in user on Google Play Billing and opens the
 * business dashboard once a server confirms the purchase. connect() must run first: it builds
 * billingClient, which every later callback and the three plan click listeners use. When setup
 * finishes, each purchased or pending subscription is sent to validatePurchase() and sets
 * subscribed; then the plan details are queried, and onSkuDetailsResponse() shows the plan dialog
 * only while subscribed is false. New purchases come back through onPurchasesUpdated(), where they
 * are acknowledged and validated. A successful validation starts the dashboard with the role
 * "platinum".
 */
package app.subscription.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionBilling implements BillingClientStateListener, PurchasesUpdatedListener,
        SkuDetailsResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Sent with each validation request and passed to the dashboard when validation succeeds.
     */
    public String username;
    /**
     * Context for the billing client, string resources, the plan dialog and the dashboard intent;
     * the plan click listeners read it too.
     */
    public Activity activity;
    /**
     * Null until connect() runs, so every other method here relies on connect() having been
     * called.
     */
    public BillingClient billingClient;
    /**
     * Set by onBillingSetupFinished() before the SKU query is sent, so onSkuDetailsResponse() can skip the dialog for users who already
     * hold a subscription.
     */
    public Boolean subscribed = false;
    /**
     * One queue per instance, shared by validation requests and crash reports.
     */
    public RequestQueue requestQueue;

    /**
     * Nothing on the billing side starts here; connect() must be called. The role argument is not
     * stored.
     */
    public SubscriptionBilling(Activity activity, String username, String role) {
        this.activity = activity;
        this.username = username;
        this.requestQueue = Volley.newRequestQueue(this.activity);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        // Only an OK result with a non-null list is handled; a canceled or failed purchase flow
        // falls through with no action.
        if (billingResult.getResponseCode() == 0
                && purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases that are already acknowledged are skipped, so only new ones are
                // acknowledged and validated.
                if (!purchase.isAcknowledged()) {
                    String purchaseToken = purchase.getPurchaseToken();
                    if (purchaseToken == null) {
                        // Thrown out of the billing callback, so any remaining purchases in this
                        // update are not processed.
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchaseToken).build();
                    // Acknowledgement result comes back through onAcknowledgePurchaseResponse(), which only logs failures.
                    billingClient.acknowledgePurchase(params, this);

                    // Sent right after the acknowledge request without waiting for its result; the
                    // two requests run independently.
                    validatePurchase(purchase);
                }
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Nonzero code means failure; the debug message is only logged, and nothing is
        // retried.
        if (billingResult.getResponseCode() != 0) {
            Log.v(this.activity.getString(R.string.log_tag_billing),
                    "Error occurred:" + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup does nothing further: no purchase check, no details query and no dialog.
        if (billingResult.getResponseCode() == 0) {
            final List<String> skuList = new ArrayList<>();
            // Three subscription product IDs; the plan listeners read entries 0, 1 and 2 of the
            // returned details list for the monthly, semi-annual and annual buttons.
            skuList.add("com.mivinex.opal");
            skuList.add("com.mivinex.opal2");
            skuList.add("com.mivinex.opal3");

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // "subs" limits the query to subscription products, the same type as the purchase
            // query below.
            params.setType("subs");
            params.setSkusList(new ArrayList<>(skuList));

            // Existing subscriptions are checked before the details query, so subscribed is
            // already set when onSkuDetailsResponse() runs.
            List<Purchase> purchases = billingClient.queryPurchases("subs").getPurchasesList();
            // Each matching purchase sends its own validation POST.
            for (Purchase purchase : purchases) {
                // 1 = purchased, 2 = pending
                if (purchase.getPurchaseState() == 1
                        || purchase.getPurchaseState() == 2) {
                    validatePurchase(purchase);

                    // Set as soon as a purchased or pending entry is seen, independent of the
                    // server's later answer.
                    subscribed = true;
                }
            }

            // Asynchronous; the details arrive in onSkuDetailsResponse() on this object.
            billingClient.querySkuDetailsAsync(params.build(), this);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                            List<SkuDetails> skuDetailsList) {
        // Process the result.

        if (billingResult.getResponseCode() == 0
                && skuDetailsList != null) {

            // Users with a purchased or pending subscription get no dialog; for them, the way to
            // the dashboard is the validation started in onBillingSetupFinished().
            if (!subscribed) {
                LayoutInflater inflater = this.activity.getLayoutInflater();

                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.subscribe);

                View dialogView =
                        inflater.inflate(R.layout.modal_subscription, null);

                ((TextView)dialogView.findViewById(R.id.monthlySubscription)).setText(R.string.monthly_subscription_plan);
                ((TextView)dialogView.findViewById(R.id.semiAnnualSubscription)).setText(R.string.semiannual_subscription_plan);
                ((TextView)dialogView.findViewById(R.id.annualSubscription)).setText(R.string.annual_subscription_plan);

                // The custom view replaces the default content.
                builder.setView(dialogView);

                ((TextView)dialogView.findViewById(R.id.mivinexBusinessBenefits)).setText(R.string.mivinex_business_benefits);

                // The views that received the plan texts above are the plan buttons; each listener
                // gets the whole details list and reads its own index.
                Button monthlySubscriptionButton =
                        (Button) dialogView.findViewById(R.id.monthlySubscription);
                monthlySubscriptionButton
                        .setOnClickListener(
                                new MonthlyPlanClickListener(this, monthlySubscriptionButton,
                                        skuDetailsList)
                        );

                Button semiAnnualSubscriptionButton =
                        (Button) dialogView.findViewById(R.id.semiAnnualSubscription);
                semiAnnualSubscriptionButton
                        .setOnClickListener(
                                new SemiAnnualPlanClickListener(this, semiAnnualSubscriptionButton,
                                        skuDetailsList)
                        );

                Button annualSubscriptionButton =
                        (Button) dialogView.findViewById(R.id.annualSubscription);
                annualSubscriptionButton
                        .setOnClickListener(
                                new AnnualPlanClickListener(this, annualSubscriptionButton,
                                        skuDetailsList)
                        );

                // Create the AlertDialog
                builder.create().show();
            }
        }
    }

    public void connect() {
        // A null activity is rejected before any client is built.
        if (this.activity == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        // This object is the purchase listener, and passing it to startConnection() makes it the
        // state listener too, so every billing callback arrives here.
        billingClient = BillingClient.newBuilder(this.activity).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(this);
    }

    // Reconnects when the billing service connection is lost.
    @Override
    public void onBillingServiceDisconnected() {
        // Retries at once, with no delay or limit; each successful reconnection runs
        // onBillingSetupFinished() again, which repeats the purchase check and the details query.
        billingClient.startConnection(this);
    }

    public final void validatePurchase(Purchase purchase) {
        // The validation endpoint comes from resources; the body carries purchaseToken and
        // username.
        String url =
                this.activity.getString(R.string.validate_business_subscription_url);
        JSONObject requestBody = new JSONObject();
        try{
            requestBody.put("purchaseToken", purchase.getPurchaseToken());
            requestBody.put("username", username);
        } catch(JSONException ex) {
            String LOG_TAG = this.activity.getString(R.string.log_tag_billing);
            Log.v(LOG_TAG, "Error occurred:" + ex.getMessage());
        }

        JsonObjectRequest volleyRequest =
                new JsonObjectRequest
                        (Request.Method.POST, url, requestBody,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        JSONObject responseJson = (JSONObject) response;
                                        try {
                                            // Only a "result" object whose "success" reads as
                                            // "true" in any case counts.
                                            // {"result":{"success":true}} passes because getString
                                            // turns the boolean into "true"; "yes" or a missing
                                            // "success" leaves valid false.
                                            boolean valid = false;
                                            try {
                                                JSONObject
                                                        jsonObjectResult =
                                                        (JSONObject)responseJson.get("result");
                                                valid =
                                                        Boolean.parseBoolean(
                                                                jsonObjectResult.getString("success"));
                                            } catch(JSONException e) {
                                                final String LOG_TAG =
                                                        activity.getString(R.string.log_tag_billing);
                                                Log.v(LOG_TAG, "Error occurred:" + e.getMessage());
                                            }

                                            if (valid) {
                                                // The local Intent named activity shadows the field
                                                // to the end of this block, so the field is reached
                                                // through SubscriptionBilling.this.
                                                Intent activity =
                                                        new Intent(SubscriptionBilling.this.activity,
                                                                DashboardActivityBusiness.class);
                                                activity.putExtra("username", username);
                                                // The role is "platinum" whatever role the user
                                                // logged in with.
                                                activity.putExtra("role", "platinum");

                                                SubscriptionBilling.this.activity.startActivity(activity);
                                            } else {
                                                final String LOG_TAG =
                                                        activity.getString(R.string.log_tag_billing);
                                                // A body without "result" fails twice: the inner get
                                                // leaves valid false, then this get throws
                                                // JSONException, which the outer catch turns into a
                                                // crash report.
                                                Log.v(LOG_TAG,
                                                        "Error occurred:" + responseJson.get("result"));
                                            }
                                        } catch (Throwable ex) {
                                            // Any exception from the handling above lands here.
                                            // For example, a "result" that is not an object throws
                                            // ClassCastException past the inner catch, so it is
                                            // reported to the server rather than logged.
                                            StringWriter sw = new StringWriter();
                                            ex.printStackTrace(new PrintWriter(sw));

                                            String stackTrace = sw.toString();

                                            // Here activity is the field again, because the local
                                            // Intent is out of scope.
                                            String urlCrashReport =
                                                    activity.getString(R.string.crash_report_url);

                                            // Same lookup as
                                            // BusinessSignupFragment.getAppVersion(): the empty
                                            // string on NameNotFoundException.
                                            String versionName = "";
                                            try{
                                                versionName =
                                                        activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                                                                0).versionName;
                                            } catch(PackageManager.NameNotFoundException ex2){}

                                            JSONObject params = new JSONObject();
                                            // A JSONException here is swallowed, so the report can
                                            // go out missing some fields.
                                            try{
                                                params.put("deviceType", "android");
                                                params.put("appVersion", versionName);
                                                params.put("stackTrace", "subscription\t" + stackTrace);
                                            } catch(JSONException ex2){}

                                            JsonObjectRequest volleyRequest2 =
                                                    new JsonObjectRequest
                                                            (Request.Method.POST, urlCrashReport, params,
                                                                    new CrashReportResponseListener(SubscriptionBilling.this),
                                                                    new CrashReportErrorListener(SubscriptionBilling.this));

                                            // 60-second timeout, one retry and backoff multiplier
                                            // 1, so at most two attempts of 60 seconds each.
                                            volleyRequest2.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
                                            requestQueue.add(volleyRequest2);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    // Network or HTTP failures of the validation are only logged;
                                    // no dashboard is opened and no crash report is sent.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        final String LOG_TAG =
                                                SubscriptionBilling.this.activity.getString(R.string.log_tag_billing);
                                        Log.v(LOG_TAG,
                                                "Error occurred:" + error.getMessage());
                                    }
                                });

        // Same policy as the crash report: up to two 60-second attempts.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        requestQueue.add(volleyRequest);
    }
}
