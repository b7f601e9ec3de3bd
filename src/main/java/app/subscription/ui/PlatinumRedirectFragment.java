package app.subscription.ui;

import android.content.Intent;

import app.signup.AccountFragment;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

public class PlatinumRedirectFragment extends AccountFragment {
    @Override
    public void openDashboard(String username, String role) {
        // Role match ignores case, so "Platinum" also opens the business dashboard directly.
        if ("platinum".equalsIgnoreCase(role)) {
            Intent activity = new Intent(context, DashboardActivityBusiness.class);
            activity.putExtra("username", username);
            activity.putExtra("role", role);
            startActivity(activity);
        } else {
            // Any other role, including null, starts a billing connection instead of opening the
            // dashboard.
            new SubscriptionBilling(k(), username, role).connect();
        }
    }
}
