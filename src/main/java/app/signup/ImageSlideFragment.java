/*
 * Shows one of eight slide images, picked by a 1-based index, and reacts to taps on it. A tap on
 * the first slide opens a web view with the about-us address, and a tap on the second returns both
 * pagers to their first page. The index travels through the fragment arguments, so it survives the
 * system recreating the fragment.
 */
package app.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.R;

import com.mivinex.syndoclib.ui.main.MainWebview;

import java.util.Arrays;
import java.util.List;

public class ImageSlideFragment extends Fragment implements View.OnClickListener {

    /**
     * Slide index n shows entry n - 1, so index 1 gives the first drawable and index 8 the last.
     */
    public static final List<Integer> imageIds = Arrays.asList(
            R.drawable.main_image1,
            R.drawable.main_image2,
            R.drawable.main_image3,
            R.drawable.main_image4,
            R.drawable.main_image5,
            R.drawable.main_image6,
            R.drawable.main_image7,
            R.drawable.main_image8
    );

    public Context context;
    public int index;

    /**
     * Used when the system recreates the fragment; index then comes from the arguments in
     * onAttach, or stays 0 if none were set.
     */
    public ImageSlideFragment() {
    }


    public ImageSlideFragment(int index) {
        super();
        this.index = index;
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        setArguments(arguments); //kept when the system recreates the fragment
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);
        // Index 0, the default, lands here; no click listener is attached in this case, so onClick
        // never runs for it.
        if (index < 1) { //no image for this index: go back to the first vertical page
            ViewPager2 viewPager2 = getActivity().findViewById(R.id.verticalViewPager);
            viewPager2.setCurrentItem(0);
            return view;
        }

        imageView.setImageResource(imageIds.get(index - 1));
        imageView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        ViewPager viewPager = activity.findViewById(R.id.horizontalViewPager);
        ViewPager2 viewPager2 = activity.findViewById(R.id.verticalViewPager);

        Intent intent = new Intent(context, MainWebview.class);

        // Any index other than 1 or 2 ignores the tap.
        switch (index) {
            case 1: {
                intent.putExtra("url", getString(R.string.about_us));
                startActivity(intent);
                break;
            }
            case 2: {
                viewPager2.setCurrentItem(0);
                viewPager.setCurrentItem(0);
                break;
            }
            default:
                break;
        }
    }

}
