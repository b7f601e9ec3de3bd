package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles a failed grantGroupAccess request of the create-folder dialog. It shows the network or
 * generic message and re-enables its button.
 */
public class GrantGroupAccessErrorListener implements Response.ErrorListener {

    public final CreateFolderDialog host;

    public GrantGroupAccessErrorListener(CreateFolderDialog host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The message follows network state at failure time; the VolleyError itself is not read.
        if (!host.activity.isNetworkAvailable()) {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.no_internet_available);
        } else {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.generic_error);
        }
        // Needed here because the create listener leaves confirm disabled once it has sent the
        // grant request.
        host.folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        host.hideProgress();
        // Removes this listener from the request queue.
        host.activity.requestQueue.cancelAll(this);
    }
}
