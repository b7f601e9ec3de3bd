/*
 * Handles a JSON response that lists drive entries and turns it into the choices of a drive filter
 * spinner. Each "account" entry becomes an AccountItem, and combined entries are added for any
 * provider with more than one account and for more than one account overall. The items are then
 * mapped to display strings in activity.driveNames, and those strings back a new
 * DriveFilterAdapter on the spinner. On failure it re-authenticates or shows a toast, and the
 * activity's progress indicator is hidden in every case through finally.
 */
package usage.dashboard.callbacks;

import app.dashboard.adapter.AccountItem;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.android.volley.Response;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.usage.UsageDashboardActivity;

import app.dashboard.adapter.DriveFilterAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveSpinnerCallback implements Response.Listener {

    public final UsageDashboardActivity activity;
    public final AppCompatSpinner spinner;

    public DriveSpinnerCallback(UsageDashboardActivity activity, AppCompatSpinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void onResponse(Object result) {
        JSONObject response = (JSONObject) result;

        try {
            // getBoolean throws JSONException when "success" is missing, so such a response ends
            // in the catch block and shows the drive list error.
            if (response.getBoolean("success")) {
                ArrayList<AccountItem> driveAccountsList = new ArrayList<AccountItem>();
                JSONArray dataObj = response.getJSONArray("data");
                // Per-provider counters decide which combined entries are added; driveCounter
                // counts every account of any provider.
                int dropboxCounter = 0, s3Counter = 0, onedriveCounter = 0, gdriveCounter = 0, boxCounter = 0, driveCounter = 0;
                for (int i = 0; i < dataObj.length(); i++) {
                    JSONObject temp = (JSONObject) dataObj.get(i);
                    String type = temp.getString("type");
                    // Entries whose type is not "account" are skipped and do not count toward any
                    // total.
                    if (type.equals("account")) {
                        AccountItem tempAccount = new AccountItem();
                        String provider = temp.getString("provider");
                        String name = temp.getString("driveName");
                        tempAccount.accountName = name;
                        tempAccount.provider = provider;
                        tempAccount.needsReauth = false;
                        driveAccountsList.add(tempAccount);
                        // count accounts per provider to offer combined entries
                        switch (provider) {
                            case "dropbox":
                                dropboxCounter++;
                                break;
                            case "gdrive":
                                gdriveCounter++;
                                break;
                            case "box":
                                boxCounter++;
                                break;
                            case "s3drive":
                                s3Counter++;
                                break;
                            case "onedrive":
                                onedriveCounter++;
                                break;
                            // A provider outside these five still counts toward driveCounter but
                            // gets no combined entry of its own.
                            default:
                                break;
                        }
                        driveCounter++;
                    }
                }
                // Combined entries are appended after all real accounts. For example, two gdrive
                // accounts and one dropbox account give gdriveCounter 2, dropboxCounter 1 and
                // driveCounter 3, so only allGdrive and then allDrives are added.
                if (gdriveCounter > 1) {
                    AccountItem allGdrive = new AccountItem("", "allGdrive");
                    driveAccountsList.add(allGdrive);
                }
                if (onedriveCounter > 1) {
                    AccountItem allOnedrive = new AccountItem("", "allOnedrive");
                    driveAccountsList.add(allOnedrive);
                }
                if (s3Counter > 1) {
                    AccountItem allS3drive = new AccountItem("", "allS3drive");
                    driveAccountsList.add(allS3drive);
                }
                if (dropboxCounter > 1) {
                    AccountItem allDropbox = new AccountItem("", "allDropbox");
                    driveAccountsList.add(allDropbox);
                }
                if (boxCounter > 1) {
                    AccountItem allBox = new AccountItem("", "allBox");
                    driveAccountsList.add(allBox);
                }
                if (driveCounter > 1) {
                    AccountItem allDrives = new AccountItem("", "allDrives");
                    driveAccountsList.add(allDrives);
                }
                // Each item shows its provider string when activity.accountViews contains it,
                // otherwise its account name. List order is kept, so the spinner lists accounts
                // first and combined entries after them.
                for (AccountItem a : driveAccountsList) {
                    if (activity.accountViews.contains(a.provider)) {
                        activity.driveNames.add(a.provider);
                    } else {
                        activity.driveNames.add(a.accountName);
                    }
                }
                // The visible name length comes from a string resource parsed as an int. A
                // non-numeric value throws NumberFormatException, which the catch block does not
                // handle, though finally still hides progress.
                int size = Integer.parseInt(activity.getString(R.string.ACCOUNT_NAME_VISIBLE_LENGTH_FOR_USAGE_DASHBOARD));
                DriveFilterAdapter adapter = new DriveFilterAdapter(activity, R.layout.usage_dashboard_spinner_item, activity.driveNames, size);
                spinner.setAdapter(adapter);
                // Position 0 is the first account in response order, because combined entries were
                // appended at the end.
                spinner.setSelection(0);
            } else {
                // getString throws JSONException when "error" is absent, so a failed response
                // without an error field still reaches the catch block and its toast.
                if (response.getString("error") != null && response.getString("error").equals("Session Expired")) {
                    activity.authenticate();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            Log.v("UsageDashboardActivity", "Error: " + e.getMessage());
            Toast.makeText(activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
        } finally {
            activity.hideProgress();
        }
    }
}
