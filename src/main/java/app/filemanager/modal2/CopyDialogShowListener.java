/*
 * Once the copy dialog is shown and its buttons exist, this listener attaches the copy handler to
 * the positive button, replacing the default click that would close the dialog.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;

public class CopyDialogShowListener implements DialogInterface.OnShowListener {

    public final CopyDialog copyDialog;
    public final AlertDialog dialog;

    public CopyDialogShowListener(CopyDialog copyDialog, AlertDialog dialog) {
        this.copyDialog = copyDialog;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button is taken from the stored AlertDialog, which is the same dialog this listener
        // is registered on.
        Button b = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new CopyButtonClickListener(this, b));
    }
}
