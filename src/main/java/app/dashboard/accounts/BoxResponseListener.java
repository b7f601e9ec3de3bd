/*
 * Handles a successful HTTP reply to the add-Box-account request. It reads result.success and
 * result.displayName, then either reactivates the existing account or appends a new box entry to
 * business.accounts, refreshes the accounts list view and closes the add form. The shared business
 * object supplies the account list, the reauthenticate flag and the UI helpers, and this listener
 * clears that flag after a handled reply. Any other throwable turns into a crash toast plus a
 * crash report.
 */
package app.dashboard.accounts;

import app.dashboard.adapter.AccountItem;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;


import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivityBusiness business;
    public BoxResponseListener(DashboardActivityBusiness business) {
        this.business = business;
    }

    @Override
    public void onResponse(JSONObject response) {
        String accountName = null;
        boolean success = false;
        JSONObject json = (JSONObject) response;
        JSONObject result = null;
        try {
            // Parse failures are only logged. success is left or set false, so the account list is
            // not changed.
            try {
                // A "result" value that is present but not a JSON object throws
                // ClassCastException, which skips the inner catch and reaches the outer Throwable
                // handler.
                result = (JSONObject) json.get("result");

                // parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
                // count as failure.
                success = Boolean.parseBoolean(result.getString("success"));
                accountName = result.getString("displayName");
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                // This reset is needed because success is already true when only displayName is
                // missing.
                success = false;
            }
            if (success) {
                // On reauthentication no new entry is added. The existing account is marked
                // active again.
                if (business.reauthenticate) {
                    business.markAccountActive(accountName);
                } else {
                    AccountItem box = new AccountItem();
                    box.accountName = accountName;
                    box.provider = "box";
                    box.needsReauth = false;
                    business.accounts.add(box);
                }
                ListView list = business.activity.findViewById(R.id.accountsListView);
                ArrayAdapter adapter = (ArrayAdapter) list.getAdapter();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                business.hideAddAccountForm();
            } else {
                Log.v("DashboardActivityBiz", "Add box account unsuccessful, json is " + result);
            }
            if (business.reauthenticate) {
                business.reauthenticate = false;
            }
        } catch (Throwable throwable) {
            Toast.makeText(business.activity, business.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            // Catch all other errors and error log
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            business.reportCrash("addBoxAccount", writer.toString());
        } finally {
            // Runs on every path, including after a crash report, so the spinner is hidden after
            // each reply this listener receives.
            business.hideProgress();
        }

    }
}
