/*
 * Handles a failed extract request. It hides progress and shows a no-internet or generic message,
 * depending on network state. It then re-enables the positive button through the dialog stored on
 * ExtractModal, so the user can submit again.
 */
package app.filemanager.modal2;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ExtractErrorListener implements Response.ErrorListener {
    public final ExtractModal modal;

    public ExtractErrorListener(ExtractModal modal) {
        this.modal = modal;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.modal.hideProgress();

        if (!this.modal.activity.isNetworkAvailable()) {
            ((TextView) this.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_internet_available);
        } else {
            ((TextView) this.modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
        }
        this.modal.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

        // Volley cancels any still-queued requests whose tag is this listener instance.
        this.modal.activity.requestQueue.cancelAll(this);
    }
}
