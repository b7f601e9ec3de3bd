/*
 * Login page whose openDashboard() sends platinum users, matched case-insensitively, straight to
 * the business dashboard and starts subscription billing for any other role, unless the host
 * MainActivity routes the login itself.
 */
package app.subscription.ui;

import android.content.Intent;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.syndoclib.ui.main.MainActivity;

public class PlatinumRedirectFragment extends app.signup.LoginFragment {
    @Override
    public void openDashboard(String username, String role) {
        if (context instanceof MainActivity) { // MainActivityBusiness routes the login
            ((MainActivity) context).routeAfterLogin(username, role);
            return;
        }
        if ("platinum".equalsIgnoreCase(role)) {
            Intent activity = new Intent(context, DashboardActivityBusiness.class);
            activity.putExtra("username", username);
            activity.putExtra("role", role);
            startActivity(activity);
        } else {
            // No dashboard is opened here; SubscriptionBilling opens it once the server confirms a
            // purchase.
            new SubscriptionBilling(getActivity(), username, role).connect();
        }
    }
}
