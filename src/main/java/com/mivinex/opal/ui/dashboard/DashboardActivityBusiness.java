/*
 * Runs the business-edition dashboard on top of the shared DashboardActivity: it adds business
 * sign-in buttons for platinum users, runs the sign-in flows for each cloud drive, sends the
 * resulting codes or tokens to the server, and fills the account list. The Microsoft and Dropbox
 * business flows open DashboardWebView with request codes 9003 and 9004, and onActivityResult
 * reads the returned auth code. The personal Dropbox flow and both Box flows go through their SDKs
 * and are finished in onResume when the user returns. Each step POSTs JSON through the inherited
 * Volley requestQueue, using inherited state such as username, accountName, reauthenticate and
 * role. loadAccounts rebuilds the account list and turns on the per-provider "all" shortcuts only
 * when a provider has more than one live account.
 */
package com.mivinex.opal.ui.dashboard;

import app.dashboard.adapter.AccountItem;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.dashboard.accounts.AllDrivesOpenClickListener;
import app.dashboard.accounts.AddDropboxBusinessErrorListener;
import app.dashboard.accounts.BoxOpenClickListener;
import app.dashboard.accounts.BoxResponseListener;
import app.dashboard.accounts.AddDropboxBusinessRequest;
import app.dashboard.accounts.AddOneDriveBusinessErrorListener;
import app.dashboard.accounts.DropboxOpenClickListener;
import app.dashboard.accounts.AddOneDriveBusinessRequest;
import app.dashboard.accounts.DropboxResponseListener;
import app.dashboard.accounts.AddBoxErrorListener;
import app.dashboard.accounts.GoogleDriveOpenClickListener;
import app.dashboard.accounts.AddBoxRequest;
import app.dashboard.accounts.OneDriveOpenClickListener;
import app.dashboard.accounts.OneDriveResponseListener;
import app.dashboard.accounts.S3OpenClickListener;
import app.subscription.billing.SubscriptionPresenter;
import app.subscription.ui.BusinessLoginPagerAdapter;
import app.dashboard.adapter.AccountAdapter;
import app.dashboard.adapter.PlanTier;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.core.android.Auth;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivinex.opal.MainActivityBusiness;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;
import com.mivinex.opal.ui.support.SupportActivity;
import com.mivinex.opal.ui.usage.UsageDashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardWebView;
import com.mivinex.syndoclib.ui.main.MainWebview;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods here read base-class state (activity, username, role, accountName, reauthenticate,
 * requestQueue, accounts) without setting it, so the base dashboard must have filled these in
 * before a sign-in flow or a list load starts.
 */
public class DashboardActivityBusiness extends DashboardActivity {

    /**
     * Assigned only in the platinum branch of refreshDashboard; for other roles it stays null.
     */
    public LinearLayout businessIcons;

    public LinearLayout layoutFabBox;
    public LinearLayout layoutFabBoxLabel;

    /**
     * This is set when the "boxbusiness" flow starts and cleared when the plain "box" flow starts.
     * It picks the business service URL when the Box tokens are posted in onResume.
     */
    public boolean boxBusiness;
    /**
     * While this is false, onResume treats any Dropbox token returned by Auth.getOAuth2Token() as
     * a new Dropbox account and re-launches the dashboard. connectDropbox clears it; onResume sets
     * it back to true once the token is posted, and so does the relaunch intent for the new
     * instance, so neither posts the token again.
     */
    public boolean dropboxAuthSuccessBusiness;

    /**
     * Non-null from connectBox until onResume finds both Box tokens, and then reset to null so the
     * tokens are posted once.
     */
    public BoxSession boxSession;

    /**
     * The listener of the account list request; the "all" shortcut listeners it creates reach the
     * dashboard through it.
     */
    public abstract class AccountSection implements Response.Listener<JSONObject> {
        /**
         * Inside an anonymous AccountSection, "this" is the listener and not the activity, so the
         * shortcut listeners built in loadAccounts get the activity through this field.
         */
        public final DashboardActivityBusiness business = DashboardActivityBusiness.this;
    }

    @Override
    public void rememberActivity() {
        // Points the inherited activity field at this subclass instance; Toasts, intents and the
        // SDK sign-in calls below use it as their Context.
        activity = this;
    }

