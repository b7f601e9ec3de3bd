/*
 * Volley JSON object request that sends the given method, URL, body and listeners to
 * JsonObjectRequest, and sends a single X-Requested-With header on every call.
 */
package app.dashboard.actions;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddGDriveRequest extends JsonObjectRequest {

    public AddGDriveRequest(DashboardActivity activity, int method, String path, JSONObject jsonObject, Response.Listener<JSONObject> jsonObjectResponseListener, Response.ErrorListener errorListener) {
        super(method, path, jsonObject, jsonObjectResponseListener, errorListener);
    }

    /**
     * Builds a new map on each call holding only this header, so no headers from the base request
     * are merged in.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("X-Requested-With", "android-sdk");
        return params;
    }
}
