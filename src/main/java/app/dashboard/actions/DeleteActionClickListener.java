package app.dashboard.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity.ActionHolder;

/**
 * Every click on the delete action only opens the upgrade dialog for the holder's activity;
 * nothing is deleted here.
 */
public class DeleteActionClickListener implements View.OnClickListener {

    public final ActionHolder holder;

    public DeleteActionClickListener(ActionHolder holder) {
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        DashboardActivity.showUpgradeDialog(holder.activity);
    }
}
