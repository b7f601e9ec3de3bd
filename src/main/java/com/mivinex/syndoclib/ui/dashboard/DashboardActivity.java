/*
 * Runs the signed-in dashboard: it lists the user's drive accounts, adds new ones through each
 * provider's sign-in flow, and shows and saves the user's profile settings and file preferences.
 * Almost every action posts a JSON body carrying the username to a server URL taken from string
 * resources, through one shared Volley queue; it shows the progress overlay first and hides it
 * again in the response or error callback. The accounts list is the shared state: loadAccounts
 * rebuilds it from the server, the add flows append to it, and the sort, rename and reactivate
 * methods change it in place. onCreate must read the intent extras and create the queue before any
 * request is sent. It must also lay out the views and call rememberActivity before any callback
 * touches views or the activity field. An expired session sends control to autoLogin, which either
 * relaunches the dashboard or swaps in the login pager.
 */
package com.mivinex.syndoclib.ui.dashboard;

import app.dashboard.adapter.AccountItem;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.resources.ArrayResources;
import app.resources.AppStyles;
import app.resources.DrawableResources;
import app.resources.LayoutRes;
import app.resources.MenuResources;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.AccountAdapter;
import app.dashboard.adapter.PlanTier;
import app.dashboard.actions.AllGdriveClickListener;
import app.dashboard.actions.AccountDialogClickListener;
import app.dashboard.actions.AddGDriveResponseListener;
import app.dashboard.actions.AddOneDriveResponseListener;
import app.dashboard.actions.AddS3DriveClickListener;
import app.dashboard.actions.AddUnixResponseListener;
import app.dashboard.actions.AddGDriveRequest;
import app.dashboard.actions.CancelDialogClickListener;
import app.dashboard.actions.DashboardJsonRequest;
import app.dashboard.actions.AllS3driveClickListener;
import app.dashboard.actions.DismissDialogClickListener;
import app.dashboard.actions.AddGDriveErrorListener;
import app.dashboard.actions.GenericErrorListener;
import app.dashboard.actions.OpenAllDrivesClickListener;
import app.dashboard.actions.RemoveAccountErrorListener;
import app.dashboard.actions.RemoveAccountResponseListener;
import app.dashboard.actions.AllDropboxClickListener;
import app.dashboard.actions.ResetErrorListener;
import app.dashboard.actions.SdkHeaderJsonRequest;
import app.dashboard.actions.AllOnedriveClickListener;
import app.dashboard.actions.UpdatePreferencesErrorListener;
import app.dashboard.actions.UpdatePreferencesResponseListener;
import app.dashboard.actions.UpdateSettingsErrorListener;
import app.dashboard.actions.UpdateSettingsResponseListener;
import app.locale.LocaleActivity;
import app.pager.LoginPagerAdapter;

