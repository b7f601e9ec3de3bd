/*
 * Handles a failed compress request for a CompressDialog. It hides the progress first, then shows
 * a no-internet or generic message chosen by the current network state, re-enables the positive
 * button and cancels queued requests tagged with this listener.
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

public class CompressErrorListener implements Response.ErrorListener {

    public final CompressDialog host;

    public CompressErrorListener(CompressDialog host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        host.hideProgress();
        // The VolleyError is not inspected. Only whether the network is available right now
        // decides which message appears.
        if (!host.activity.isNetworkAvailable()) {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.no_internet_available);
        } else {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.generic_error);
        }
        // Re-enables the compress dialog's positive button so the user can retry.
        AlertDialog compressDialog = host.dialog;
        Button positiveButton = compressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(true);
        host.activity.requestQueue.cancelAll(this);
    }
}
