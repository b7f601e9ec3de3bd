/*
 * Builds the launcher: onCreate keeps the activity in context and calls initViews, which sets the
 * layout, locks portrait, gives the pager its four pages and may turn it to the login page.
 * routeAfterLogin starts DashboardActivity with the username and role as extras and does not
 * finish this activity.
 */
package com.mivinex.syndoclib.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import app.locale.LocaleActivity;
import app.pager.LoginPagerAdapter;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Start screen: the login pager. A successful login or signup ends in routeAfterLogin, which
 * opens the dashboard.
 */
public class MainActivity extends LocaleActivity {

    public Context context;
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // routeAfterLogin builds its Intent from this field, so it is set before anything can call
        // it.
        context = this;
        initViews();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void initViews() {
        setContentView(LayoutRes.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // ADJUST_PAN shifts the window so the focused field stays above the keyboard, instead of
        // resizing the pager.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        viewPager = findViewById(ViewIds.horizontalViewPager);
        viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
        // After a logout the pager opens on the login page instead of signup.
        String login = getIntent().getStringExtra(getString(StringResources.display_login_message));
        if (login != null && login.equals(getString(StringResources.display_login))) {
            // On a new pager getCurrentItem is 0, signup, so this lands on page 1, the login form.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    public void routeAfterLogin(String username, String role) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("role", role);
        startActivity(intent);
    }
}
