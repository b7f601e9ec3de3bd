/*
 * Handles the server's reply to adding a Unix account. The success string inside the reply's
 * result object is parsed. When it is true, a new unix AccountItem named by displayName is always
 * appended to the activity's accounts, the list is refreshed and the add form hidden. This path
 * never reads or clears the reauthenticate flag, unlike the Google Drive and OneDrive handlers.
 * Unexpected throwables show a crash toast and are reported as addUnixAccount, and the progress
 * indicator is hidden in every case.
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

public class AddUnixResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivity activity;

    public AddUnixResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result) {
        JSONObject response = (JSONObject) result;

        try {
            boolean success;
            // Null until result is read, so a missing result logs "json is null" below.
            JSONObject json = null;
            String displayName = null;

            try {
                // A non-object result value fails this cast with ClassCastException, which is
                // handled by the outer crash path rather than as a plain failure.
                json = (JSONObject) response.get("result");
                // Parsed with Boolean.parseBoolean, so only the text "true", ignoring case, marks
                // success.
                success = Boolean.parseBoolean(json.getString("success"));
                // A missing display name is only logged; the success flag is kept
                try {
                    displayName = json.getString("displayName");
                } catch (JSONException e) {
                    Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                }
            } catch (JSONException e) {
                Log.v("DashboardActivity", "Exception occurred " + e.getMessage());
                // An absent result or success field counts as an unsuccessful add.
                success = false;
            }

            if (success) {
                // No duplicate check is made, so every successful reply appends one more row to
                // activity.accounts.
                AccountItem account = new AccountItem();
                account.accountName = displayName;
                account.provider = "unix";
                account.needsReauth = false;
                activity.accounts.add(account);
                // If the list view has no adapter yet, the refresh is skipped; the account is
                // still stored in activity.accounts.
                ArrayAdapter<AccountItem> accountsAdapter = (ArrayAdapter<AccountItem>) ((ListView) activity.activity.findViewById(ViewIds.accountsListView)).getAdapter();
                if(accountsAdapter!=null) {
                    accountsAdapter.notifyDataSetChanged();
                }
                activity.hideAddAccountForm();
            } else {
                Log.v("DashboardActivity", "Add unix account unsuccessful, json is " + json);
            }

        } catch (Throwable e) {
            try {
                Toast.makeText(activity.activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                activity.reportCrash("addUnixAccount", writer.toString());
            } finally {
                // Runs in finally so the indicator is hidden even if the report throws; the return
                // skips the normal-path call below.
                activity.hideProgress();
            }
            return;
        }

        activity.hideProgress();
    }
}
