/*
 * Handles a failed encrypt request. It hides the modal's progress and shows a no-internet or
 * generic message, depending on whether the network is available. It then re-enables the positive
 * button that EncryptSubmitListener disabled, so the user can submit again.
 */
package app.filemanager.modal2;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class EncryptErrorListener implements Response.ErrorListener {
    public final EncryptModal modal;
    public final AlertDialog dialog;

    public EncryptErrorListener(EncryptModal modal, AlertDialog dialog) {
        this.modal = modal;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.modal.hideProgress();

        if (!this.modal.activity.isNetworkAvailable()) {
            ((TextView) this.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_internet_available);
        } else {
            ((TextView) this.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
        }
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

        // Volley cancels any still-queued requests whose tag is this listener instance.
        this.modal.activity.requestQueue.cancelAll(this);
    }
}
