package app.subscription.ui2;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.opal.ui.support.SupportActivity;

public class SupportErrorListener implements q.a_2 {

    public SupportErrorListener(SupportActivity activity) { }

    @Override
    public void b(u error) {
    }
}
