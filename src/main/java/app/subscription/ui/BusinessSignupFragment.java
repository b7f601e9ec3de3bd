/*
 * Business variant of the signup form: it reports the app's version name and, after login, sends
 * the user to the business dashboard or into the subscription purchase flow.
 */
package app.subscription.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.signup.SignupFragment;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.syndoclib.ui.main.MainActivity;

public class BusinessSignupFragment extends SignupFragment {
    @Override
    public String getAppVersion(Activity activity) {
        // Stays the empty string when the package lookup fails with NameNotFoundException.
        String versionName = "";
        try{
            versionName =
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                            0).versionName;
        } catch(PackageManager.NameNotFoundException ex){}

        return versionName;
    }

    @Override
    public void openDashboard(String username, String role) {
        if (c instanceof MainActivity) { // MainActivityBusiness routes the login
            ((MainActivity) c).routeAfterLogin(username, role);
            return;
        }
        // Case-insensitive, so "Platinum" also matches; a null role compares false and goes to
        // billing.
        if ("platinum".equalsIgnoreCase(role)) {
            Intent activity = new Intent(c, DashboardActivityBusiness.class);
            activity.putExtra("username", username);
            activity.putExtra("role", role);
            startActivity(activity);
        } else {
            // Other roles start a billing connection; the plan dialog or the dashboard follows
            // from SubscriptionBilling's callbacks.
            new SubscriptionBilling(getActivity(), username, role).connect();
        }
    }
}
