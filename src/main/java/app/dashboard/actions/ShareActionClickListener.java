package app.dashboard.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity.ActionHolder;

/**
 * Every click on the share action only opens the upgrade dialog for the holder's activity; nothing
 * is shared here.
 */
public class ShareActionClickListener implements View.OnClickListener{

    public final ActionHolder holder;

    public ShareActionClickListener(ActionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        DashboardActivity.showUpgradeDialog(holder.activity);
    }
}
