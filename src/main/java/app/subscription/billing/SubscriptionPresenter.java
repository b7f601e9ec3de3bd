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

import androidx.appcompat.app.AlertController;

import b.v.v;

import c.a.a.a.i;
import c.a.a.a.j;
import c.a.a.a.k;
import c.a.a.a.l;
import c.a.c.o;
import c.a.c.p;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPresenter implements c.a.a.a.e_2, i, l, c.a.a.a.b_2 {

    public Activity activity;
    public c.a.a.a.c_2 billingClient;
    public p requestQueue;
    public FirebaseAnalytics analytics;

    public String username;

    public SubscriptionPresenter(Activity activity, String username, String role) {
        this.activity = activity;
        this.username = username;
        this.requestQueue = v.n0(activity);
        this.analytics = FirebaseAnalytics.getInstance(this.activity);
    }

    @Override
    public void e() {
        billingClient.e(this);
    }

    @Override
    public void a(c.a.a.a.g billingResult, List<c.a.a.a.h> purchases) {
        if (billingResult.a == 0 && purchases != null) {
            for (c.a.a.a.h purchase : purchases) {
                if (!purchase.c.optBoolean("acknowledged", true)) {
                    String purchaseToken = purchase.b();
                    if (purchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    c.a.a.a.a_2 consumeParams = new c.a.a.a.a_2();
                    consumeParams.a = purchaseToken;
                    billingClient.a(consumeParams, this);
                    String validateSubscriptionUrl =
                            activity.getString(R.string.validate_pro_subscription_upgrade_url);
                    JSONObject requestBody = new JSONObject();
                    try {
                        requestBody.put("purchaseToken", purchase.b());
                        requestBody.put("username", username);
                        String sku = purchase.c.optString("productId");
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
                    o request = new c.a.c.w.g(
                            1,
                            validateSubscriptionUrl,
                            requestBody,
                            new PurchaseResponseListener(this),
                            new PurchaseErrorListener(this)
                    );
                    request.n = new c.a.c.f_2(
                            60 * 1000,
                            1,
                            1
                    );
                    requestQueue.a(request);
                }
            }
        }
    }

    @Override
    public void b(c.a.a.a.g billingResult) {
        if(billingResult.a != 0) {
            String logTag = activity.getString(R.string.log_tag_billing);
            Log.v(logTag, "Error occurred:" + billingResult.b);
        }
    }

    @Override
    public void c(c.a.a.a.g billingResult) {
        if(billingResult.a == 0) {
            ArrayList skuList = new ArrayList<> ();
            skuList.add("com.mivinex.opal.250gb");
            skuList.add("com.mivinex.opal.500gb");
            skuList.add("com.mivinex.opal.1000gb");
            skuList = new ArrayList<>(skuList);
            k params = new k();
            params.a = "subs";
            params.b = skuList;
            // purchase states are read here without further handling
            for(c.a.a.a.h purchase: billingClient.c("subs").a) {
                if (purchase.a() != 1) {
                    purchase.a();
                }
            }
            billingClient.d(params, this);
        }
    }

    @Override
    public void d(c.a.a.a.g billingResult, List<j> skuDetailsList) {
        if(billingResult.a == 0 && skuDetailsList != null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            b.b.k.g.a_2 builder =
                    new b.b.k.g.a_2(this.activity, R.style.CustomAlertDialogLight);
            builder.e(R.string.subscribe);
            View view =
                    inflater.inflate(R.layout.activity_data_storage_subscription, null);
            ((TextView) view.findViewById(R.id.dataStorage250gbSubscription))
                    .setText(R.string.data250gb_subscription_plan);
            ((TextView) view.findViewById(R.id.dataStorage500gbSubscription))
                    .setText(R.string.data500gb_subscription_plan);
            ((TextView) view.findViewById(R.id.dataStorage1000gbSubscription))
                    .setText(R.string.data1000gb_subscription_plan);
            // use the inflated layout as the dialog's content view
            AlertController.b_2 dialogParams = builder.a;
            dialogParams.v = view;
            dialogParams.u = 0;
            dialogParams.w = false;
            TextView dataStorageBenefits = view.findViewById(R.id.mivinexDataStorageBenefits);
            Button button = view.findViewById(R.id.dataStorage250gbSubscription);
            button.setOnClickListener(new PlanIndex1ClickListener(this, button, skuDetailsList));
            button = view.findViewById(R.id.dataStorage500gbSubscription);
            button.setOnClickListener(new PlanIndex2ClickListener(this, button, skuDetailsList));
            button = view.findViewById(R.id.dataStorage1000gbSubscription);
            button.setOnClickListener(new PlanIndex0ClickListener(this, button, skuDetailsList));
            builder.a().show();
        }
    }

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
        this.analytics.a.c(
                null,
                "mivinex_pro_subscription",
                subscriptionEvent,
                false,
                true,
                null
        );
    }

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

    void reportCrash(String stackTrace, String sourceClass) {
        String crashReportUrl =
                activity.getString(R.string.crash_report_url);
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
            requestBody.put("stackTrace", sourceClass + '\t' + stackTrace);
        } catch (JSONException ignore) {
        }
        o request = new c.a.c.w.g(
                1,
                crashReportUrl,
                requestBody,
                new NoOpPurchaseResponseListener(this),
                new NoOpPurchaseErrorListener(this)
        );
        request.n = new c.a.c.f_2(
                60 * 1000,
                1,
                1
        );
        requestQueue.a(request);
    }
}
