/*
 * Volley error callback for crash reports from the support screen; the activity argument is not
 * kept, and every error is discarded.
 */
package app.subscription.ui2;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.opal.ui.support.SupportActivity;

public class CrashReportErrorListener implements Response.ErrorListener {

    public CrashReportErrorListener(SupportActivity activity) { }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
