package app.subscription.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import app.signup.SignupPagerFragment;

import com.mivinex.opal.R;

/**
 * Replaces the parent's pager with a vertical ViewPager2 fed by VerticalPagerAdapter.
 */
public class BusinessSignupPagerFragment extends SignupPagerFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false: the view is returned, and the framework adds it to container.
        View rootView = inflater
                .inflate(R.layout.fragment_wrapper, container, false);

        ViewPager2 viewPager = rootView.findViewById(R.id.verticalViewPager);

        // Vertical paging, so the user swipes up from the signup form to the image slides.
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

        // Bound to this fragment so child pages follow its lifecycle.
        VerticalPagerAdapter adapter = new VerticalPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Always opens on the signup form, even when state is restored.
        viewPager.setCurrentItem(0);
        return rootView;
    }
}
