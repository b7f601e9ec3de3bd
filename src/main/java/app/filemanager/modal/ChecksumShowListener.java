/*
 * Connects the checksum dialog's positive button once the dialog is shown, so a tap starts a
 * request instead of closing the dialog.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class ChecksumShowListener implements DialogInterface.OnShowListener {

    public final ChecksumController owner;

    public ChecksumShowListener(ChecksumController owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button can only be fetched after the dialog is shown. Setting its own click listener
        // replaces AlertDialog's dismissing handler. The button is disabled until a
        // ChecksumController listener re-enables it.
        final Button button = owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setEnabled(false);
                owner.sendChecksumRequest();
            }
        });
    }
}
