package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * Handles network-level failure of a compress request. It distinguishes no connectivity from other
 * errors only by the device's current network state.
 */
public class CompressErrorListener implements c.a.c.q.a_2 {

    public final CompressDialog host;

    public CompressErrorListener(CompressDialog host) {
        this.host = host;
    }

    @Override
    public void b(c.a.c.u error) {
        host.hideProgress();
        if (!host.activity.isNetworkAvailable()) {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.no_internet_available);
        } else {
            TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
            errorMessage.setText(StringResources.generic_error);
        }
        // The variable names come from the create-folder flow, but this is the compress dialog's
        // positive button.
        b.b.k.g createFolderDialog = host.dialog;
        Button createFolderButton = createFolderDialog.c(DialogInterface.BUTTON_POSITIVE);
        createFolderButton.setEnabled(true);
        // Removes this listener from the request queue after handling the error.
        host.activity.requestQueue.b(this);
    }
}
