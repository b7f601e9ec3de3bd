/*
 * Validates the encrypt form on each positive-button click and starts the request. The button is
 * disabled first to block double submits. It is re-enabled here if the name or key is blank.
 * Otherwise it stays disabled until reqEncrypt's response or error listener re-enables it.
 */
package app.filemanager.modal2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

public class EncryptSubmitListener implements View.OnClickListener {
    public final EncryptShowListener showListener;
    public final Button button;

    public EncryptSubmitListener(EncryptShowListener showListener, Button button) {
        this.showListener = showListener;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        this.button.setEnabled(false);

        TextView etNewFilename = (TextView) this.showListener.modal.dialogView.findViewById(ViewIds.newName);
        TextView etEncryptKey = (TextView) this.showListener.modal.dialogView.findViewById(ViewIds.encryptKey);

        // Both values are trimmed, so input made only of whitespace counts as blank and
        // surrounding spaces are never sent.
        String singleFileName = etNewFilename.getText().toString().trim();
        String encryptKey = etEncryptKey.getText().toString().trim();

        if (singleFileName.equals("")) {
            ((TextView) showListener.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_invalid_filename);
            this.button.setEnabled(true);
        } else if (encryptKey.trim().equals("")) {
            ((TextView) showListener.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.encrypt_key_cannot_be_blank);
            this.button.setEnabled(true);
        } else {
            // The keyboard is hidden from whichever field has focus. If the name field is not
            // focused, the key field is used.
            TextView focusedEditText = etNewFilename.isFocused() ? etNewFilename : etEncryptKey;
            this.showListener.modal.activity.hideKeyboard(focusedEditText);

            EncryptModal.reqEncrypt(this.showListener.modal, this.showListener.dialog, singleFileName, encryptKey);
        }
    }
}
