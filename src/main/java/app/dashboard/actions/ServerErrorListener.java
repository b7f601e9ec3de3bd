/*
 * On a Volley error, hides the progress indicator, logs the error message, and cancels queued
 * requests tagged with the activity's activity object.
 */
package app.dashboard.actions;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public class ServerErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public ServerErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();
        // getMessage can be null, so the literal "null" is logged instead.
        Log.v("DashboardActivity", (error.getMessage() == null ? "null" : error.getMessage()));
        // cancelAll(tag) removes only requests whose tag equals activity.activity; requests with
        // other tags keep running.
        activity.requestQueue.cancelAll(activity.activity);
        activity.hideProgress();
    }
}
