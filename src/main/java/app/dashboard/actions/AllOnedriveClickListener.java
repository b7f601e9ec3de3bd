package app.dashboard.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity.AccountListListener;

/**
 * Click on the "all OneDrive" shortcut of the base dashboard: it only opens the upgrade dialog for
 * the holder's activity; no drive is opened here.
 */
public class AllOnedriveClickListener implements View.OnClickListener{

    public final AccountListListener holder;

    public AllOnedriveClickListener(AccountListListener holder) {
        this.holder = holder;
    }

    /**
     * Every tap opens the upgrade dialog. The holder is dereferenced on each click, so it must not
     * be null.
     */
    @Override
    public void onClick(View v) {
        DashboardActivity.showUpgradeDialog(holder.activity);
    }
}
