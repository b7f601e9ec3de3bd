/*
 * Supplies four fixed pages to a fragment pager: the business signup pager, a login page that
 * routes to the dashboard or to billing, and the forgot-password and reset-password pages.
 */
package app.subscription.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.signup.ForgotPasswordFragment;
import app.signup.ResetPasswordFragment;

public class BusinessLoginPagerAdapter extends FragmentPagerAdapter {

    public BusinessLoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; positions outside 0–3 get null, and getCount() keeps
        // the pager inside that range.
        switch (position) {
            case 0:
                return new BusinessSignupPagerFragment();
            case 1:
                return new PlatinumRedirectFragment();
            case 2:
                return new ForgotPasswordFragment();
            case 3:
                return new ResetPasswordFragment();
            default:
                return null;
        }
    }
}
