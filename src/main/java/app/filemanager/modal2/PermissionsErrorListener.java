package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * Same as the compress error listener, except the progress indicator is hidden last rather than
 * first.
 */
public class PermissionsErrorListener implements c.a.c.q.a_2 {

    public final PermissionsDialog host;

    public PermissionsErrorListener(PermissionsDialog host) {
        this.host = host;
    }

    @Override
    public void b(c.a.c.u error) {
        if (!host.activity.isNetworkAvailable()) {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.no_internet_available);
        } else {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.generic_error);
        }

        // Re-enables the permissions dialog's positive button so the user can retry.
        b.b.k.g createFolderDialog = host.dialog;
        Button createFolderButton = createFolderDialog.c(DialogInterface.BUTTON_POSITIVE);
        createFolderButton.setEnabled(true);
        host.activity.requestQueue.b(this);
        host.hideProgress();
    }
}
