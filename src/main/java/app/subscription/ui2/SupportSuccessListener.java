package app.subscription.ui2;

import c.a.c.q;

import com.mivinex.opal.ui.support.SupportActivity;

import org.json.JSONObject;

public class SupportSuccessListener implements q.b_2 {

    public SupportSuccessListener(SupportActivity activity) { }

    @Override
    public void a(Object response) {
        JSONObject object = (JSONObject) response;
    }
}
