/*
 * Runs when the move dialog appears, since AlertDialog buttons exist only then, and puts
 * MoveDialogClickListener on the positive button so tapping it no longer dismisses the dialog by
 * itself.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class MoveDialogShowListener implements DialogInterface.OnShowListener {
    public final MoveDialog moveDialog;
    public final AlertDialog dialog;

    public MoveDialogShowListener(final MoveDialog moveDialog, final AlertDialog dialog) {
        this.moveDialog = moveDialog;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        final Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new MoveDialogClickListener(this, button));
    }
}
