package app.dashboard.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity.ActionHolder;

/**
 * Every click on the rename action only opens the upgrade dialog for the holder's activity;
 * nothing is renamed here.
 */
public class RenameActionClickListener implements View.OnClickListener {

    public final ActionHolder holder;

    public RenameActionClickListener(ActionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        DashboardActivity.showUpgradeDialog(holder.activity);
    }
}
