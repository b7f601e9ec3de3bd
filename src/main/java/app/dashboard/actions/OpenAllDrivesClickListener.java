/*
 * Opens the activity's file manager screen across all drives at once. The intent carries the
 * holder activity's username and role, an empty account name and the provider value allDrives.
 */
package app.dashboard.actions;

import android.content.Intent;
import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity.AccountListListener;

public class OpenAllDrivesClickListener implements View.OnClickListener {

    public final AccountListListener holder;

    public OpenAllDrivesClickListener(AccountListListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The target screen class comes from fileManagerClass on the holder's activity.
        Intent intent = new Intent(v.getContext(),holder.activity.fileManagerClass());
        intent.putExtra("username", holder.activity.username);
        intent.putExtra("role", holder.activity.role.toString());
        intent.putExtra("accountName", "");
        intent.putExtra("provider","allDrives");
        v.getContext().startActivity(intent);
    }
}
