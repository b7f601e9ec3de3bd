/*
 * Handles a failed copy request. It hides the progress, shows a no-internet or generic message
 * based on the current network state, re-enables the copy button through the AlertDialog it was
 * given and cancels queued requests tagged with this listener.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class CopyErrorListener implements Response.ErrorListener {

    public final CopyDialog host;
    public final AlertDialog dialog;

    public CopyErrorListener(CopyDialog host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        host.hideProgress();
        if (!host.activity.isNetworkAvailable()) {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.no_internet_available);
        } else {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.generic_error);
        }
        // CopyButtonClickListener disabled this button when the copy was sent, so enabling it lets
        // the user retry.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        host.activity.requestQueue.cancelAll(this);
    }
}
