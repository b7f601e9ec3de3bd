/*
 * Volley error listener for drive list requests. It logs the error and cancels queued requests
 * tagged with this callback. A NoConnectionError leads to re-authentication when a network is
 * connected, or to a no-internet toast otherwise. Any other error shows the drive list failure
 * toast.
 */
package usage.dashboard.callbacks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.usage.UsageDashboardActivity;

public class NetworkErrorCallback implements Response.ErrorListener {

    public final UsageDashboardActivity activity;

    public NetworkErrorCallback(UsageDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("UsageDashboardActivity", "Error: " + (error == null ? "null" : error.getMessage()));
        // RequestQueue.cancelAll(Object) cancels only the requests whose tag equals this listener
        // instance.
        activity.requestQueue.cancelAll(this);
        if (error instanceof NoConnectionError) {
            ConnectivityManager cm = (ConnectivityManager) activity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network, or one not yet connected, means there is no connection.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                // With a network present, a NoConnectionError leads to re-authentication instead of
                // an error message.
                activity.authenticate();
            } else {
                Toast.makeText(activity.activity, activity.getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
            }
        } else {
            // Every other error, including timeouts and server errors, gets the drive list
            // message.
            Toast.makeText(activity.activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
        }
    }
}
