package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.signup.ForgotPasswordFragment;
import app.signup.LoginFragment;
import app.signup.ResetPasswordFragment;
import app.signup.SignupPagerFragment;

/**
 * Horizontal pager of the login screen: signup, login, forgot password, reset password.
 * The "display login" extra moves it one page on, to login; a sent reset link moves it on to
 * the reset page and a reset password moves it two pages back, to login.
 */
public class LoginPagerAdapter extends FragmentPagerAdapter {

    public LoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Four pages, one per case in getItem; MainActivity, the reset flow and the tests address
        // these pages by position.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are fixed: login must stay one page after signup, and reset one page after
        // forgot password.
        switch (position) {
            case 0:
                return new SignupPagerFragment();
            case 1:
                return new LoginFragment();
            case 2:
                return new ForgotPasswordFragment();
            case 3:
                return new ResetPasswordFragment();
            default:
                return null;
        }
    }
}
