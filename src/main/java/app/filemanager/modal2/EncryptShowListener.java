/*
 * Once the encrypt dialog is shown, replaces the positive button's click handler with
 * EncryptSubmitListener. Clicks then validate and post without AlertDialog dismissing the dialog.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class EncryptShowListener implements DialogInterface.OnShowListener {
    public final EncryptModal modal;
    public final AlertDialog dialog;

    public EncryptShowListener(EncryptModal modal, AlertDialog dialog) {
        this.modal = modal;
        this.dialog = dialog;
    }


    @Override
    public void onShow(final DialogInterface dialog) {
        final Button b = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new EncryptSubmitListener(this, b));
    }
}
