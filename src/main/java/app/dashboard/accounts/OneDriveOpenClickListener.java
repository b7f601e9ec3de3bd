/*
 * Starts the file manager covering all OneDrive accounts on a click. The intent holds the owning
 * business object's user name and role, an empty account name and the provider key allOnedrive.
 */
package app.dashboard.accounts;

import android.content.Intent;
import android.view.View;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness.AccountSection;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

public class OneDriveOpenClickListener implements View.OnClickListener {
    public final AccountSection owner;

    public OneDriveOpenClickListener(AccountSection owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), FileManagerActivityBusiness.class);
        // If role is null here, toString() throws NullPointerException and the intent is never
        // sent.
        intent.putExtra("username", owner.business.username);
        intent.putExtra("role", owner.business.role.toString());
        intent.putExtra("accountName", "");
        intent.putExtra("provider", "allOnedrive");
        v.getContext().startActivity(intent);
    }
}
