package app.dashboard.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity.ActionHolder;

/**
 * Every click on this account action only opens the upgrade dialog for the holder's activity; no
 * account change happens here.
 */
public class AccountActionClickListener implements View.OnClickListener{

    public final ActionHolder holder;

    public AccountActionClickListener(ActionHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        DashboardActivity.showUpgradeDialog(holder.activity);
    }
}
