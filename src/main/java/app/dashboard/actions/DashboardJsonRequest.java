package app.dashboard.actions;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON request that adds an "X-Requested-With: android-sdk" header to every call; the activity
 * argument is unused.
 */
public class DashboardJsonRequest extends c.a.c.w.g {

    public DashboardJsonRequest(DashboardActivity activity, int method, String path, JSONObject jsonObject, c.a.c.q.b_2 jsonObjectResponseListener, c.a.c.q.a_2 errorListener) {
        super(method, path, jsonObject, jsonObjectResponseListener, errorListener);
    }

    @Override
    public Map<String, String> z() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("X-Requested-With", "android-sdk");
        return params;
    }
}