import com.dropbox.core.android.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.syndoclib.ui.main.MainWebview;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends LocaleActivity {

    /**
     * Created once in onCreate from this activity, before the first request is built; the request
     * methods below add to it, and onStop asks it to cancel requests tagged with the activity.
     */
    public RequestQueue requestQueue;
    /**
     * The floating button that opens and closes the row of provider icons; show and hide swap its
     * image between the remove and add icons, so the icon always matches isAddDriveVisible.
     */
    public FloatingActionButton addDriveFab;


    /**
     * Backing list for the accounts list view. loadAccounts clears and refills it, the Dropbox and
     * S3 add flows append to it, renameAccount and markAccountActive edit entries in place, and
     * the sort methods reorder it. It is final, so the list the adapter was given stays the same
     * object.
     */
    public final ArrayList<AccountItem> accounts = new ArrayList<>();
    /**
     * True while the provider icons are shown; the add-drive button's click reads it to decide
     * whether to hide or show them.
     */
    public boolean isAddDriveVisible;
    /**
     * Taken from the "username" intent extra in onCreate and sent in the body of nearly every
     * request; autoLogin relaunches with the stored username in the same extra.
     */
    public String username;

    /**
     * Set to this by rememberActivity and used as the Context in callbacks, dialogs, toasts and
     * reportCrash. Anything that runs before rememberActivity in onCreate must not rely on it.
     */
    public Activity activity;
    /**
     * Account name sent together with a Google or onedrive auth code in handleSignInResult and in
     * the 9002 branch of onActivityResult; this class only reads it.
     */
    public String accountName;
    /**
     * Sent with the Google and onedrive auth codes so the server can tell a new account from a
     * renewed one; this class only reads it.
     */
    public boolean reauthenticate = false;
    /**
     * Plan tier parsed from the "role" extra by PlanTier.fromString. Its toString is handed to
     * AccountAdapter and put back into the relaunch intent in onResume.
     */
    public PlanTier role;
    public Pattern emailPattern;

    /**
     * Built in the success branch of loadAccounts. The four sort methods do nothing while it is
     * still null, so sorting before the first account list arrives is ignored.
     */
    public AccountAdapter accountsAdapter;

    /**
     * Starts from the "dropboxAuthSuccess" extra, defaulting to true. startAddAccount sets it to
     * false when Dropbox auth begins, and onResume sends a returned token only while it is false,
     * then sets it back to true so the token is posted once.
     */
    public boolean dropboxAuthSuccess;
    /**
     * Armed by the first Back press in onKeyDown; the second press counts as an exit only while
     * this is set and within 2000 ms.
     */
    public boolean exitPending;
    /**
     * Time in milliseconds of the Back press that armed exitPending.
     */
    public long lastBackPressTime;
    /**
     * Looked up after setContentView in onCreate. Before that it is null, which is why
     * showProgress and hideProgress check it: the showProgress inside loadUserPreferences runs
     * before the layout exists and does nothing.
     */
    public FrameLayout progressBarHolder;

    /**
     * True while the S3 form is inflated in the add-account container; the S3 button toggles it
     * and hideAddAccountForm clears it.
     */
    public boolean isS3FormVisible;

    /**
     * Passed to handleSignInResult when the 9001 result arrives, to pick the gsuite URL over the
     * gdrive URL.
     */
    public boolean isGSuite;

    public boolean isEditingAccountName;

    /**
     * The listener of the account list request; the "all drives" shortcut listeners it creates
     * reach the dashboard through it.
     */
    public abstract class AccountListListener implements Response.Listener<JSONObject> {
        /**
         * Captured when the anonymous subclass is created inside loadAccounts, so it is the
         * dashboard that sent the request, even though this inside onResponse is the listener.
         */
        public final DashboardActivity activity = DashboardActivity.this;
    }

    /**
     * Asks the server to remove one account. It posts action "removeAccount" with the username and
     * account name to the dashboard URL, and it takes the activity as a parameter because it is
     * static. The response listener is given the same name and username, so it can act on the
     * matching entry once the server answers.
     */
    public static void removeAccount(DashboardActivity dashboardActivity, final String username, final String accountName) {
        final String url = dashboardActivity.getString(StringResources.dashboard_service_url);

        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "removeAccount");
            jo.put("username", username);
            jo.put("accountName", accountName);

        } catch (JSONException e) {
            Log.v("DashboardActivity",e.getMessage());
        }
        // Shown before the request is queued; hiding it again is left to the two listeners.
        dashboardActivity.showProgress();

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, jo,
                new RemoveAccountResponseListener(dashboardActivity,accountName, username),
                new RemoveAccountErrorListener(dashboardActivity));
        // DefaultRetryPolicy(60000, 1, 1) gives a 60 000 ms first timeout and one retry. Volley
        // grows the timeout by the timeout times the multiplier, so the retry waits 60 000 + 60
        // 000 × 1 = 120 000 ms. Every request in this class uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        dashboardActivity.requestQueue.add(request);

    }

    /**
     * Shows a dialog saying the feature needs the upgraded app. It uses the activity field as its
     * Context, so rememberActivity must already have run.
     */
    public static void showUpgradeDialog(DashboardActivity dashboardActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity.activity, AppStyles.CustomAlertDialogLight);
        builder.setTitle(StringResources.upgrade_app);
        builder.setMessage(StringResources.feature_in_mivinex_pro);
        // Not cancelable, so neither Back nor an outside tap closes it; only the OK button,
        // through DismissDialogClickListener, does.
        builder.setCancelable(false);

        builder.setPositiveButton(StringResources.ok, new DismissDialogClickListener(dashboardActivity));

        AlertDialog dialog = builder.create();
        // The dialog's views exist only after show(). The message lookups below must follow it, or
        // findViewById returns null and the cast call throws. LinkMovementMethod then makes links
        // in the message tappable.
        dialog.show();
        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Renames the first entry whose name equals oldAccountName and stops there, so with duplicate
     * names only the earlier one changes. No match leaves the list untouched, and the list view is
     * not notified here.
     */
    public static void renameAccount(DashboardActivity dashboardActivity, String oldAccountName, String newAccountName) {
        for(AccountItem account: dashboardActivity.accounts) {
            if(account.accountName.equals(oldAccountName)) {
                account.accountName = newAccountName;
                break;
            }
        }
    }

    /**
     * Sends the body prepared in onResume (username and Dropbox access token) to the Dropbox
     * service. On success it appends a "dropbox" entry named by the server's displayName.
     */
    public void addDropboxAccount(JSONObject jo) {
        showProgress();
        String url = getString(StringResources.dropbox_service_url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject json = null;

                            boolean success = false;
                            String displayName = null;
                            try {
                                // The server nests its answer under "result"; "success" comes back
                                // as a string, and Boolean.parseBoolean is true only for "true" in
                                // any letter case, so "1" or "yes" count as failure.
                                json = (JSONObject) response.get("result");
                                success = Boolean.parseBoolean(json.getString("success"));
                                displayName = json.getString("displayName");
                            } catch (JSONException e) {
                                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                                // A missing or ill-typed "result", "success" or "displayName" is
                                // treated as a failed add: nothing is appended and only a log line
                                // records it.
                                success = false;
                            }

                            if (success) {
                                AccountItem account = new AccountItem();
                                account.accountName = displayName;
                                account.provider = "dropbox";
                                account.needsReauth = false;

                                // The new entry is appended in memory; the list view sees it only
                                // through the adapter notification below.
                                accounts.add(account);
                                ListView lv2 = activity.findViewById(ViewIds.accountsListView);
                                // The adapter is null until the first account list has arrived; in
                                // that case only the backing list changes here.
                                ArrayAdapter adapter = (ArrayAdapter) lv2.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // Clears the inflated add form and the S3 flag once the account
                                // has been added.
                                hideAddAccountForm();
                            } else {
                                Log.v("DashboardActivity", "Add dropbox account unsuccessful, json is " + json);
                            }
                        } catch (Throwable t) {
                            // Any unexpected error in this handler, such as a failed view lookup,
                            // is shown to the user and sent to reportCrash with its stack trace;
                            // the finally block still hides the overlay.
                            Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            t.printStackTrace(pw);
                            reportCrash("addDropboxAccount", sw.toString());
                        } finally {
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v("DashboardActivity", "Error occurred");
                        // On a transport error the WebView cookies are cleared before the overlay
                        // is hidden.
                        clearCookies();

                        hideProgress();
                    }
                }) {
            // Replaces the request headers with the single X-Requested-With header, which marks
            // the call as coming from the Android app.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("X-Requested-With", "android-sdk");
                return params;
            }
        };
        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches the user's stored preferences at start-up and applies them without touching any
     * view. onCreate calls it before setContentView, and its callback only sets the night mode and
     * writes SharedPreferences.
     */
    public void loadUserPreferences() {
        String url = getString(StringResources.update_preferences_url);

        // create a JSONObject to store all the query parameters
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "getDetails");
            jo.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity",e.getMessage());
        }


        showProgress();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject json = null;

                    boolean success = false;
                    // Defaults used for any key the server leaves out; with a successful reply
                    // that carries only "dark_theme", the other five values are saved as these
                    // defaults.
                    String dateFormat = "MM-dd-yyyy hh:mm:ss";
                    String compressExtension = ".zip";
                    String encryptExtension = ".enc";
                    String overwriteFile = "true";

                    String darkTheme = "false";
                    String sharedDrives = "false";

                    try {
                        json = (JSONObject) response.get("result");
                        // "success" is read first, so if "result" or "success" is missing nothing
                        // is applied or saved. A failure on a later key keeps the values read so
                        // far.
                        success = Boolean.parseBoolean(json.getString("success"));

                        if (json.has("date_format")) {
                            dateFormat = json.getString("date_format");
                        }
                        if (json.has("compress_extension")) {
                            compressExtension = json.getString("compress_extension");
                        }
                        if (json.has("encrypt_extension")) {
                            encryptExtension = json.getString("encrypt_extension");
                        }
                        if (json.has("overwrite_file")) {
                            overwriteFile = json.getString("overwrite_file");
                        }
                        if (json.has("dark_theme")) {
                            darkTheme = json.getString("dark_theme");
                        }
                        if (json.has("shared_drives")) {
                            sharedDrives = json.getString("shared_drives");
                        }

                    } catch (JSONException e) {
                        Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                    }

                    // Only a successful reply changes anything; a failed one keeps the current
                    // night mode and stored preferences.
                    if (success) {
                        // Only the exact lower-case string "true" turns night mode on; "True", "1"
                        // or anything else selects day mode.
                        if ("true".equals(darkTheme)) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        } else {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        }

                        // Saves the six values under the same keys showPreferencesForm writes, so
                        // other screens can read them without a request. apply() writes in the
                        // background.
                        SharedPreferences userPref = getSharedPreferences(getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
                        userPref.edit().putString("date_format", dateFormat)
                                .putString("compress_extension", compressExtension)
                                .putString("encrypt_extension", encryptExtension)
                                .putString("overwrite_file", overwriteFile)
                                .putString("dark_theme", darkTheme)
                                .putString("shared_drives", sharedDrives)
                                .apply();
                    }
                } catch (Throwable t) {

                    Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                    reportCrash("populatePreferences", sw.toString());
                } finally {
                    hideProgress();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures only show a toast; the stored preferences stay as they were.
                Toast.makeText(activity, getString(StringResources.update_preferences_error_message), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        });
        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Logs in again with the credentials saved in the login preferences and, on success, restarts
     * this dashboard with a fresh username and role. Missing credentials, a failed login, a
     * malformed reply or a transport error all end in showLogin.
     */
    public void autoLogin() {
        SharedPreferences loginPref = getSharedPreferences(getString(StringResources.login_pref_name), Context.MODE_PRIVATE);

        // This local username shadows the field, so the stored login name, not the intent extra,
        // is sent and passed on.
        final String username = loginPref.getString("username", null);
        final String password = loginPref.getString("password", null);
        // Both values must be present; either one missing goes straight to the login pager with no
        // request.
        if (username != null && password != null) {
            String url = getString(StringResources.login_service_url);

            // create a JSONObject to store all the query parameters
            JSONObject jo = new JSONObject();
            try {
                jo.put("username", username);
                jo.put("password", password);
            } catch (JSONException e) {
                showLogin();
            }


            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            String roleName = getString(StringResources.default_role);

                            try {
                                JSONObject json = (JSONObject) response.get("result");
                                boolean success = Boolean.parseBoolean(json.getString("success"));
                                roleName = json.getString("role");

                                if (success) {
                                    // Uses the runtime class, so a subclass of this dashboard
                                    // relaunches itself rather than the base class.
                                    Intent i = new Intent(activity, activity.getClass());
                                    i.putExtra("username", username);
                                    i.putExtra("role", roleName);
                                    startActivity(i);

                                } else {
                                    // A failed login, including one with a wrong stored password,
                                    // shows the login pager in this activity rather than
                                    // relaunching.
                                    showLogin();
                                }
                            } catch (JSONException e) {
                                showLogin();
                            } catch (Throwable t) {
                                Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                t.printStackTrace(pw);
                                reportCrash("handleSessionExpiry", sw.toString());
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any transport error shows the login pager.
                            showLogin();
                        }
                    });
            //setting timeout
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

            // Adding request to request queue
            requestQueue.add(jsObjRequest);
        } else {
            // Reached when no credentials were saved, for example after logout cleared the login
            // preferences.
            showLogin();
        }
    }


    /**
     * Completes a Google sign-in started by startGoogleDriveSignIn. It takes the server auth code
     * from the signed-in account and posts it with the username, account name and reauthenticate
     * flag. The gsuite flag chooses between the gsuite and gdrive service URLs.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask, boolean gsuite) {
        try {

            // getResult throws ApiException when sign-in failed or was cancelled; that lands in
            // the catch below and shows the generic error toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // A null account sends nothing and shows no overlay, so the user sees no change.
            if(account != null) {
                String authCode = account.getServerAuthCode();

                // isGSuite from onActivityResult arrives here as gsuite; true posts to the gsuite
                // URL, false to the gdrive URL.
                String url = getString(gsuite ? StringResources.gsuite_service_url : StringResources.gdrive_service_url);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("username", username);
                    jo.put("accountName", accountName);
                    jo.put("authCode", authCode);
                    jo.put("reauthenticate", reauthenticate);
                } catch (JSONException e) {
                    Log.v("DashboardActivity","Exception occurred " + e.getMessage());
                }

                // The overlay is shown only once the request is about to go out; the add listeners
                // are left to hide it.
                showProgress();

                //create the request object
                JsonObjectRequest request = new AddGDriveRequest(this,Request.Method.POST,
                        url, jo,
                        new AddGDriveResponseListener(this), new AddGDriveErrorListener(this));

                //setting timeout
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

                requestQueue.add(request);
            }
        } catch (ApiException e) {
            Log.v(activity.getClass().getSimpleName(), e.getMessage());
            Toast.makeText(activity, getString(StringResources.generic_error), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Starts the add flow for one provider name. Null and unknown names do nothing. S3 is not
     * handled here; its button inflates a form instead.
     */
    public void startAddAccount(String accountType) {
        if(accountType != null) {
            switch (accountType) {
                case "gdrive":
                    startGoogleDriveSignIn();

                    break;
                case "onedrive":
                    startOneDriveAuth();
                    break;
                case "dropbox":
                    // Cleared before Dropbox auth starts, so that when the Dropbox screen returns,
                    // onResume sees a token with this flag false and posts it once.
                    dropboxAuthSuccess = false;
                    // The client id is kept Base64-encoded in the string resources and decoded
                    // here before it is handed to the Dropbox auth helper.
                    String encodedKey = getString(StringResources.dropbox_client_id);
                    byte[] encoded = encodedKey.getBytes();
                    String key = new String(Base64.decode(encoded, Base64.DEFAULT));
                    Auth.startOAuth2Authentication(activity, key);
                    break;
                // The unix case has no sign-in screen: it posts the username straight away, and
                // AddUnixResponseListener or ResetErrorListener takes over.
                case "unix":
                    String url = getString(StringResources.unix_service_url);


                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("username", username);
                    } catch (JSONException e) {
                        Log.v("DashboardActivity","Exception occurred " + e.getMessage());
                    }

                    showProgress();

                    JsonObjectRequest jsObjRequest = new SdkHeaderJsonRequest
                            (this, Request.Method.POST, url, jo, new AddUnixResponseListener(this), new ResetErrorListener(this));

                    //setting timeout
                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

                    // Adding request to request queue
                    requestQueue.add(jsObjRequest);
                    break;
            }
        }
    }

    /**
     * Launches the Google sign-in screen and asks for an offline server auth code with full Drive
     * scope. The result returns to onActivityResult under request code 9001.
     */
    public void startGoogleDriveSignIn() {
        String encodedKey = getString(StringResources.gdrive_client_id);
        byte[] encoded = encodedKey.getBytes();
        // The web client id is stored Base64-encoded in the resources and decoded before use.
        String key = new String(Base64.decode(encoded, Base64.DEFAULT));

        // requestServerAuthCode with true asks for a code the server can exchange for a refresh
        // token; the single scope grants full Drive access.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(key, true)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // Signs the client out first, so the picker offers a choice of account instead of reusing
        // the account signed in last time.
        mGoogleSignInClient.signOut();

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // 9001 must match the check in onActivityResult, which routes the result to
        // handleSignInResult.
        startActivityForResult(signInIntent, 9001);
        GoogleSignIn.getSignedInAccountFromIntent(signInIntent);
    }

    /**
     * Fetches all the user's accounts, rebuilds the accounts list and adapter, and turns each "all
     * drives" shortcut on or off by how many live accounts of its provider came back.
     */
    public void loadAccounts() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Log.v("DashboardActivity",e.getMessage());
        }
        String url = getString(StringResources.dashboard_service_url);

        // create a JSONObject to store all the query parameters
        JSONObject jo = new JSONObject();
        try {
            // This reply, unlike the preference and login replies, puts "success" and "data" at
            // the top level rather than under "result".
            jo.put("action", "getAllAccounts");
            jo.put("username", username);

        } catch (JSONException e) {
            Log.v("DashboardActivity",e.getMessage());
        }


        showProgress();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jo, new AccountListListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray accountsJsonArray;

                            try {
                                // getBoolean also accepts the strings "true" and "false"; a
                                // missing key throws and is only logged.
                                boolean success = response.getBoolean("success");

                                if (success) {
                                    // The list is cleared only after a successful reply, so a
                                    // failed refresh keeps the accounts shown before.
                                    accounts.clear();
                                    accountsJsonArray = response.getJSONArray("data");
                                    int gdriveCount = 0;
                                    int onedriveCount = 0;
                                    int s3driveCount = 0;
                                    int dropboxCount = 0;
                                    int allDrivesCount = 0;

                                    for (int i = 0; i < accountsJsonArray.length(); i++) {
                                        JSONObject jsonobject = (JSONObject) accountsJsonArray.get(i);
                                        // Entries of type "query" are not accounts and are skipped
                                        // entirely.
                                        if (!jsonobject.getString("type").equals("query")) {
                                            String accountType = jsonobject.getString("provider");
                                            // The "box" provider is dropped here, so it never
                                            // appears in the list or the counts.
                                            if (!accountType.equals("box")) {
                                                AccountItem account = new AccountItem();
                                                account.accountName = jsonobject.getString("email");
                                                account.provider = accountType;
                                                // An "expiredAccount" entry is listed and flagged
                                                // for re-authentication but not counted. So one live
                                                // gdrive and one expired gdrive give gdriveCount 1,
                                                // and that shortcut stays dimmed.
                                                if (jsonobject.getString("type").equals("expiredAccount")) {
                                                    account.needsReauth = true;
                                                } else if (jsonobject.getString("type").equals("account")) {
                                                    account.needsReauth = false;

                                                    // Providers outside these four, such as "unix",
                                                    // still add to allDrivesCount below but not to any
                                                    // per-provider count.
                                                    switch (accountType) {
                                                        case "gdrive":
                                                            gdriveCount++;
                                                            break;
                                                        case "onedrive":
                                                            onedriveCount++;
                                                            break;
                                                        case "s3drive":
                                                            s3driveCount++;
                                                            break;
                                                        case "dropbox":
                                                            dropboxCount++;
                                                            break;
                                                    }
                                                    // Counts every live account of any provider. For
                                                    // example, one live gdrive plus one live dropbox
                                                    // gives allDrivesCount 2, so the all-drives shortcut
                                                    // opens while both provider shortcuts stay dimmed.
                                                    allDrivesCount++;
                                                }

                                                accounts.add(account);
                                            }
                                        }
                                    }

                                    // A shortcut only makes sense for two or more accounts: at 2
                                    // or more it is fully opaque with a listener, otherwise dimmed
                                    // to 0.5 with its listener removed, so a tap does nothing.
                                    // Here this is the AccountListListener, whose activity field
                                    // leads back to the dashboard.
                                    if(gdriveCount > 1) {
                                        findViewById(ViewIds.allGdrive).setAlpha(1);
                                        findViewById(ViewIds.allGdrive).setOnClickListener(new AllGdriveClickListener(this));
                                    } else {
                                        findViewById(ViewIds.allGdrive).setAlpha(0.5f);
                                        findViewById(ViewIds.allGdrive).setOnClickListener(null);
                                    }

                                    if(onedriveCount > 1) {
                                        findViewById(ViewIds.allOnedrive).setAlpha(1);
                                        findViewById(ViewIds.allOnedrive).setOnClickListener(new AllOnedriveClickListener(this));
                                    } else {
                                        findViewById(ViewIds.allOnedrive).setAlpha(0.5f);
                                        findViewById(ViewIds.allOnedrive).setOnClickListener(null);
                                    }

                                    if(s3driveCount > 1) {
                                        findViewById(ViewIds.allS3drive).setAlpha(1);
                                        findViewById(ViewIds.allS3drive).setOnClickListener(new AllS3driveClickListener(this));
                                    } else {
                                        findViewById(ViewIds.allS3drive).setAlpha(0.5f);
                                        findViewById(ViewIds.allS3drive).setOnClickListener(null);
                                    }

                                    if(dropboxCount > 1) {
                                        findViewById(ViewIds.allDropbox).setAlpha(1);
                                        findViewById(ViewIds.allDropbox).setOnClickListener(new AllDropboxClickListener(this));
                                    } else {
                                        findViewById(ViewIds.allDropbox).setAlpha(0.5f);
                                        findViewById(ViewIds.allDropbox).setOnClickListener(null);
                                    }

                                    // Same rule applied to the count of all live accounts,
                                    // regardless of provider.
                                    if(allDrivesCount > 1) {
                                        findViewById(ViewIds.allDrives).setAlpha(1);
                                        findViewById(ViewIds.allDrives).setOnClickListener(new OpenAllDrivesClickListener(this));
                                    } else {
                                        findViewById(ViewIds.allDrives).setAlpha(0.5f);
                                        findViewById(ViewIds.allDrives).setOnClickListener(null);
                                    }

                                    // A new adapter is built on every successful refresh over the
                                    // same accounts list, and this is what the sort methods later
                                    // check for.
                                    ListView lv = activity.findViewById(ViewIds.accountsListView);
                                    accountsAdapter = new AccountAdapter(activity, accounts, username, role.toString());
                                    lv.setAdapter(accountsAdapter);

                                } else {
                                    // Only the exact message "Session Expired" triggers autoLogin;
                                    // any other server error is ignored.
                                    String errorMessage = response.getString("error");
                                    if (errorMessage.equals("Session Expired")) {
                                        autoLogin();
                                    }
                                }

                            } catch (JSONException e) {
                                Log.v("DashboardActivity", e.getMessage());
                            }
                        } catch (Throwable t) {

                            Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            t.printStackTrace(pw);
                            reportCrash("populateAccountsList", sw.toString());
                        } finally {
                            hideProgress();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        // NoConnectionError while a network is up is treated like a lost session
                        // and answered with autoLogin; without a network the user only gets a
                        // toast.
                        if (error instanceof NoConnectionError) {
                            if (isNetworkAvailable()) {
                                autoLogin();
                            } else {
                                Toast.makeText(activity, getString(StringResources.no_internet_available), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, getString(StringResources.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                        }

                    }
                });

        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    public void loadDashboardMessage() {
        String url = getString(StringResources.dashboard_service_url);

        // create a JSONObject to store all the query parameters
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "getDashboardMessage");
            jo.put("username", username);

        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage() == null ? "null" : e.getMessage());
        }

        showProgress();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            try {
                                boolean success = response.getBoolean("success");

                                if (success) {
                                    JSONObject data = response.getJSONObject("data");

                                    JSONObject versionUpdate = data.getJSONObject("version_update");
                                    JSONObject upgradeToPro = data.getJSONObject("upgrade_to_pro");

                                    // Both versions are parsed as decimal numbers: a server "2.5"
                                    // against an installed "2.4" shows the update banner. A
                                    // versionName that is not a plain number throws, lands in the
                                    // outer catch and is reported as a crash.
                                    double appVersion = Double.parseDouble(versionUpdate.getString("app_version"));
                                    double currentAppVersion = Double.parseDouble(activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

                                    TextView textView = activity.findViewById(ViewIds.dashboardMessage);

                                    // The version notice takes priority; the upgrade message is
                                    // shown only when the installed app is current.
                                    if (appVersion > currentAppVersion) {
                                        // The server's message is a format string whose %s
                                        // receives the URL. The result is read as HTML, and
                                        // LinkMovementMethod makes the embedded link tappable.
                                        textView.setText(Html.fromHtml(String.format(versionUpdate.getString("message"),versionUpdate.getString("url"))));
                                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                                        textView.setVisibility(View.VISIBLE);
                                    } else if(upgradeToPro != null) {
                                        textView.setText(Html.fromHtml(String.format(upgradeToPro.getString("message"),upgradeToPro.getString("url"))));
                                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                                        textView.setVisibility(View.VISIBLE);
                                    } else {
                                        textView.setVisibility(View.GONE);
                                    }

                                } else {
                                    // As in loadAccounts, an expired session gives "Session
                                    // Expired", which starts autoLogin. That can happen from both
                                    // calls in onCreate, which is why showLogin returns early if
                                    // the pager is already shown.
                                    String errorMessage = response.getString("error");
                                    if (errorMessage.equals("Session Expired")) {
                                        autoLogin();
                                    }
                                }

                            } catch (JSONException | PackageManager.NameNotFoundException e) {
                                Log.v("DashboardActivity",e.getMessage());
                            }
                        } catch (Throwable t) {

                            Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            t.printStackTrace(pw);
                            reportCrash("populateDashboardMessage", sw.toString());
                        } finally {
                            hideProgress();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v("DashboardActivity", error.getMessage() == null ? "null" : error.getMessage());
                        hideProgress();
                    }
                });

        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Requests the same details as loadUserPreferences, then fills the preferences form with them
     * and saves them locally. onCreate calls it after the layout exists, so the form views can be
     * found.
     */
    public void showPreferencesForm() {
        String url = getString(StringResources.update_preferences_url);

        // create a JSONObject to store all the query parameters
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "getDetails");
            jo.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity",e.getMessage());
        }


        showProgress();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing here sits outside the Throwable guard below; a JSONException is logged
                // and leaves success false, so the form keeps its current values.
                JSONObject json = null;

                boolean success = false;
                String dateFormat = "MM-dd-yyyy hh:mm:ss";
                String compressExtension = ".zip";
                String encryptExtension = ".enc";
                String overwriteFile = "true";

                String darkTheme = "false";
                String sharedDrives = "false";

                try {
                    json = (JSONObject) response.get("result");
                    success = Boolean.parseBoolean(json.getString("success"));

                    if (json.has("date_format")) {
                        dateFormat = json.getString("date_format");
                    }
                    if (json.has("compress_extension")) {
                        compressExtension = json.getString("compress_extension");
                    }
                    if (json.has("encrypt_extension")) {
                        encryptExtension = json.getString("encrypt_extension");
                    }
                    if (json.has("overwrite_file")) {
                        overwriteFile = json.getString("overwrite_file");
                    }
                    if (json.has("dark_theme")) {
                        darkTheme = json.getString("dark_theme");
                    }
                    if (json.has("shared_drives")) {
                        sharedDrives = json.getString("shared_drives");
                    }

                } catch (JSONException e) {
                    Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                }

                // Only a successful reply updates the form and the stored values.
                try {
                    if (success) {
                        Spinner ed = activity.findViewById(ViewIds.EditDateFormat);
                        TextView ec = activity.findViewById(ViewIds.EditCompressExtension);
                        TextView ee = activity.findViewById(ViewIds.EditEncryptExtension);
                        Spinner eo = activity.findViewById(ViewIds.EditOverwriteFile);
                        Spinner edt = activity.findViewById(ViewIds.EditDarkTheme);
                        Spinner esd = activity.findViewById(ViewIds.EditSharedDrives);

                        // The controls are filled only when the form views were found; the
                        // preferences are saved further down either way.
                        if (ed != null && ec != null && ee != null && eo != null && darkTheme != null) {
                            // Selects the first entry of the date_formats array equal to the
                            // server value; a format not in the array leaves the spinner where it
                            // was.
                            String[] formatArray = getResources().getStringArray(ArrayResources.date_formats);
                            for (int i = 0; i < formatArray.length; i++) {
                                if (formatArray[i].equals(dateFormat)) {
                                    ed.setSelection(i);
                                    break;
                                }
                            }
                            ec.setText(compressExtension);
                            ee.setText(encryptExtension);
                            // Each true/false spinner uses position 0 for "true" and 1 for
                            // "false"; the update button later sends the selected item's text and
                            // accepts only "true" or "false".
                            if ("true".equals(overwriteFile)) {
                                eo.setSelection(0);
                            } else {
                                eo.setSelection(1);
                            }
                            if ("true".equals(darkTheme)) {
                                edt.setSelection(0);
                            } else {
                                edt.setSelection(1);
                            }
                            if ("true".equals(sharedDrives)) {
                                esd.setSelection(0);
                            } else {
                                esd.setSelection(1);
                            }
                        }

                        // Same keys and values as loadUserPreferences writes, so either reply
                        // leaves the same stored preferences.
                        SharedPreferences userPref = getSharedPreferences(getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
                        userPref.edit().putString("date_format", dateFormat)
                                .putString("compress_extension", compressExtension)
                                .putString("encrypt_extension", encryptExtension)
                                .putString("overwrite_file", overwriteFile)
                                .putString("dark_theme", darkTheme)
                                .putString("shared_drives", sharedDrives)
                                .apply();
                    }
                } catch (Throwable t) {

                    Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                    reportCrash("populatePreferences", sw.toString());
                } finally {
                    hideProgress();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, getString(StringResources.update_preferences_error_message), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        });
        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fetches the user's name and email and puts them in the settings form.
     */
    public void loadSettings() {
        String url = getString(StringResources.update_settings_url);

        // create a JSONObject to store all the query parameters
        JSONObject jo = new JSONObject();
        try {
            jo.put("action", "getDetails");
            jo.put("username", username);
        } catch (JSONException e) {
            Log.v("DashboardActivity",e.getMessage());
        }


        showProgress();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject json;

                            try {
                                json = (JSONObject) response.get("result");
                                boolean success = Boolean.parseBoolean(json.getString("success"));
                                // Name and email are read before success is checked, so a failed
                                // reply that omits them throws here and is only logged, leaving
                                // the form unchanged.
                                String name = json.getString("name");
                                String email = json.getString("email");

                                if (success) {
                                    TextView et = activity.findViewById(ViewIds.EditName);
                                    TextView ee = activity.findViewById(ViewIds.EditEmail);

                                    // Fields are written only if both views exist; otherwise the
                                    // values are dropped silently.
                                    if (et != null && ee != null) {
                                        et.setText(name);
                                        ee.setText(email);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.v("DashboardActivity","Exception occurred " + e.getMessage());
                            }
                        } catch (Throwable t) {

                            Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            t.printStackTrace(pw);
                            reportCrash("populateSettings", sw.toString());
                        } finally {
                            hideProgress();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, getString(StringResources.update_settings_error_message), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                });

        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Sends a crash report and ignores the outcome: both listeners are empty, no overlay is shown,
     * and nothing is retried beyond the retry policy. It reads the activity field, so it needs
     * rememberActivity to have run.
     */
    public void reportCrash(String cause, String stacktrace) {
        String url = getString(StringResources.crash_report_url);
        String appVersion = "";
        try {
            // If the package lookup fails, the version is sent as an empty string.
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }

        JSONObject jo = new JSONObject();

        try {
            jo.put("deviceType", "android");
            jo.put("appVersion", appVersion);
            // The cause label and the stack trace travel in one field, separated by a tab.
            jo.put("stackTrace", cause + "\t" + stacktrace);
        } catch (JSONException e) {
            showLogin();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);

    }

    /**
     * Clears the re-authentication flag on the first entry whose name matches. A name not in the
     * list changes nothing, and the list view is not notified here.
     */
    public void markAccountActive(String accountName) {
        for(AccountItem account : accounts) {
            if(account.accountName.equals(accountName)) {
                account.needsReauth = false;
                break;
            }
        }
    }

    /**
     * Receives the results of the two sign-in screens this class starts: 9001 from Google sign-in
     * and 9002 from the onedrive web view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked for 9001; handleSignInResult handles a failed or cancelled
        // sign-in through the ApiException from the task.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, isGSuite);
        } else if(requestCode == 9002) {
            if(resultCode == Activity.RESULT_OK) {
                String url = data.getData().toString();
                Log.v("onedrive","got auth code");

                // The auth code is taken by splitting the redirect URL on "=". The piece before
                // the first "=" must end in "code", and the piece after it is the code:
                // ".../callback?code=XYZ" gives "XYZ". If the first piece does not end in "code",
                // nothing is sent.
                if(url.split("=")[0].endsWith("code")) {
                    String authCode = url.split("=")[1];
                    String server_url = getString(StringResources.onedrive_service_url);

                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("username", username);
                        jo.put("accountName", accountName);
                        jo.put("authCode", authCode);
                        jo.put("reauthenticate", reauthenticate);
                    } catch (JSONException e) {
                        Log.v("DashboardActivity","Exception occurred " + e.getMessage());
                    }

                    showProgress();

                    // DashboardJsonRequest is given this activity together with the onedrive add
                    // listener and the generic error listener.
                    JsonObjectRequest jsObjRequest = new DashboardJsonRequest
                            (this, Request.Method.POST, server_url, jo, new AddOneDriveResponseListener(this), new GenericErrorListener(this));

                    //setting timeout
                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

                    // Adding request to request queue
                    requestQueue.add(jsObjRequest);
                }
            } else {
                Toast.makeText(activity, getString(StringResources.generic_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Submits the inflated S3 form. Access key, secret key and region must each be non-blank; the
     * first blank one gets an error on its input layout and the method returns without sending
     * anything.
     */
    public void onAddS3DriveAccount(View view) {
        String url = getString(StringResources.s3drive_service_url);


        JSONObject jo = new JSONObject();
        try {
            TextView t1 = findViewById(ViewIds.EditAccessKey);
            TextView t2 = findViewById(ViewIds.EditSecretKey);
            TextView t3 = findViewById(ViewIds.EditRegion);

            String accessKey = t1.getText().toString();
            TextInputLayout et1 = findViewById(ViewIds.TextInputLayout_addAccessKey);
            // Blank means empty after trim, so "   " is rejected, while the untrimmed text is what
            // gets sent.
            if (TextUtils.isEmpty(accessKey.trim())) {
                et1.setError(getString(StringResources.invalid_access_key));
                return;
            }
            et1.setError(null);

            String secretKey = t2.getText().toString();
            TextInputLayout et2 = findViewById(ViewIds.TextInputLayout_addSecretKey);
            if (TextUtils.isEmpty(secretKey.trim())) {
                et2.setError(getString(StringResources.invalid_secret_key));
                return;
            }
            et2.setError(null);

            String region = t3.getText().toString();
            TextInputLayout et3 = findViewById(ViewIds.TextInputLayout_addRegion);
            if (TextUtils.isEmpty(region.trim())) {
                et3.setError(getString(com.mivinex.opal.R.string.invalid_region));
                return;
            }
            et3.setError(null);

            // The body is filled only after all three checks pass; a return above leaves it
            // unsent.
            jo.put("username", username);
            jo.put("accessKey", accessKey);
            jo.put("secretAccessKey", secretKey);
            jo.put("region", region);

        } catch (JSONException e) {
            Log.v("DashboardActivity","Exception occurred " + e.getMessage());
        }

        showProgress();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jo, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject json = null;

                            boolean success = false;
                            String displayName = null;
                            try {
                                json = (JSONObject) response.get("result");
                                success = Boolean.parseBoolean(json.getString("success"));
                                displayName = json.getString("displayName");
                            } catch (JSONException e) {
                                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                            }

                            // A successful add appends an "s3drive" entry named by the server's
                            // displayName, hides the inline failure text and closes the form.
                            if (success) {
                                AccountItem account = new AccountItem();
                                account.accountName = displayName;
                                account.provider = "s3drive";
                                account.needsReauth = false;

                                accounts.add(account);
                                ListView lv = activity.findViewById(ViewIds.accountsListView);
                                ArrayAdapter adapter = (ArrayAdapter) lv.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // The s3TextView is the inline failure message: hidden on success,
                                // shown when the server says no or the request fails.
                                TextView tv = findViewById(ViewIds.s3TextView);
                                tv.setVisibility(View.GONE);

                                hideAddAccountForm();
                            } else {
                                Log.v("DashboardActivity", "Add s3 drive account unsuccessful, json is " + json);
                                // The form stays open on failure so the user can correct the keys
                                // or region and submit again.
                                TextView tv = findViewById(ViewIds.s3TextView);
                                tv.setVisibility(View.VISIBLE);


                            }
                        } catch (Throwable t) {

                            Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            t.printStackTrace(pw);
                            reportCrash("onAddS3DriveAccount", sw.toString());
                        } finally {
                            hideProgress();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error shows the same inline failure text and clears the
                        // WebView cookies; anything thrown while doing so is reported as a crash.
                        try {
                            Log.v("DashboardActivity", error.getMessage());
                            TextView tv = findViewById(ViewIds.s3TextView);
                            tv.setVisibility(View.VISIBLE);

                            clearCookies();
                        } catch (Throwable t) {

                            Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            t.printStackTrace(pw);
                            reportCrash("onAddS3DriveAccount", sw.toString());
                        } finally {
                            hideProgress();
                        }
                    }
                });

        //setting timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

        // Adding request to request queue
        requestQueue.add(jsObjRequest);
    }

    /**
     * Reloads only the dashboard message; the account list is not fetched again here.
     */
    public void refreshDashboard() {
        loadDashboardMessage();
    }

    /**
     * Removes all WebView cookies. Failures are caught and sent to reportCrash under the label
     * "addOnedriveAccount", so a failure here never stops the caller.
     */
    public void clearCookies()
    {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieManager != null) {
                // From API 21 removal is asynchronous and the callback logs whether anything was
                // removed; older versions use the synchronous call below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {
                            Log.d("Logout", "Cookies removed: " + value);
                        }
                    });
                } else {
                    cookieManager.removeAllCookie();
                }
            }
        } catch(Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            reportCrash("addOnedriveAccount", sw.toString());

        }
    }

    /**
     * Collapses the add-drive area: hides the provider icons, empties the add-account form, and
     * restores the add icon on the button.
     */
    public void hideAddDriveForm() {
        findViewById(ViewIds.iconsContainer).setVisibility(View.GONE);
        hideAddAccountForm();
        addDriveFab.setImageResource(DrawableResources.ic_add_white_24dp);

        isAddDriveVisible = false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void showLogin() {
        if (findViewById(ViewIds.horizontalViewPager) != null) return; // shown already: the accounts and the message both find the session expired
        // Replaces the whole dashboard layout with the login pager. After this the dashboard view
        // ids no longer resolve, which is why onKeyDown checks them for null.
        setContentView(LayoutRes.activity_main);

        // Change layout orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait only, with the window panning for the keyboard instead of resizing the pager.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);



        // Initializing the ViewPager Object
        ViewPager viewPager = (ViewPager)findViewById(ViewIds.horizontalViewPager);

        // Initializing the ViewPagerAdapter for ViewPage
        PagerAdapter adapter = loginPagerAdapter();

        // Adding the Adapter to the View
        viewPager.setAdapter(adapter);

        // logout puts this extra into its intent, so when it is present and equals display_login,
        // the pager starts on the page after the current one, page 1 instead of 0.
        String displayMessage = getIntent().getStringExtra(getString(StringResources.display_login_message));
        if(displayMessage != null && displayMessage.equals(getString(StringResources.display_login))) {
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
        }
    }

    /**
     * Overridable hooks: a subclass can return its own file manager, main screen and login pager
     * without changing the methods that use them.
     */
    public Class fileManagerClass(){
        return FileManagerActivity.class;
    }

    public Class mainClass(){
        return MainActivity.class;
    }

    public PagerAdapter loginPagerAdapter(){
        return new LoginPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Safe to call before the layout exists, since the holder is null until onCreate finds it.
     */
    public void hideProgress() {
        if(progressBarHolder != null) {
            progressBarHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Empties and hides the add-account container. It also resets isS3FormVisible, so the next S3
     * tap inflates a fresh form instead of closing a form that is gone.
     */
    public void hideAddAccountForm() {
        LinearLayout linearLayout = ((LinearLayout)findViewById(ViewIds.addAccountContainer));
        linearLayout.removeAllViews();
        linearLayout.setVisibility(View.GONE);

        isS3FormVisible = false;
    }

    /**
     * True only when an active network exists and is connected; used to tell a lost connection
     * from a lost session.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Signs the user out locally: cookies, saved login, language and user preferences are all
     * cleared. It then opens the main screen with the display_login extra, so the login page comes
     * up.
     */
    public void logout() {
        clearCookies();
        SharedPreferences loginPref = getSharedPreferences(getString(StringResources.login_pref_name), Context.MODE_PRIVATE);
        loginPref.edit().clear().apply();

        SharedPreferences languagePref = getSharedPreferences(getString(StringResources.lang_pref_name), Context.MODE_PRIVATE);
        languagePref.edit().clear().apply();
        SharedPreferences userPref = getSharedPreferences(getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
        userPref.edit().clear().apply();
        // mainClass() lets a subclass choose the screen that shows after logout.
        Intent i = new Intent(this, mainClass());
        i.putExtra(getString(StringResources.display_login_message), getString(StringResources.display_login));
        startActivity(i);
    }

    /**
     * Opens the onedrive sign-in page in DashboardWebView. The Base64-decoded client id is
     * formatted into the onedrive_request resource and passed as the "url" extra.
     */
    public void startOneDriveAuth() {
        String encodedKey = getString(StringResources.onedrive_client_id);
        byte[] encoded = encodedKey.getBytes();
        String key = new String(Base64.decode(encoded, Base64.DEFAULT));

        // The web view must return the redirect URL as its result data under request code 9002,
        // which onActivityResult parses for the code.
        Intent i = new Intent(activity, DashboardWebView.class);
        i.putExtra("url",String.format(getString(StringResources.onedrive_request),key));

        startActivityForResult(i, 9002);
    }

    /**
     * Opens the provider icons. It first empties any open add-account form, so the S3 form and the
     * icons never show together.
     */
    public void showAddDriveForm() {
        hideAddAccountForm();
        findViewById(ViewIds.iconsContainer).setVisibility(View.VISIBLE);
        addDriveFab.setImageResource(DrawableResources.ic_remove_white_24dp);

        isAddDriveVisible = true;
    }

    /**
     * Shows the business plan's add-drive buttons. The base dashboard wires none of them, so here
     * it does nothing; DashboardActivityBusiness shows the ones its PLATINUM tier wired.
     */
    public void showBusinessIcons() {
    }

    /**
     * Must run before any callback, dialog or crash report that reads the activity field; onCreate
     * calls it right after setContentView.
     */
    public void rememberActivity() {
        this.activity = this;
    }

    /**
     * Null-guarded like hideProgress, so calls made before onCreate finds the holder do nothing.
     */
    public void showProgress() {
        if(progressBarHolder != null) {
            progressBarHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation before removing a drive. Remove hands the username and account name to
     * AccountDialogClickListener; Cancel goes to CancelDialogClickListener.
     */
    public void confirmRemoveAccount(final String username, final String accountName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
        builder.setTitle(StringResources.remove_drive);
        builder.setMessage(StringResources.delete_drive_confirmation);

        builder.setNegativeButton(StringResources.cancel, new CancelDialogClickListener(this));

        builder.setPositiveButton(StringResources.remove, new AccountDialogClickListener(this, username, accountName));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sorts the accounts list with AccountItem.nameComparator and refreshes the adapter, then
     * swaps the header arrows so the descending arrow is the one shown. It does nothing before
     * loadAccounts has built the adapter.
     */
    public void sortNameAscending() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, AccountItem.nameComparator);
            accountsAdapter.notifyDataSetChanged();

            findViewById(ViewIds.sortNameAsc).setVisibility(View.GONE);
            findViewById(ViewIds.sortNameDesc).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Descending order is the ascending sort reversed: names B, A, C sort to A, B, C and reverse
     * to C, B, A. Entries the comparator calls equal therefore also come out in reverse order.
     */
    public void sortNameDescending() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, AccountItem.nameComparator);
            Collections.reverse(accounts);
            accountsAdapter.notifyDataSetChanged();

            findViewById(ViewIds.sortNameDesc).setVisibility(View.GONE);
            findViewById(ViewIds.sortNameAsc).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as sortNameAscending, but ordered by AccountItem.providerComparator and toggling the
     * type arrows.
     */
    public void sortTypeAscending() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, AccountItem.providerComparator);
            accountsAdapter.notifyDataSetChanged();

            findViewById(ViewIds.sortTypeAsc).setVisibility(View.GONE);
            findViewById(ViewIds.sortTypeDesc).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Provider ascending order reversed, then the ascending type arrow is shown again.
     */
    public void sortTypeDescending() {
        if(accountsAdapter != null) {
            Collections.sort(accounts, AccountItem.providerComparator);
            Collections.reverse(accounts);
            accountsAdapter.notifyDataSetChanged();

            findViewById(ViewIds.sortTypeDesc).setVisibility(View.GONE);
            findViewById(ViewIds.sortTypeAsc).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns from the settings or preferences panel to the account summary; the three panels sit
     * in one layout and only visibility changes.
     */
    @Override
    public void onBackPressed() {
        findViewById(ViewIds.accountSummary).setVisibility(View.VISIBLE);
        findViewById(ViewIds.updateSettings).setVisibility(View.INVISIBLE);
        findViewById(ViewIds.updatePreferences).setVisibility(View.INVISIBLE);

    }

    /**
     * Sets up the dashboard. The order matters: extras and the request queue come first, then the
     * layout and the activity field, then the click listeners, and only then the four loads that
     * fill the views. Anything thrown is shown as a toast and sent to reportCrash.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The email check used by the settings form; see the emailPattern field for what it
            // accepts.
            emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");
            // Defaults to true, so an ordinary start never posts a leftover Dropbox token from
            // onResume.
            dropboxAuthSuccess = getIntent().getBooleanExtra("dropboxAuthSuccess", true);

            username = getIntent().getStringExtra("username");
            // The extras must be read before any request, since every request body carries the
            // username.
            role = PlanTier.fromString(getIntent().getStringExtra("role"));
            requestQueue = Volley.newRequestQueue(this);
            // Sent before setContentView on purpose: its callback needs no views.
            loadUserPreferences();

            // From here on, findViewById resolves the dashboard views the listeners below are
            // attached to.
            setContentView(LayoutRes.activity_dashboard);

            rememberActivity();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);

            progressBarHolder = findViewById(ViewIds.progressBarHolder);
            progressBarHolder.setVisibility(View.GONE);

            TextView welcomeText = findViewById(ViewIds.textViewWelcome);

            try {
                // The welcome string is a format with one placeholder for the username; if
                // formatting fails, the fallback text is used instead.
                String welcomeMessage = String.format(getString(StringResources.welcome), username);
                welcomeText.setText(welcomeMessage);
            } catch(Exception e) {
                welcomeText.setText("Welcome, " + username); //default fallback.
            }


            TextView addNew = findViewById(ViewIds.addNewDrive);
            addNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddDriveForm();
                }
            });

            LinearLayout fabGdrive = findViewById(ViewIds.layoutFabGDrive);
            LinearLayout fabOnedrive = findViewById(ViewIds.layoutFabOneDrive);
            LinearLayout fabDropbox = findViewById(ViewIds.layoutFabDropbox);
            LinearLayout fabS3 = findViewById(ViewIds.layoutFabS3Drive);


            // Kept in a field because show and hide swap its icon later.
            addDriveFab= findViewById(ViewIds.fab);

            addDriveFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAddDriveVisible) {
                        hideAddDriveForm();
                    } else {
                        showAddDriveForm();
                    }
                }
            });

            // Each provider button is the first child of its wrapper layout; the wrappers are
            // found by id, and the buttons by position.
            FloatingActionButton gDriveFab = (FloatingActionButton)fabGdrive.getChildAt(0);
            FloatingActionButton oneDriveFab = (FloatingActionButton)fabOnedrive.getChildAt(0);
            FloatingActionButton dropboxFab = (FloatingActionButton)fabDropbox.getChildAt(0);
            FloatingActionButton s3Fab = (FloatingActionButton)fabS3.getChildAt(0);


            gDriveFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAddAccountForm();

                    startAddAccount("gdrive");


                }
            });

            oneDriveFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAddAccountForm();

                    startAddAccount("onedrive");
                }
            });

            dropboxFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAddAccountForm();

                    startAddAccount("dropbox");
                }
            });


            s3Fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The S3 button toggles its form: a second tap closes it, and the first
                    // inflates a fresh form into the shared container after clearing whatever was
                    // there.
                    if(isS3FormVisible) {
                        hideAddAccountForm();
                    } else {
                        LinearLayout linearLayout = ((LinearLayout)findViewById(ViewIds.addAccountContainer));
                        linearLayout.removeAllViews();
                        // Inflated with no parent and then added, so the container holds exactly
                        // this one form.
                        ConstraintLayout v = (ConstraintLayout) View.inflate(activity,LayoutRes.dashboard_add_account_s3, null);
                        linearLayout.addView(v);
                        linearLayout.setVisibility(View.VISIBLE);

                        // The submit button exists only once the form has been added to the
                        // window, so this lookup has to follow addView.
                        final ImageButton button = activity.findViewById(ViewIds.submitButton);
                        button.setOnClickListener(new AddS3DriveClickListener(DashboardActivity.this));

                        isS3FormVisible = true;
                    }

                }
            });

            // Settings and preferences start hidden but laid out, so the account summary is the
            // first thing seen.
            findViewById(ViewIds.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.updatePreferences).setVisibility(View.INVISIBLE);

            findViewById(ViewIds.accountName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the name header follows whichever arrow is currently visible: if
                    // the descending arrow shows, it sorts descending; otherwise it sorts
                    // ascending.
                    if(findViewById(ViewIds.sortNameDesc).getVisibility() == View.VISIBLE) {
                        sortNameDescending();
                    } else {
                        sortNameAscending();
                    }
                }
            });

            findViewById(ViewIds.accountType).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(findViewById(ViewIds.sortTypeDesc).getVisibility() == View.VISIBLE) {
                        sortTypeDescending();
                    } else {
                        sortTypeAscending();
                    }
                }
            });

            findViewById(ViewIds.sortNameDesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortNameDescending();
                }
            });

            findViewById(ViewIds.sortNameAsc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortNameAscending();
                }
            });


            findViewById(ViewIds.sortTypeDesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortTypeDescending();
                }
            });

            findViewById(ViewIds.sortTypeAsc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortTypeAscending();
                }
            });

            findViewById(ViewIds.updateSettingsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds the settings update only after every field passes: name non-blank,
                    // email non-blank and matching emailPattern, and the current password present.
                    String url = getString(StringResources.update_settings_url);
                    JSONObject jo = new JSONObject();
                    try {
                        TextView name = (TextView) findViewById(ViewIds.EditName);
                        TextView email = (TextView) findViewById(ViewIds.EditEmail);
                        TextView oldPassword = (TextView) findViewById(ViewIds.EditOldPassword);
                        TextView newPassword = (TextView) findViewById(ViewIds.EditNewPassword);

                        String nName = name.getText().toString();
                        String nEmail = email.getText().toString();
                        String nOldPassword = oldPassword.getText().toString();
                        String nNewPassword = newPassword.getText().toString();

                        TextInputLayout nameLabel = findViewById(ViewIds.TextInputLayout_editName);
                        // Each check stops at the first failing field, shows the error on its
                        // layout, and clears it once the field passes, so one submit shows at most
                        // one error.
                        if (TextUtils.isEmpty(nName.trim())) {
                            nameLabel.setError(getString(StringResources.invalid_name));
                            return;
                        }
                        nameLabel.setError(null);

                        nameLabel = findViewById(ViewIds.TextInputLayout_editEmail);
                        if (TextUtils.isEmpty(nEmail.trim())) {
                            nameLabel.setError(getString(StringResources.invalid_email));
                            return;
                        }
                        // matches() requires the whole email to fit the pattern, so trailing text
                        // after the last dot segment must contain no dot.
                        Matcher emailMatcher = emailPattern.matcher(nEmail);
                        if (!emailMatcher.matches()) {
                            nameLabel.setError(getString(StringResources.incorrect_email));
                            return;
                        }
                        nameLabel.setError(null);

                        nameLabel = findViewById(ViewIds.TextInputLayout_editOldPassword);
                        // The current password is required, with at least 7 characters after
                        // trimming: "abc123" (6) is rejected and "abc1234" passes.
                        if (TextUtils.isEmpty(nOldPassword) || nOldPassword.trim().length() < 7) {
                            nameLabel.setError(getString(StringResources.invalid_password));
                            return;
                        }
                        nameLabel.setError(null);

                        nameLabel = findViewById(ViewIds.TextInputLayout_editNewPassword);
                        // The new password is optional: empty means no change, and any other value
                        // must also be at least 7 characters after trimming.
                        if (!TextUtils.isEmpty(nNewPassword) && nNewPassword.trim().length() < 7) {
                            nameLabel.setError(getString(StringResources.invalid_password));
                            return;
                        }
                        nameLabel.setError(null);

                        jo.put("username", username);
                        jo.put("name", nName);
                        jo.put("email", nEmail);
                        jo.put("oldPassword", nOldPassword);
                        jo.put("newPassword", nNewPassword);
                    } catch (JSONException e) {
                        Log.v("DashboardActivity",e.getMessage());
                    }

                    showProgress();

                    // The overlay is shown only after the checks, so a rejected form never leaves
                    // it visible.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                            url, jo,
                            new UpdateSettingsResponseListener(DashboardActivity.this),
                            new UpdateSettingsErrorListener(DashboardActivity.this));

                    //setting timeout
                    request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

                    requestQueue.add(request);
                }
            });

            findViewById(ViewIds.updatePreferencesButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the preferences form. The text fields must be non-blank and each
                    // true/false spinner must hold exactly "true" or "false", matching the
                    // positions showPreferencesForm sets.
                    String url = getString(StringResources.update_preferences_url);
                    JSONObject jo = new JSONObject();
                    try {
                        Spinner ed = (Spinner) findViewById(ViewIds.EditDateFormat);
                        TextView ec = (TextView) findViewById(ViewIds.EditCompressExtension);
                        TextView ee = (TextView) findViewById(ViewIds.EditEncryptExtension);
                        Spinner eo = (Spinner) findViewById(ViewIds.EditOverwriteFile);
                        Spinner edt = (Spinner) findViewById(ViewIds.EditDarkTheme);
                        Spinner esd = (Spinner) findViewById(ViewIds.EditSharedDrives);

                        // Spinner values are sent as the selected item's text, so the array
                        // entries themselves are what the server receives.
                        String ndateFormat = ed.getSelectedItem().toString();
                        String ncompressExtension = ec.getText().toString();
                        String nencryptExtension = ee.getText().toString();
                        String noverwriteFile = eo.getSelectedItem().toString();
                        String ndarkTheme = edt.getSelectedItem().toString();
                        String nsharedDrives = esd.getSelectedItem().toString();

                        TextInputLayout tlabel = findViewById(ViewIds.TextInputLayout_editDateFormat);
                        if (TextUtils.isEmpty(ndateFormat.trim())) {
                            tlabel.setError(getString(StringResources.invalid_date_format));
                            return;
                        }
                        tlabel.setError(null);

                        tlabel = findViewById(ViewIds.TextInputLayout_editCompressExtension);
                        if (TextUtils.isEmpty(ncompressExtension.trim())) {
                            tlabel.setError(getString(StringResources.invalid_compress_extension));
                            return;
                        }
                        tlabel.setError(null);

                        tlabel = findViewById(ViewIds.TextInputLayout_editEncryptExtension);
                        if (TextUtils.isEmpty(nencryptExtension.trim())) {
                            tlabel.setError(getString(StringResources.invalid_encrypt_extension));
                            return;
                        }
                        tlabel.setError(null);

                        tlabel = findViewById(ViewIds.TextInputLayout_editOverwriteFile);
                        // Exact, case-sensitive comparison: an item reading "True" would be
                        // rejected here.
                        if (!"true".equals(noverwriteFile) && !"false".equals(noverwriteFile)) {
                            tlabel.setError(getString(StringResources.invalid_overwrite_file));
                            return;
                        }
                        tlabel.setError(null);

                        tlabel = findViewById(ViewIds.TextInputLayout_editDarkTheme);
                        if (!"true".equals(ndarkTheme) && !"false".equals(ndarkTheme)) {
                            tlabel.setError(getString(StringResources.invalid_dark_theme));
                            return;
                        }
                        tlabel.setError(null);

                        tlabel = findViewById(ViewIds.TextInputLayout_editSharedDrives);
                        if (!"true".equals(nsharedDrives) && !"false".equals(nsharedDrives)) {
                            tlabel.setError(getString(StringResources.invalid_dark_theme));
                            return;
                        }
                        tlabel.setError(null);

                        // Same key names the server returns from getDetails, so the saved values
                        // round-trip through showPreferencesForm.
                        jo.put("username", username);
                        jo.put("date_format", ndateFormat);
                        jo.put("compress_extension", ncompressExtension);
                        jo.put("encrypt_extension", nencryptExtension);
                        jo.put("overwrite_file", noverwriteFile);
                        jo.put("dark_theme", ndarkTheme);
                        jo.put("shared_drives", nsharedDrives);

                        // Unlike the settings button, the overlay and the request sit inside the
                        // try, so a JSON failure here also means no overlay and no request.
                        showProgress();

                        // The new values go to the response listener as well as to the server.
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                                url, jo,
                                new UpdatePreferencesResponseListener(DashboardActivity.this, ndarkTheme, ndateFormat, ncompressExtension, nencryptExtension, noverwriteFile, nsharedDrives),
                                new UpdatePreferencesErrorListener(DashboardActivity.this));

                        //setting timeout
                        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));

                        requestQueue.add(request);
                    } catch (JSONException e) {
                        Log.v("DashboardActivity",e.getMessage());
                    }
                }
            });

            // Started only after every view and listener is in place, since their callbacks write
            // into these views.
            loadAccounts();
            loadSettings();
            showPreferencesForm();
            refreshDashboard();
        } catch(Throwable t) {
            Toast.makeText(activity, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            reportCrash("onCreate", sw.toString());
        }
    }


    /**
     * Inflates the dashboard menu whose items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.dashboard_menu, menu);
        return true;
    }

    /**
     * Handles Back itself: it always returns to the account summary, and leaving needs two presses
     * within 2000 ms.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Each panel is null-checked because after showLogin these dashboard views no longer
            // exist.
            if(findViewById(ViewIds.accountSummary) != null) {
                findViewById(ViewIds.accountSummary).setVisibility(View.VISIBLE);
            }
            if(findViewById(ViewIds.updateSettings) != null) {
                findViewById(ViewIds.updateSettings).setVisibility(View.INVISIBLE);
            }
            if(findViewById(ViewIds.updatePreferences) != null) {
                findViewById(ViewIds.updatePreferences).setVisibility(View.INVISIBLE);
            }

            // Example: a press at 10 000 ms arms the exit; a second at 11 500 ms satisfies 10 000
            // + 2000 > 11 500 and goes home, while one at 12 500 ms instead re-arms with a new
            // time.
            if (exitPending && lastBackPressTime + 2000 > System.currentTimeMillis()) {
                // The user pressed back previously as well, meaning
                // they're serious about exiting the app.
                exitPending = false;
                // Leaves by starting the home screen as a new task; this activity is not finished
                // and stays in its task.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return true;
            }
            // A first press, or one after the 2000 ms window, only arms the exit and shows the
            // prompt toast.
            exitPending = true;
            lastBackPressTime = System.currentTimeMillis();
            // Display a message asking the user to hit back again to exit
            Toast.makeText(this, StringResources.prompt_to_exit, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == ViewIds.updateSettingsMenuItem) {
            // This branch is separate from the if-else chain below; after it runs the chain
            // matches nothing further, so the settings panel stays visible.
            findViewById(ViewIds.accountSummary).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.updateSettings).setVisibility(View.VISIBLE);
            findViewById(ViewIds.updatePreferences).setVisibility(View.INVISIBLE);
        }
        // The panel items each show exactly one of the three panels and hide the other two.
        if (item.getItemId() == ViewIds.updatePreferencesMenuItem) {
            findViewById(ViewIds.accountSummary).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.updatePreferences).setVisibility(View.VISIBLE);
        } else if (item.getItemId() == ViewIds.accountSummaryMenuItem) {
            findViewById(ViewIds.accountSummary).setVisibility(View.VISIBLE);
            findViewById(ViewIds.updateSettings).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.updatePreferences).setVisibility(View.INVISIBLE);
        } else if (item.getItemId() == ViewIds.logout) {
            // Clears local state and opens the login screen.
            logout();
        } else if (item.getItemId() == ViewIds.feedback) {
            // Feedback opens in the app's own web view, loading the URL from the feedback string
            // resource.
            Intent intent = new Intent(this, MainWebview.class);
            intent.putExtra("url", getString(StringResources.feedback));

            startActivity(intent);
        } else if (item.getItemId() == ViewIds.openWebsite) {
            Intent intent = null;
            // Opens the project website in whatever app handles ACTION_VIEW for that link.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example"));
            startActivity(intent);
        }

        // Every item counts as handled, including ones none of the branches match.
        return true;
    }

    /**
     * Runs on each return to the screen: it resets the panels to the summary and picks up a
     * Dropbox token left by the auth screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Every resume lands on the account summary, even if settings were open when the user
        // left.
        findViewById(ViewIds.accountSummary).setVisibility(View.VISIBLE);
        findViewById(ViewIds.updateSettings).setVisibility(View.INVISIBLE);
        findViewById(ViewIds.updatePreferences).setVisibility(View.INVISIBLE);

        // The Dropbox helper returns the token only after its auth screen finished; otherwise this
        // is null and nothing else happens.
        String accessToken = Auth.getOAuth2Token();
        // Only a flow started by startAddAccount, which cleared dropboxAuthSuccess, posts the
        // token; a normal resume with the flag true skips it.
        if(accessToken != null && !dropboxAuthSuccess) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("username", username);
                jo.put("accessToken", accessToken);
            } catch (JSONException e) {
                Log.v("DashboardActivity","Exception occurred " + e.getMessage());
            }
            addDropboxAccount(jo);
            // Set at once so a second resume of this same instance does not post the token again.
            dropboxAuthSuccess = true;
            // Starts a new instance of the same runtime class with dropboxAuthSuccess true, so
            // that instance ignores the token it will also see in its own onResume.
            Intent i = new Intent(activity, activity.getClass());
            i.putExtra("dropboxAuthSuccess", true);
            i.putExtra("username", username);
            i.putExtra("role", role.toString());
            startActivity(i);
        }
    }

    /**
     * Asks the queue to cancel requests tagged with the activity object before the platform's stop
     * work runs.
     */
    @Override
    public void onStop() {
        requestQueue.cancelAll(activity);
        super.onStop();
    }
}
