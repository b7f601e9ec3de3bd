/*
 * Volley success callback for support-screen crash reports; it casts the reply to JSONObject,
 * which throws if another type arrives, and otherwise does nothing.
 */
package app.subscription.ui2;

import com.android.volley.Response;

import com.mivinex.opal.ui.support.SupportActivity;

import org.json.JSONObject;

public class CrashReportResponseListener implements Response.Listener {

    public CrashReportResponseListener(SupportActivity activity) { }

    @Override
    public void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
    }
}
