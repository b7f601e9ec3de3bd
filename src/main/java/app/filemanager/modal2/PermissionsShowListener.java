/*
 * Holds the permissions dialog and its form controls. Once the dialog is shown, it replaces the
 * Change button's click handler with an ApplyPermissionsClickListener that reads them.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class PermissionsShowListener implements DialogInterface.OnShowListener {
    public final PermissionsDialog permissionsDialog;
    public final CheckBox readBox;
    public final CheckBox writeBox;
    public final CheckBox signInRequiredBox;
    public final CheckBox sendInvitationBox;
    public final EditText messageField;

    @Override
    public void onShow(DialogInterface dialog) {
        // The button exists only after the dialog is shown; setting its View listener here stops
        // AlertDialog from dismissing on click, so validation errors stay visible.
        Button button = permissionsDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new ApplyPermissionsClickListener(this, button));
    }

    public PermissionsShowListener(PermissionsDialog permissionsDialog, CheckBox readBox, CheckBox writeBox, CheckBox signInRequiredBox, CheckBox sendInvitationBox, EditText messageField) {
        this.permissionsDialog = permissionsDialog;
        this.readBox = readBox;
        this.writeBox = writeBox;
        this.signInRequiredBox = signInRequiredBox;
        this.sendInvitationBox = sendInvitationBox;
        this.messageField = messageField;
    }
}
