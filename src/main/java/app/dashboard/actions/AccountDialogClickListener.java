package app.dashboard.actions;

import android.content.DialogInterface;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Positive button of the remove-account confirmation: asks the server to remove the named account
 * of the user.
 */
public class AccountDialogClickListener implements DialogInterface.OnClickListener{

    public final DashboardActivity activity;
    public final String username;
    public final String accountName;

    public AccountDialogClickListener(DashboardActivity activity, String username, String accountName) {
        this.activity = activity;
        this.username = username;
        this.accountName = accountName;
    }

    /**
     * The button index is not checked, so the account is removed whichever button this listener is
     * attached to. Attach it only to the confirming button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DashboardActivity.removeAccount(activity, username, accountName);
    }
}
