/*
 * Reports a failed notifications request with a long toast: the no-internet message when the
 * activity finds no network, otherwise the generic error.
 */
package app.filemanager.tasks;

import android.widget.Toast;

import app.resources.StringResources;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Tells the user why a notifications request failed.
 */
public class NotificationsErrorListener implements Response.ErrorListener {

    public final NotificationsManager manager;

    public NotificationsErrorListener(NotificationsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        manager.activity.requestQueue.cancelAll(this);
        // The network is checked when the failure arrives, so the message reflects the connection
        // at that moment rather than the error itself.
        if (!manager.activity.isNetworkAvailable())
            Toast.makeText(manager.activity, manager.activity.getString(StringResources.no_internet_available), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(manager.activity, manager.activity.getString(StringResources.generic_error), Toast.LENGTH_LONG).show();
    }
}
