/*
 * Provides ViewPager2 pages for the signup screen: position 0 is the SignupFragment form and each
 * later position is an ImageSlideFragment for that index.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.signup.ImageSlideFragment;
import app.signup.SignupFragment;

public class SignupPagerAdapter extends FragmentStateAdapter {

    @Override
    public int getItemCount() {
        // The page count equals the number of entries in ImageSlideFragment.imageIds, including
        // position 0, which shows the form.
        return ImageSlideFragment.imageIds.size();
    }

    public SignupPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;

        if (position > 0) {
            // Creating any slide page clears the signup form's errors.
            SignupFragment.clearErrors();
            fragment = new ImageSlideFragment(position);
        } else {
            fragment = new SignupFragment();
        }

        return fragment;
    }
}
