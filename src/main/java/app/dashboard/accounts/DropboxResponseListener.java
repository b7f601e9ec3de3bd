/*
 * Processes the server's reply to the add-Dropbox-business-account request. On a reply whose
 * result.success is "true", it marks the named account active again during reauthentication, or
 * else appends an entry with provider dropboxbusiness. It then tells the list adapter to redraw
 * and hides the add form. It shares the accounts list, the reauthenticate flag and the progress
 * and form helpers with DashboardActivityBusiness. Unexpected throwables show a crash toast and
 * are sent to reportCrash under the tag addDropboxAccountBusiness.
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

public class DropboxResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivityBusiness business;
    public DropboxResponseListener(DashboardActivityBusiness business) {
        this.business = business;
    }


    @Override
    public void onResponse(JSONObject response) {
        String accountName = null;
        boolean success = false;
        JSONObject json = (JSONObject) response;
        JSONObject result = null;
        try {
            // A missing or malformed "result", "success" or "displayName" is only logged. The flow
            // then continues with success false, so nothing is added.
            try {
                // If "result" exists but is not an object, the cast throws ClassCastException.
                // That is not a JSONException, so the outer Throwable catch handles it instead.
                result = (JSONObject) json.get("result");

                success = Boolean.parseBoolean(result.getString("success"));
                accountName = result.getString("displayName");
            } catch (JSONException e) {
                Log.v("DashboardActivityBiz", "Exception occurred " + e.getMessage());
                // For example, with success "true" but no displayName, success was already set
                // true before the throw, so it must be forced back here.
                success = false;
            }
            if (success) {
                // When reauthenticating, the account is already listed, so it is marked active
                // instead of a second entry being appended.
                if (business.reauthenticate) {
                    business.markAccountActive(accountName);
                } else {
                    AccountItem dropbox = new AccountItem();
                    dropbox.accountName = accountName;
                    dropbox.provider = "dropboxbusiness";
                    dropbox.needsReauth = false;
                    business.accounts.add(dropbox);
                }
                ListView list = business.activity.findViewById(R.id.accountsListView);
                ArrayAdapter adapter = (ArrayAdapter) list.getAdapter();
                // With no adapter attached yet, the redraw is skipped, but the new entry still
                // stays in business.accounts.
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                business.hideAddAccountForm();
            } else {
                Log.v("DashboardActivityBiz", "Add dropbox account unsuccessful, json is " + result);
            }
            // This runs after both branches, so a rejected reauthentication also ends reauth mode.
            if (business.reauthenticate) {
                business.reauthenticate = false;
            }
        } catch (Throwable throwable) {
            Toast.makeText(business.activity, business.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            // Catch all other errors and error log
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            business.reportCrash("addDropboxAccountBusiness", writer.toString());
        } finally {
            business.hideProgress();
        }



    }
}
