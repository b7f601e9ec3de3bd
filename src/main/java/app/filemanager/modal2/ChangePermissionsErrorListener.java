/*
 * Handles a failed permissions-change request from a PermissionsDialog. It shows an error message
 * that depends on the network state, re-enables the dialog's positive button so the user can
 * retry, cancels queued requests tagged with this listener and hides the progress indicator.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ChangePermissionsErrorListener implements Response.ErrorListener {

    public final PermissionsDialog host;

    public ChangePermissionsErrorListener(PermissionsDialog host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The VolleyError itself is never examined. Only the network state at the moment of
        // failure decides between the no-internet text and the generic error.
        if (!host.activity.isNetworkAvailable()) {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.no_internet_available);
        } else {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.generic_error);
        }

        AlertDialog permissionsDialog = host.dialog;
        Button positiveButton = permissionsDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(true);
        host.activity.requestQueue.cancelAll(this);
        host.hideProgress();
    }
}
