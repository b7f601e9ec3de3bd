/*
 * Consumes the reply to the add-OneDrive-business-account request. When result.success reads as
 * "true", it reactivates the named account during reauthentication, or else appends a new entry
 * with provider onedrivebusiness. It then refreshes the accounts list view and closes the add
 * form. It works on the accounts list, reauthenticate flag and UI helpers held by
 * DashboardActivityBusiness. Throwables outside the JSON parsing are reported through reportCrash
 * under the tag addOnedriveAccountBusiness after a crash toast, and progress is hidden in the
 * finally block.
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

public class OneDriveResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivityBusiness business;

    public OneDriveResponseListener(DashboardActivityBusiness business) {
        this.business = business;
    }


    @Override
    public void onResponse(JSONObject response) {
        String accountName = null;
        boolean success = false;
        JSONObject json = (JSONObject) response;
        JSONObject result = null;
        try {
            // JSON errors are logged and swallowed. success is left or set false, so no entry is
            // added and the form stays open.
            try {
                result = (JSONObject) json.get("result");

                // On Android, getString also accepts a JSON boolean, turning true into "true", so
                // both {"success":true} and {"success":"true"} pass.
                success = Boolean.parseBoolean(result.getString("success"));
                accountName = result.getString("displayName");
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                // This is needed when displayName alone is absent, since success was set true a
                // line before that throw.
                success = false;
            }
            if (success) {
                // Reauthentication marks the listed account active rather than adding a duplicate
                // account entry.
                if (business.reauthenticate) {
                    business.markAccountActive(accountName);
                } else {
                    AccountItem onedrive = new AccountItem();
                    onedrive.accountName = accountName;
                    onedrive.provider = "onedrivebusiness";
                    onedrive.needsReauth = false;
                    business.accounts.add(onedrive);
                }
                ListView accountList = business.activity.findViewById(R.id.accountsListView);
                // The adapter can be null if the list was never bound, so the refresh is skipped.
                // The accounts list still holds any new entry.
                ArrayAdapter adapter = (ArrayAdapter) accountList.getAdapter();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                business.hideAddAccountForm();
            } else {
                Log.v("DashboardActivityBiz", "Add one drive account unsuccessful, json is " + result);
            }
            // This is reached after either branch, so a failed reauthentication also leaves reauth
            // mode.
            if (business.reauthenticate) {
                business.reauthenticate = false;
            }
        } catch (Throwable throwable) {
            Toast.makeText(business.activity, business.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            // Catch all other errors and error log
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            business.reportCrash("addOnedriveAccountBusiness", writer.toString());
        } finally {
            business.hideProgress();
        }

    }

}
