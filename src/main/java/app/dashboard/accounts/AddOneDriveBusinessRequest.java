package app.dashboard.accounts;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request for the add-OneDrive-business-account call. It overrides getHeaders() so that every send carries the fixed
 * X-Requested-With header.
 */
public class AddOneDriveBusinessRequest extends JsonObjectRequest {
    public AddOneDriveBusinessRequest(DashboardActivityBusiness business, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * A new map is returned per send, holding only X-Requested-With. Any superclass headers are
     * replaced, not merged, so add other headers here.
     */
    @Override
    public Map<String, String> getHeaders(){
        HashMap<String,String> headers = new HashMap<>();
        headers.put("X-Requested-With","android-sdk");
        return headers;
    }
}
