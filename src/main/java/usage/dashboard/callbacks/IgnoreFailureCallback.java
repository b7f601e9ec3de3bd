package usage.dashboard.callbacks;

import c.a.c.q;
import c.a.c.u;

import com.mivinex.opal.ui.usage.UsageDashboardActivity;

/**
 * Failure handler that ignores every error; the constructor argument is not kept.
 */
public class IgnoreFailureCallback implements q.a_2 {

    public IgnoreFailureCallback(UsageDashboardActivity activity) {
    }

    @Override
    public void b(u error) {
    }
}
