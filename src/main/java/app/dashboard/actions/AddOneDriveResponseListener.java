/*
 * Processes the server's answer to adding or reconnecting a OneDrive account. The success string
 * inside result is parsed. On true, a reconnect marks the displayName account active through the
 * activity, and a new add appends a onedrive AccountItem to the activity's accounts. Either way
 * the accounts list adapter is notified and the add form closed. The reauthenticate flag is reset
 * on every non-crash path. A thrown error shows a crash toast and is reported as
 * addOnedriveAccount, and progress is hidden on every path.
 */
package app.dashboard.actions;

import app.dashboard.adapter.AccountItem;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.Response;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOneDriveResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivity activity;

    public AddOneDriveResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject response = (JSONObject) result;
        try {
            boolean success;
            // Left null until result is read, so a reply with no result object logs "json is null"
            // in the failure branch.
            JSONObject json = null;
            String displayName = null;

            try {
                // A result value that is not a JSON object throws ClassCastException here, which
                // bypasses the inner handler and ends in the crash report.
                json = (JSONObject) response.get("result");
                // Boolean.parseBoolean on the string value: "TRUE" gives true, while "1" or "yes"
                // give false.
                success = Boolean.parseBoolean(json.getString("success"));
                // A missing display name is only logged; the success flag is kept
                try {
                    displayName = json.getString("displayName");
                } catch (JSONException e) {
                    Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                }
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                // Missing result or success is treated as failure, so no account is added and the
                // form stays open.
                success = false;
            }

            if (success) {
                // Reconnecting updates the existing row through markAccountActive instead of
                // appending, keeping one entry per account.
                if (activity.reauthenticate) {
                    activity.markAccountActive(displayName);
                } else {
                    AccountItem account = new AccountItem();
                    account.accountName = displayName;
                    account.provider = "onedrive";
                    account.needsReauth = false;
                    activity.accounts.add(account);
                }
                // The adapter is looked up from the list view; if none is attached yet the notify
                // is skipped, but the account is already in activity.accounts.
                ArrayAdapter<AccountItem> accountsAdapter = (ArrayAdapter<AccountItem>) ((ListView) activity.activity.findViewById(ViewIds.accountsListView)).getAdapter();
                if (accountsAdapter != null) {
                    accountsAdapter.notifyDataSetChanged();
                }
                activity.hideAddAccountForm();
            } else {
                Log.v("DashboardActivity", "Add one drive account unsuccessful, json is " + json);
            }

            // Reset on success and failure so a later add is not mistaken for a reconnect.
            if (activity.reauthenticate)
                activity.reauthenticate = false;

        } catch (Throwable e) {
            try {
                Toast.makeText(activity.activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                activity.reportCrash("addOnedriveAccount", writer.toString());
            } finally {
                // Placed in finally so the indicator closes even when reporting fails; the early
                // return avoids a second call below.
                activity.hideProgress();
            }
            return;
        }

        activity.hideProgress();
    }
}
