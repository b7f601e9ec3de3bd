/*
 * Handles a failed network request for the decrypt dialog: it stops the host's progress indicator
 * and shows a no-internet or generic error in the dialog. It then re-enables the positive button
 * so the user can try again.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DecryptErrorListener implements Response.ErrorListener {

    public final AlertDialog dialog;
    public final DecryptDialog host;

    public DecryptErrorListener(DecryptDialog host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        host.hideProgress();
        if (!host.activity.isNetworkAvailable()) {
            ((TextView) host.dialogView.findViewById(R.id.errorMessage))
                    .setText(R.string.no_internet_available);
        } else {
            ((TextView) host.dialogView.findViewById(R.id.errorMessage))
                    .setText(R.string.generic_error);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Cancels any queued requests whose tag is this listener object.
        host.activity.requestQueue.cancelAll(this);
    }
}
