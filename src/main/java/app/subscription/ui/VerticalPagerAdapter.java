/*
 * Builds the pages for the business signup pager: position 0 is the business signup form, and
 * every later position is an image slide built with its position number.
 */
package app.subscription.ui;

import androidx.fragment.app.Fragment;

import app.pager.SignupPagerAdapter;
import app.signup.ImageSlideFragment;
import app.signup.SignupFragment;

public class VerticalPagerAdapter extends SignupPagerAdapter {
    public VerticalPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        if (position > 0) {
            // Runs for every slide page the pager creates; creating the form page at position 0
            // does not clear the errors.
            SignupFragment.clearErrors();
            Fragment fragment = new ImageSlideFragment(position);
            return fragment;
        } else {
            return new BusinessSignupFragment();
        }
    }
}
