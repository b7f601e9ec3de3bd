/*
 * Fetches the signed-in user's notifications with a Volley POST and redraws the activity's
 * notification list from them. A successful reply refills the activity's notifications list, and
 * showNotifications then notifies the adapter taken from the activity, updates the empty message
 * and refreshes the toolbar icon. A failed reply starts a new login on an expired session and
 * otherwise keeps the old list. Transport errors go to NotificationsErrorListener.
 */
package app.filemanager.tasks;

import android.util.Log;
import android.view.View;

import app.dashboard.adapter.NotificationItem;
import app.dashboard.adapter.NotificationListAdapter;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's notifications into the activity's notification list and keeps the empty
 * message and the toolbar icon in step with it.
 */
public class NotificationsManager {

    /**
     * Static, so every new manager overwrites it, and all requests use the value read by the last
     * one built.
     */
    public static int timeoutMs;
    public final FileManagerActivity activity;
    public final NotificationListAdapter adapter;

    public NotificationsManager(FileManagerActivity activity) {
        this.activity = activity;
        // The adapter is read once here, so the activity's notificationAdapter must be set before
        // a manager is made.
        this.adapter = activity.notificationAdapter;
        // The resource must hold a plain integer of milliseconds; otherwise parseInt throws and
        // the manager is not built.
        timeoutMs = Integer.parseInt(activity.getString(StringResources.DEFAULT_VOLLEY_TIMEOUT));
    }

    public void fetchNotifications() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "getNotifications");
            jsonRequest.put("username", activity.username);
        } catch (JSONException e) {
            Log.v("Notifications", e.getMessage());
        }

        String serviceURL = activity.getString(StringResources.notifications_url);
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceURL, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only an error of exactly "Session Expired" leads to a new login; other
                    // failures return silently with the old list kept.
                    if (!response.getBoolean("success")) {
                        if ("Session Expired".equals(response.optString("error")))
                            activity.relogin();
                        return;
                    }
                    // The list is cleared only after success is confirmed. If parsing then throws
                    // part way, the items added so far stay and the list is not redrawn.
                    activity.notifications.clear();
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        NotificationItem item = new NotificationItem();
                        item.title = json.optString("title");
                        item.message = json.optString("message");
                        // optString gives "" for a missing field, so a notification without a date
                        // shows only its message.
                        item.date = json.optString("date");
                        activity.notifications.add(item);
                    }
                    showNotifications();
                } catch (JSONException e) {
                    Log.v("Notifications", "Error parsing response: " + response.toString());
                }
            }
        }, new NotificationsErrorListener(this));
        // One retry with backoff multiplier 1.0, so the retry's timeout is double timeoutMs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0f));
        activity.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Redraws the list and shows the empty message when there is nothing to list.
     */
    public void showNotifications() {
        adapter.notifyDataSetChanged();
        View noNotifications = activity.findViewById(ViewIds.noNotifications);
        // The empty-message view may be missing from the current layout, so it is looked up on
        // each call and skipped when null.
        if (noNotifications != null)
            noNotifications.setVisibility(activity.notifications.isEmpty() ? View.VISIBLE : View.GONE);
        // Called last so that the toolbar icon reflects the list's final contents.
        activity.updateNotificationIcon();
    }
}
