/*
 * Forwards a click on its view to the activity's onAddS3DriveAccount, passing along the clicked
 * view.
 */
package app.dashboard.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public class AddS3DriveClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public AddS3DriveClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onAddS3DriveAccount(v);
    }
}
