/*
 * Handles the Change button of the permissions dialog. It sends a change request when the edited
 * permission list differs from the original, and an add request when new user ids were entered. If
 * neither applies, it shows an error instead. One click can queue both requests.
 */
package app.filemanager.modal2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dashboard.adapter.SharedWith;
import app.resources.StringResources;
import app.resources.ViewIds;

public class ApplyPermissionsClickListener implements View.OnClickListener {
    public final PermissionsShowListener showListener;
    public final Button button;

    @Override
    public void onClick(View v) {
        // Disabled first so repeat taps do nothing; this listener re-enables it only on its two
        // validation errors.
        button.setEnabled(false);
        boolean currentListChanged = false;
        // contains() compares by equals, so any current entry that matches no original entry marks
        // the list as changed.
        for (SharedWith item : showListener.permissionsDialog.currentPermissions) {
            if (!showListener.permissionsDialog.originalPermissions.contains(item)) {
                currentListChanged = true;
                break;
            }
        }

        if (currentListChanged) {
            showListener.permissionsDialog.changePermissions();
        }
        if (showListener.permissionsDialog.userIds.size() != 0) {
            // With new ids but neither box ticked, the error is shown and the button comes back; a
            // change request may already be queued by then.
            if (!showListener.readBox.isChecked() && !showListener.writeBox.isChecked()) {
                ((TextView) showListener.permissionsDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(showListener.permissionsDialog.activity.getString(StringResources.error_no_permission_selected));
                button.setEnabled(true);
            }
            else {
                String permissions = null;
                // Read alone gives "readOnly"; write, with or without read, gives "edit". The
                // check above ensures at least one box is ticked, so permissions is never null
                // here.
                if (showListener.readBox.isChecked() && !showListener.writeBox.isChecked())
                    permissions = "readOnly";
                else if (showListener.writeBox.isChecked())
                    permissions = "edit";
                showListener.permissionsDialog.addPermissions(permissions, showListener.signInRequiredBox.isChecked(), showListener.sendInvitationBox.isChecked(), showListener.messageField.getText().toString());
            }
        }
        if (!currentListChanged && showListener.permissionsDialog.userIds.size() == 0) {
            ((TextView) showListener.permissionsDialog.dialogView.findViewById(ViewIds.errorMessage)).setText(showListener.permissionsDialog.activity.getString(StringResources.error_no_ids_added));
            button.setEnabled(true);
        }
    }

    public ApplyPermissionsClickListener(PermissionsShowListener permissionsShowListener, Button button) {
        this.showListener = permissionsShowListener;
        this.button = button;
    }
}
