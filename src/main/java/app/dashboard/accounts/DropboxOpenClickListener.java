/*
 * Opens the file manager for all Dropbox accounts when the view is clicked. The user name and role
 * come from the owning section's business object, with an empty account name and the provider key
 * allDropbox.
 */
package app.dashboard.accounts;

import android.content.Intent;
import android.view.View;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness.AccountSection;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

public class DropboxOpenClickListener implements View.OnClickListener{
    public final AccountSection owner;
    public DropboxOpenClickListener(AccountSection owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), FileManagerActivityBusiness.class);
        intent.putExtra("username", owner.business.username);
        // A null role makes toString() throw NullPointerException, and then the activity is not
        // started.
        intent.putExtra("role", owner.business.role.toString());
        intent.putExtra("accountName", "");
        intent.putExtra("provider", "allDropbox");
        v.getContext().startActivity(intent);
    }

}
