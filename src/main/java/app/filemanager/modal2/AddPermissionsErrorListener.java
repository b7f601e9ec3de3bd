/*
 * Volley error callback for a permissions request made from a PermissionsDialog: it puts the
 * generic error text into the dialog's error view, enables the confirm button again, cancels
 * queued requests tagged with this listener and hides the progress indicator.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shows a generic error when the permissions request fails.
 */
public class AddPermissionsErrorListener implements Response.ErrorListener {

    public final PermissionsDialog owner;

    public AddPermissionsErrorListener(PermissionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ((TextView) owner.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
        // Enabling the positive button lets the user send the request again.
        owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Passes this listener to the queue's cancelAll.
        owner.activity.requestQueue.cancelAll(this);
        owner.hideProgress();
    }

}