    @Override
    public void refreshDashboard() {
        // Sets the base-class Dropbox flag; the business flag is then read from the launch intent.
        dropboxAuthSuccess = true;
        // Defaults to true, so a normal launch never posts a Dropbox token; only connectDropbox,
        // by clearing the field on this instance, arms the post in onResume.
        dropboxAuthSuccessBusiness = getIntent().getBooleanExtra("dropboxAuthSuccessBusiness", true);
        loadDashboardMessage();

        // Only platinum users get the business sign-in buttons, the Box add button and the "all
        // Box" shortcut; other roles keep every one of these views in their layout state.
        if (role == PlanTier.PLATINUM) {
            businessIcons = (LinearLayout) findViewById(R.id.businessIcons);
            businessIcons.setVisibility(View.VISIBLE);

            // Both fields are needed later by showBusinessIcons, which reads them without checking
            // for null.
            layoutFabBox = (LinearLayout) findViewById(R.id.layoutFabBox);
            layoutFabBoxLabel = (LinearLayout) findViewById(R.id.layoutFabBoxLabel);
            ((FloatingActionButton)layoutFabBox.getChildAt(0)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideAddAccountForm();
                    startAddAccount("box");
                }

            });

            // Shows the "all Box" shortcut; loadAccounts later sets its alpha and click listener
            // from the Box account count.
            findViewById(R.id.allBox).setVisibility(View.VISIBLE);

            LinearLayout layoutFabGSuiteDrive = (LinearLayout) findViewById(R.id.layoutFabGDriveBusiness);
            LinearLayout layoutFabOneDrive = (LinearLayout) findViewById(R.id.layoutFabOneDriveBusiness);
            LinearLayout layoutFabDropbox = (LinearLayout) findViewById(R.id.layoutFabDropboxBusiness);
            // This local variable hides the field of the same name: from here to the end of the
            // block, layoutFabBox means the business Box layout, not the plain Box one assigned
            // above.
            LinearLayout layoutFabBox = (LinearLayout) findViewById(R.id.layoutFabBoxBusiness);

            FloatingActionButton fabGSuiteDrive = (FloatingActionButton) layoutFabGSuiteDrive.getChildAt(0);
            FloatingActionButton fabOneDrive = (FloatingActionButton) layoutFabOneDrive.getChildAt(0);
            FloatingActionButton fabDropbox = (FloatingActionButton) layoutFabDropbox.getChildAt(0);
            FloatingActionButton fabBox = (FloatingActionButton) layoutFabBox.getChildAt(0);

