package com.mivinex.opal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import app.subscription.ui.BusinessLoginPagerAdapter;
import app.subscription.ui.SubscriptionBilling;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.syndoclib.ui.main.MainActivity;

/**
 * Main activity of the business app. After login, platinum users are
 * sent to the business dashboard; all other users go through the
 * subscription billing flow.
 */
public class MainActivityBusiness extends MainActivity {

	/* Firebase Analytics instance used to log the dashboard navigation. */
	public FirebaseAnalytics analytics;

    /* (non-Javadoc)
     * @see com.mivinex.syndoclib.ui.main.MainActivity#
     * routeAfterLogin(java.lang.String, java.lang.String)
     */
	@Override
	public void routeAfterLogin(String username, String role) {
		analytics = FirebaseAnalytics.getInstance(this);
		// Case does not matter, so "Platinum" and "PLATINUM" also reach the dashboard; a null role
		// goes to billing.
		if ("platinum".equalsIgnoreCase(role)) {
			Intent intent = new Intent(context,
					DashboardActivityBusiness.class);
			intent.putExtra("username", username);
			intent.putExtra("role", role);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.
					ITEM_ID, "MainActivity");
			bundle.putString(FirebaseAnalytics.Param.
					ITEM_NAME, MainActivityBusiness.class.getSimpleName());
			bundle.putString(FirebaseAnalytics.Param.
					CONTENT_TYPE, "activity");
			// The select_content event is logged only on the platinum path, before the dashboard
			// starts.
			analytics.logEvent("select_content",
					bundle);
			startActivity(intent);
		} else {
			// Non-platinum users, including a null role, go through billing, which gets the
			// username and role.
			SubscriptionBilling subBill = new SubscriptionBilling(this,
					username, role);
			subBill.connect();
		}
	}

    /* (non-Javadoc)
     * @see com.mivinex.syndoclib.ui.main.
     * MainActivity#initViews()
     */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void initViews() {
		/* Sets content view to layout affiliated with ID */
		setContentView(R.layout.activity_main);
		/* Locks the screen to portrait orientation */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		/* Pans the window when the keyboard is shown */
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.viewPager = findViewById(R.id.horizontalViewPager);
		this.viewPager.setAdapter(new BusinessLoginPagerAdapter(getSupportFragmentManager()));
		Intent intent = getIntent();
		String login = intent
				.getStringExtra(getString(R.string.display_login_message));
		// When the intent asks to show login, the pager moves one page to the right of its current
		// page; a missing extra leaves it where it is.
		if (login != null && login.equals(getString(R.string.display_login))) {
			this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1);
		}
	}
}
