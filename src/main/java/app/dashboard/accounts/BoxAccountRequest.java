package app.dashboard.accounts;

import c.a.c.q;
import c.a.c.w.g;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request for the Box account call. It overrides z() so that each send carries only the
 * X-Requested-With header.
 */
public class BoxAccountRequest extends g {
    public BoxAccountRequest(DashboardActivityBusiness business, int method, String url, JSONObject jsonRequest, q.b_2 listener, q.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> z(){
        HashMap<String,String> headers = new HashMap<>();
        headers.put("X-Requested-With","android-sdk");
        return headers;
    }

}
