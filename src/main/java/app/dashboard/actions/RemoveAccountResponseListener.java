package app.dashboard.actions;

import android.util.Log;

import com.android.volley.Response;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a remove-account request. On success the account list is loaded again, so
 * the removed account's row goes away.
 */
public class RemoveAccountResponseListener implements Response.Listener<JSONObject> {

    public final DashboardActivity activity;
    public final String accountName;
    public final String username;

    public RemoveAccountResponseListener(DashboardActivity activity, String accountName, String username) {
        this.activity = activity;
        this.accountName = accountName;
        this.username = username;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Progress is hidden before parsing, so it disappears even when "success" is missing
            // and the catch runs.
            activity.hideProgress();
            // Like the other dashboard service actions, "success" is a top-level boolean.
            boolean success = response.getBoolean("success");
            if (success) {
                activity.loadAccounts();
            } else {
                // On failure the list is not reloaded and the user sees nothing; only the log
                // records the account name and reply.
                Log.v("DashboardActivity", "Remove account " + accountName + " unsuccessful, json is " + response);
            }
        } catch (JSONException e) {
            Log.v("DashboardActivity", e.getMessage() == null ? "null" : e.getMessage());
        }
    }
}
