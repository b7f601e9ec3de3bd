/*
 * Handles the JSON usage response for a single drive. On success it replaces activity.usageItems
 * with one DriveInfo built from "data" and refreshes the adapter if one is set. On failure it
 * shows a toast, and the progress indicator is hidden afterwards through finally.
 */
package usage.dashboard.callbacks;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import app.filemanager.adapters.DriveInfo;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.usage.UsageDashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DriveUsageCallback implements Response.Listener {
    
    public final UsageDashboardActivity activity;

    public DriveUsageCallback(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object result) {
        JSONObject response = (JSONObject) result;
        try {
            if (response.getBoolean("success")) {
                // Clearing first leaves exactly one item after a successful parse.
                activity.usageItems.clear();
                JSONObject dataObject = response.getJSONObject("data");
                DriveInfo usageItem = new DriveInfo();
                usageItem.name = dataObject.getString("driveName");
                usageItem.type = dataObject.getString("provider");
                // Sizes arrive as strings and are parsed to long, so "1073741824" becomes
                // 1073741824L. A non-numeric value throws NumberFormatException, which is not
                // caught here.
                usageItem.used = Long.parseLong(dataObject.getString("used"));
                // parsed but not stored
                Long.parseLong(dataObject.getString("remaining"));
                usageItem.total = Long.parseLong(dataObject.getString("total"));
                activity.usageItems.add(usageItem);
                if (activity.usageAdapter != null) {
                    activity.usageAdapter.notifyDataSetChanged();
                }
            } else {
                // The toast uses activity.activity as its context, while the message text is read
                // through the activity itself.
                Toast.makeText(activity.activity, activity.getString(R.string.drive_usage_error), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.v("UsageDashboardActivity", e.getMessage() == null ? "null" : e.getMessage());
            // the list may have been cleared above
            if (activity.usageAdapter != null) {
                activity.usageAdapter.notifyDataSetChanged();
            }
        } finally {
            activity.hideProgress();
        }
    }
}