            fabGSuiteDrive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideAddAccountForm();
                    startAddAccount("gsuite");
                }

            });

            fabOneDrive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideAddAccountForm();
                    startAddAccount("onedrivebusiness");
                }

            });

            fabDropbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideAddAccountForm();
                    startAddAccount("dropboxbusiness");
                }

            });

            // The business Box button starts the "boxbusiness" flow, which sets boxBusiness so
            // that onResume posts to the business Box URL; the plain Box button above clears it.
            fabBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideAddAccountForm();
                    startAddAccount("boxbusiness");
                }

            });

        }
    }

    @Override
    public Class fileManagerClass() {
        // Returns the business file manager and main screens and the business login pages in place
        // of the shared ones.
        return FileManagerActivityBusiness.class;
    }

    @Override
    public Class mainClass() {
        return MainActivityBusiness.class;
    }

    @Override
    public PagerAdapter loginPagerAdapter() {
        return new BusinessLoginPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9003 matches the startActivityForResult call in the "onedrivebusiness" case of
        // startAddAccount; 9004 matches "dropboxbusiness".
        if (requestCode == 9003) {
            if (resultCode == RESULT_OK) {
                final Uri uri = data.getData();
                String authCode = null;

                Log.v("onedrivebusiness", "got auth code");

                // The returned URI must contain a '?' or the [1] index throws. For example,
                // "cb?state=x&code=abc" splits into ["state=x", "code=abc"].
                String[] parts = uri.toString().split("\\?")[1].split("&");

                for (String p : parts) {
                    // Takes the first parameter that starts with "code" and keeps the text after
                    // its first '='; in the example above, authCode becomes "abc".
                    if (p.startsWith("code")) {
                        authCode = p.split("=")[1];
                        break;
                    }
                }

                // If no code parameter is found, nothing is sent and only a generic error toast is
                // shown.
                if (authCode != null) {
                    String url = getString(R.string.onedrive_business_service_url);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("username", username);
                        params.put("accountName", accountName);
                        params.put("authCode", authCode);
                        params.put("reauthenticate", reauthenticate);
                    } catch (JSONException e) {
                        Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                    }

                    showProgress();

                    Request request = new AddOneDriveBusinessRequest(this, Request.Method.POST, url, params, new OneDriveResponseListener(this), new AddOneDriveBusinessErrorListener(this));
                    // The timeout is 60 s with one retry. The default backoff multiplier is 1, so
                    // Volley grows the timeout by 60000 × 1, and the retry waits up to 120 s. The
                    // same policy is used for every request in this class.
                    request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(request);
                } else {
                    Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }

            }
        }  else if (requestCode == 9004) {
            // Same parsing as the 9003 branch, but the Dropbox business POST sends no username,
            // only authCode, accountName and reauthenticate.
            if (resultCode == RESULT_OK) {
                final Uri uri = data.getData();
                String authCode = null;

                Log.v("dropboxbusiness", "got auth code");

                String[] parts = uri.toString().split("\\?")[1].split("&");

                for (String p : parts) {
                    if (p.startsWith("code")) {
                        authCode = p.split("=")[1];
                        break;
                    }
                }

                if (authCode != null) {

                    String url = getString(R.string.dropbox_business_service_url);

                    JSONObject params = new JSONObject();
                    try {
                        params.put("authCode", authCode);
                        params.put("accountName", accountName);
                        params.put("reauthenticate", reauthenticate);
                    } catch (JSONException e) {
                        Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                    }

                    showProgress();

                    Request request = new AddDropboxBusinessRequest(this, Request.Method.POST, url, params, new DropboxResponseListener(this), new AddDropboxBusinessErrorListener(this));
                    request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(request);
                } else {
                    Toast.makeText(activity, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                }

            }
            else if (resultCode == 9005) {
                // A result code of 9005 from the Dropbox business web view makes this screen fall
                // back to the personal Dropbox SDK flow.
                connectDropbox();
            }
        }
    }

    /**
     * Maps a drive name to its sign-in flow. Null does nothing; other names ("unix") go to the
     * base class. The business OneDrive and Dropbox flows open a web view and come back through
     * onActivityResult. The others go to the base class or to connectBox.
     */
    @Override
    public void startAddAccount(String drive) {
        // A null drive name returns without starting any flow and without calling the base class.
        if (drive == null) {
            return;
        }
        switch (drive) {
            case "dropbox":
                connectDropbox();
                break;
            case "dropboxbusiness":
                // The client id is stored Base64-encoded in resources, decoded here, and put into
                // the request URL template with String.format before the web view opens it.
                String key2 = new String(Base64.decode(getString(R.string.dropbox_business_client_id).getBytes(), Base64.DEFAULT));
                Intent intent2 = new Intent(activity, DashboardWebView.class);
                intent2.putExtra("url", String.format(getString(R.string.dropbox_business_request), key2));
                // The result comes back to onActivityResult under the same request code.
                startActivityForResult(intent2, 9004);
                break;
            case "onedrive":
                startOneDriveAuth();
                break;
            case "onedrivebusiness":
                String key = new String(Base64.decode(getString(R.string.onedrive_business_client_id).getBytes(), Base64.DEFAULT));
                Intent intent = new Intent(activity, DashboardWebView.class);
                intent.putExtra("url", String.format(getString(R.string.onedrive_business_request), key));
                startActivityForResult(intent, 9003);
                break;
            case "gdrive":
                // Clears the flag so a G Suite choice made earlier does not carry over into a
                // personal Google Drive sign-in.
                isGSuite = false;
                startGoogleDriveSignIn();
                break;
            case "gsuite":
                // The flag must be set before sign-in starts so the base Google Drive flow can see
                // it.
                isGSuite = true;
                startGoogleDriveSignIn();
                break;
            case "box":
                // boxBusiness has to be set before connectBox, because onResume reads it later to
                // pick the service URL.
                boxBusiness = false;
                connectBox();
                break;
            case "boxbusiness":
                boxBusiness = true;
                connectBox();
                break;
            default:
                // Any name not handled above, such as "unix", goes to the base implementation
                // unchanged.
                super.startAddAccount(drive);
                break;
        }
    }


    @Override
    public void showBusinessIcons() {
        // Relies on the fields assigned in the platinum branch of refreshDashboard; if that branch
        // has not run, these fields are null.
        super.showBusinessIcons();
        layoutFabBox.setVisibility(View.VISIBLE);
        layoutFabBoxLabel.setVisibility(View.VISIBLE);
        businessIcons.setVisibility(View.VISIBLE);
    }


    @Override
    public void hideAddDriveForm() {
        super.hideAddDriveForm();
    }

    /**
     * Two sign-in flows end when the user comes back to this activity, so both are finished here.
     * The Dropbox token from Auth.getOAuth2Token() is posted only while dropboxAuthSuccessBusiness
     * is false. The flag is then set true here and the activity restarts itself with it set true,
     * so the post happens once.
     * Box tokens are posted once both the access and refresh tokens are present.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Whatever token the Dropbox SDK currently holds is read on each resume, so the flag check
        // on the next line is what stops it from being posted again.
        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null && !dropboxAuthSuccessBusiness) {
            JSONObject params = new JSONObject();
            try {
                params.put("username", username);
                params.put("accessToken", accessToken);
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
            }
            // The params carry username and accessToken only; addDropboxAccount is the base-class
            // method that sends them.
            addDropboxAccount(params);
            dropboxAuthSuccessBusiness = true;
            // Starts a new instance of the same class with both Dropbox flags set true, so
            // refreshDashboard in that instance loads dropboxAuthSuccessBusiness as true and does
            // not post the token again.
            Intent intent = new Intent(activity, activity.getClass());
            intent.putExtra("dropboxAuthSuccess", true);
            intent.putExtra("dropboxAuthSuccessBusiness", true);
            intent.putExtra("username", username);
            // role must be non-null at this point, because its toString is called.
            intent.putExtra("role", role.toString());
            startActivity(intent);
        }

        // Box tokens are checked only while a session from connectBox is still pending.
        if (boxSession  != null) {
            BoxAuthentication.BoxAuthenticationInfo info = boxSession.getAuthInfo();
            if (info != null) {
                String accessToken2 = info.accessToken();
                String refreshToken2 = info.refreshToken();
                if (accessToken2 != null && refreshToken2 != null) {
                    // The session is reset to null before the request is built, so a later resume
                    // cannot post the same tokens a second time, even if this request fails.
                    boxSession = null;
                    String url;
                    // Picks the URL from the flag set in startAddAccount: "boxbusiness" uses the
                    // business Box service, and "box" uses the standard one.
                    if (boxBusiness) {
                        url = getString(R.string.box_business_service_url);
                    } else {
                        url = getString(R.string.box_service_url);
                    }

                    JSONObject params = new JSONObject();
                    try {
                        params.put("accessToken", accessToken2);
                        params.put("refreshToken", refreshToken2);
                        params.put("accountName", accountName);
                        params.put("reauthenticate", reauthenticate);
                    } catch (JSONException e) {
                        Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                    }

                    showProgress();

                    Request request = new AddBoxRequest(this, Request.Method.POST, url, params, new BoxResponseListener(this), new AddBoxErrorListener(this));
                    request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(request);
                }
            }
        }
    }

    /**
     * Arms onResume to accept the next Dropbox SDK token, then starts the SDK sign-in with the
     * Dropbox client id decoded from resources.
     */
    public void connectDropbox() {
        dropboxAuthSuccessBusiness = false;

        String key = new String(Base64.decode(getString(R.string.dropbox_pro_client_id).getBytes(), Base64.DEFAULT));
        Auth.startOAuth2Authentication(activity, key);
    }

    /**
     * Creates a new Box session and starts its sign-in. onResume posts the session's tokens once
     * it has them.
     */
    public final void connectBox() {
        // The client id and secret are stored Base64-encoded in resources; the redirect URL is
        // used as stored.
        String clientId = new String(Base64.decode(getString(R.string.box_client_id).getBytes(), Base64.DEFAULT));
        String clientSecret = new String(Base64.decode(getString(R.string.box_client_secret).getBytes(), Base64.DEFAULT));
        String redirectUrl = getString(R.string.box_redirect_url);

        boxSession = new BoxSession(activity, null, clientId, clientSecret, redirectUrl);
        boxSession.setSessionAuthListener(new BoxAuthentication.AuthListener() {
            @Override
            public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo, Exception e) {
                // On failure the failure is only logged, and boxSession stays set without tokens,
                // so onResume posts nothing until a later sign-in gives both tokens.
                Log.v("BoxAuth", "Authentication unsuccessful");
            }

            @Override
            public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {

            }

            @Override
            public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {

            }
        });

        // Start the Box login, or bring a pending login screen back to the front
        boxSession.authenticate(activity);
    }

    @Override
    public void loadAccounts() {

        try {
            // The calling thread waits 2000 ms before the request is built; if the wait is
            // interrupted, the exception is logged and loading goes on.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Log.v("DashboardActivityBiz", e.getMessage());
        }

        String url = getString(R.string.dashboard_service_url);

        JSONObject params = new JSONObject();
        try {
            // Asks the dashboard service for every account of the current username in a single
            // POST.
            params.put("action", "getAllAccounts");
            params.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivityBiz", e.getMessage());
        }

        showProgress();

        // The listener is an AccountSection, so the "this" passed to the shortcut click listeners
        // below is that listener, which carries the activity in its business field.
        Request request = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params, new AccountSection() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject resp = (JSONObject) response;
                    // A false "success" leaves the current list and shortcuts as they are; only a
                    // "Session Expired" error triggers autoLogin.
                    if (resp.getBoolean("success")) {
                        int numOneDriveAccounts = 0;
                        int numDropboxAccounts = 0;
                        int numGoogleDriveAccounts = 0;
                        int numBoxAccounts = 0;
                        int numS3DriveAccounts = 0;
                        int numAccounts = 0;

                        // The shared accounts list is cleared and rebuilt from the response, and a
                        // new adapter is attached at the end.
                        accounts.clear();
                        JSONArray data = resp.getJSONArray("data");
                        String provider;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jData = (JSONObject) data.get(i);
                            // Entries of type "query" are skipped entirely. Every other entry
                            // becomes an AccountItem with the email as its name.
                            if (!jData.getString("type").equals("query")) {
                                AccountItem account = new AccountItem();
                                account.accountName = jData.getString("email");
                                provider = jData.getString("provider");
                                account.provider = provider;
                                // Expired accounts are listed and marked for re-auth, but they are
                                // not counted, so they never turn on a shortcut. Entries of any
                                // other type are listed without needsReauth being set here.
                                if (jData.getString("type").equals("expiredAccount")) {
                                    account.needsReauth = true;
                                } else if (jData.getString("type").equals("account")) {
                                    account.needsReauth = false;
                                    // Personal and business variants of a provider share one
                                    // counter. A provider not named in the switch still adds to
                                    // numAccounts, the total behind the "all drives" shortcut.
                                    switch (provider) {
                                        case "gdrive":
                                        case "gsuite":
                                            numGoogleDriveAccounts++;
                                            break;
                                        case "dropbox":
                                        case "dropboxbusiness":
                                            numDropboxAccounts++;
                                            break;
                                        case "onedrive":
                                        case "onedrivebusiness":
                                            numOneDriveAccounts++;
                                            break;
                                        case "box":
                                        case "boxbusiness":
                                            numBoxAccounts++;
                                            break;
                                        case "s3drive":
                                            numS3DriveAccounts++;
                                            break;
                                    }
                                    numAccounts++;
                                }
                                accounts.add(account);
                            }
                        }

                        // Each shortcut needs more than one live account. For example, one gdrive
                        // and one gsuite account give a count of 2, so alpha is 1.0 and the
                        // shortcut gets a listener. A single account gives alpha 0.5 and a null
                        // listener, which removes the click handler.
                        if (numGoogleDriveAccounts > 1) {
                            findViewById(R.id.allGdrive).setAlpha(1.0f);
                            findViewById(R.id.allGdrive).setOnClickListener(new GoogleDriveOpenClickListener(this));
                        } else {
                            findViewById(R.id.allGdrive).setAlpha(0.5f);
                            findViewById(R.id.allGdrive).setOnClickListener(null);
                        }
                        if (numOneDriveAccounts > 1) {
                            findViewById(R.id.allOnedrive).setAlpha(1.0f);
                            findViewById(R.id.allOnedrive).setOnClickListener(new OneDriveOpenClickListener(this));
                        } else {
                            findViewById(R.id.allOnedrive).setAlpha(0.5f);
                            findViewById(R.id.allOnedrive).setOnClickListener(null);
                        }
                        if (numDropboxAccounts > 1) {
                            findViewById(R.id.allDropbox).setAlpha(1.0f);
                            findViewById(R.id.allDropbox).setOnClickListener(new DropboxOpenClickListener(this));
                        } else {
                            findViewById(R.id.allDropbox).setAlpha(0.5f);
                            findViewById(R.id.allDropbox).setOnClickListener(null);
                        }
                        if (numBoxAccounts > 1) {
                            findViewById(R.id.allBox).setAlpha(1.0f);
                            findViewById(R.id.allBox).setOnClickListener(new BoxOpenClickListener(this));
                        } else {
                            findViewById(R.id.allBox).setAlpha(0.5f);
                            findViewById(R.id.allBox).setOnClickListener(null);
                        }
                        if (numS3DriveAccounts > 1) {
                            findViewById(R.id.allS3drive).setAlpha(1.0f);
                            findViewById(R.id.allS3drive).setOnClickListener(new S3OpenClickListener(this));
                        } else {
                            findViewById(R.id.allS3drive).setAlpha(0.5f);
                            findViewById(R.id.allS3drive).setOnClickListener(null);
                        }
                        // numAccounts counts every live account of any provider. So one Box
                        // account plus one OneDrive account turns on "all drives" even though each
                        // per-provider shortcut stays dimmed.
                        if (numAccounts > 1) {
                            findViewById(R.id.allDrives).setAlpha(1.0f);
                            findViewById(R.id.allDrives).setOnClickListener(new AllDrivesOpenClickListener(this));
                        } else {
                            findViewById(R.id.allDrives).setAlpha(0.5f);
                            findViewById(R.id.allDrives).setOnClickListener(null);
                        }
                        ListView accountsListView = (ListView) activity.findViewById(R.id.accountsListView);
                        // Passes the role as a string, so role must be non-null when a successful
                        // response arrives.
                        accountsAdapter = new AccountAdapter(activity, accounts, username, role.toString());
                        accountsListView.setAdapter(accountsAdapter);
                    } else {
                        if (resp.getString("error").equals("Session Expired")) {
                            autoLogin();
                        }
                    }
                } catch (JSONException e) {
                    Log.v("DashboardActivityBiz", e.getMessage());
                } catch (Throwable t) {
                    Toast.makeText(activity, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    t.printStackTrace(printWriter);
                    reportCrash("populateAccountsList", writer.toString());
                } finally {
                    // The progress indicator is hidden on every path, including the failure paths
                    // above.
                    hideProgress();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // When a connection error happens while the device reports network access, the app
                // retries through autoLogin; with no network it only shows a toast. Other Volley
                // errors show a fetch error.
                if (error instanceof NoConnectionError) {
                    if (isNetworkAvailable()) {
                        autoLogin();
                    } else {
                        Toast.makeText(activity, getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }
            }

        });
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu_business, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This check stands apart from the else-if chain below, so choosing the settings item also
        // runs that chain, where no branch matches.
        if (item.getItemId() == R.id.updateSettingsMenuItem) {
            findViewById(R.id.accountSummary).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateSettings).setVisibility(View.VISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
        }

        // Each panel item shows one of the three panels (summary, settings, preferences) and hides
        // the other two.
        if (item.getItemId() == R.id.updatePreferencesMenuItem) {
            findViewById(R.id.accountSummary).setVisibility(View.INVISIBLE);
            findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
        } else if (item.getItemId() == R.id.accountSummaryMenuItem) {
            findViewById(R.id.accountSummary).setVisibility(View.VISIBLE);
            findViewById(R.id.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(R.id.updatePreferences).setVisibility(View.INVISIBLE);
        } else if (item.getItemId() == R.id.logout) {
            logout();
        } else if (item.getItemId() == R.id.feedback) {
            Intent intent = new Intent(this, MainWebview.class);
            intent.putExtra("url", getString(R.string.feedback));
            startActivity(intent);
        } else if (item.getItemId() == R.id.support) {
            Intent intent = new Intent(activity, SupportActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("role", role.toString());
            startActivity(intent);
        } else if (item.getItemId() == R.id.openWebsite) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloudfiles.example"));
            startActivity(i);
        } else if (item.getItemId() == R.id.usageSummary) {
            Intent intent = new Intent(activity, UsageDashboardActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("role", role.toString());
            startActivity(intent);
        } else if (item.getItemId() == R.id.upgradeStorage) {
            // The billing client is created on the presenter's activity with the presenter as
            // listener and connected right away.
            SubscriptionPresenter iap = new SubscriptionPresenter(this, username, role.toString());
            // Volley is not involved here: the Play Billing client is built with pending purchases
            // turned on and starts its connection right away, and the presenter receives both
            // purchase updates and the connection state.
            iap.billingClient = BillingClient.newBuilder(iap.activity).setListener(iap).enablePendingPurchases().build();
            iap.billingClient.startConnection(iap);
        }

        // Every item, known or not, is reported as handled, and the superclass is never called.
        return true;
    }
}
