/*
 * Opens the file manager for all S3 drives on click. It passes the user name and role from the
 * owning section's business object, an empty account name and the provider key allS3drive.
 */
package app.dashboard.accounts;

import android.content.Intent;
import android.view.View;

import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness.AccountSection;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

public class S3OpenClickListener implements View.OnClickListener{
    public final AccountSection owner;
    public S3OpenClickListener(AccountSection owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), FileManagerActivityBusiness.class);
        intent.putExtra("username", owner.business.username);
        // A role that is still null throws NullPointerException from toString(), so the screen
        // does not open.
        intent.putExtra("role", owner.business.role.toString());
        intent.putExtra("accountName", "");
        intent.putExtra("provider", "allS3drive");
        v.getContext().startActivity(intent);
    }

}
