/*
 * Handles the server's reply to a clear-all-notifications request made through a
 * NotificationsManager. On success it empties the activity's notification list and lets the
 * manager redraw it. An expired session starts a new login, and any other failure shows the
 * server's error in a toast, or the generic error when the reply has none.
 */
package app.filemanager.tasks;

import android.util.Log;
import android.widget.Toast;

import app.resources.StringResources;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Empties the notification list once the server has cleared all notifications.
 */
public class ClearAllResponseListener implements Response.Listener<JSONObject> {

    public final NotificationsManager manager;

    public ClearAllResponseListener(NotificationsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // A reply without "success" throws here and is only logged; the user sees nothing.
            if (response.getBoolean("success")) {
                // The list is emptied before showNotifications, which reads its emptiness to show
                // the empty message.
                manager.activity.notifications.clear();
                manager.showNotifications();
            } else if ("Session Expired".equals(response.optString("error"))) {
                manager.activity.relogin();
            } else {
                Toast.makeText(manager.activity, response.optString("error", manager.activity.getString(StringResources.generic_error)), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.v("Notifications", "Error parsing response: " + response.toString());
        }
    }
}
