package app.subscription.ui2;

import com.android.volley.Response;

import com.mivinex.opal.ui.support.SupportActivity;

import org.json.JSONObject;

public class SupportSuccessListener implements Response.Listener {

    public SupportSuccessListener(SupportActivity activity) { }

    @Override
    public void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
    }
}
