/*
 * Dialog button listener with empty constructor and click bodies; pressing the button executes
 * nothing here.
 */
package app.dashboard.actions;

import android.content.DialogInterface;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public class DismissDialogClickListener implements DialogInterface.OnClickListener{

    public DismissDialogClickListener(DashboardActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
