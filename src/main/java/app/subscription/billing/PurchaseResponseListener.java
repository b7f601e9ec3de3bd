/*
 * Handles the server's reply to the purchase-validation POST. When result.success reads as true,
 * it logs the analytics event and opens the dashboard through the presenter; otherwise it logs the
 * result.
 */
package app.subscription.billing;

import android.util.Log;

import com.android.volley.Response;

import com.mivinex.opal.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResponseListener implements Response.Listener {

    public final SubscriptionPresenter presenter;

    public PurchaseResponseListener(SubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        try {
            boolean success = false;
            try {
                // Expects a body like {"result": {"success": "true"}}. A missing key throws
                // JSONException and leaves success false, while a result that is not an object
                // throws ClassCastException into the outer catch.
                success = Boolean.parseBoolean(((JSONObject) object.get("result")).getString("success"));
            } catch (JSONException e) {
                String logTag = presenter.activity.getString(R.string.log_tag_billing);
                Log.v(logTag, "Error occurred:" + e.getMessage());
            }
            if (success) {
                presenter.logSubscriptionEvent();
                presenter.onSubscriptionSuccessful();
            } else {
                String logTag = presenter.activity.getString(R.string.log_tag_billing);
                Log.v(logTag, "Error occurred:" + object.get("result"));
            }
        } catch (Throwable t) {
            StringWriter errors = new StringWriter();
            t.printStackTrace(new PrintWriter(errors));
            String stackTrace = errors.toString();
            presenter.reportCrash(stackTrace, "subscription");
        }
    }
}
