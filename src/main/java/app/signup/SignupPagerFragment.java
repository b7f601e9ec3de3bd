package app.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.pager.SignupPagerAdapter;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Wraps the signup pages in a vertical {@link ViewPager2}.
 */
public class SignupPagerFragment extends Fragment{

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * androidx.fragment.app.Fragment#setMenuVisibility(boolean)
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		/* Clears signup errors while the fragment is hosted */
		if (getHost() != null) {
			SignupFragment.clearErrors();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle bundle) {
		View v = inflater.inflate(LayoutRes.fragment_wrapper, parent,
				false);
		ViewPager2 pager = v
				.findViewById(ViewIds.verticalViewPager);
		// Pages scroll vertically and the pager starts on the first page.
		pager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
		pager.setAdapter(new SignupPagerAdapter(this));
		pager.setCurrentItem(0);
		return v;
	}
}
