package app.dashboard.accounts;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request for the add-Dropbox-business-account call. It overrides getHeaders() so that each send carries only the
 * X-Requested-With header.
 */
public class AddDropboxBusinessRequest extends JsonObjectRequest {
    public AddDropboxBusinessRequest(DashboardActivityBusiness business, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * A fresh map is returned on each send. The superclass headers are replaced rather than
     * extended, so X-Requested-With is the only header.
     */
    @Override
    public Map<String, String> getHeaders(){
        HashMap<String,String> headers = new HashMap<>();
        headers.put("X-Requested-With","android-sdk");
        return headers;
    }

}
