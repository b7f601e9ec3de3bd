/*
 * Once the shrink dialog is shown, replaces its positive button's click handler with
 * ShrinkClickListener, so a press sends the request and the dialog stays open instead of closing
 * by default.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class ShrinkShowListener implements DialogInterface.OnShowListener {
    public final ShrinkModal shrinkModal;
    public final AlertDialog dialog;

    public ShrinkShowListener(ShrinkModal modalInstance, AlertDialog dialogInstance) {
        this.shrinkModal = modalInstance;
        this.dialog = dialogInstance;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new ShrinkClickListener(ShrinkShowListener.this, button));
    }
}
