/*
 * Handles a failed shrink request. It hides progress and shows a no-internet message when the
 * activity reports no network, or a generic error otherwise. It then re-enables the positive
 * button of the dialog it was given so the user can retry.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.opal.R;

public class ShrinkErrorListener implements Response.ErrorListener {
    public final ShrinkModal shrinkModal;
    /**
     * Kept here because ShrinkModal holds its dialog only in a local variable, so this reference
     * is the only way to reach the positive button.
     */
    public final AlertDialog dialog;

    public ShrinkErrorListener(ShrinkModal shrinkModalInstance, AlertDialog dialogInstance) {
        this.shrinkModal = shrinkModalInstance;
        this.dialog = dialogInstance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        shrinkModal.hideProgress();
        TextView errorView;
        if (!shrinkModal.activity.isNetworkAvailable()) {
            errorView = shrinkModal.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.no_internet_available);
        } else {
            errorView = shrinkModal.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.generic_error);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Passes this listener to the queue's cancelAll after handling.
        shrinkModal.activity.requestQueue.cancelAll(this);
    }
}
