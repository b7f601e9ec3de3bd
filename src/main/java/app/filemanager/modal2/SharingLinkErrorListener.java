/*
 * Handles a failed sharing-link request from a PermissionsDialog. It always shows the generic
 * error, without checking the network, and empties the link field so no stale link stays visible.
 * It then cancels queued requests tagged with this listener and hides the progress.
 */
package app.filemanager.modal2;

import android.widget.EditText;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SharingLinkErrorListener implements Response.ErrorListener {
    public final PermissionsDialog host;
    public final EditText linkField;

    public SharingLinkErrorListener(PermissionsDialog host, EditText linkField) {
        this.host = host;
        this.linkField = linkField;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
        errorMessage.setText(StringResources.generic_error);
        linkField.setText("");

        host.activity.requestQueue.cancelAll(this);
        host.hideProgress();
    }
}
