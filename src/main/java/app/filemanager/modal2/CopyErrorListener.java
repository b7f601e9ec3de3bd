package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * Handles copy request failures. It re-enables the positive button of the dialog passed in so the
 * user can retry.
 */
public class CopyErrorListener implements c.a.c.q.a_2 {

    public final CopyDialog host;
    public final b.b.k.g dialog;

    public CopyErrorListener(CopyDialog host, b.b.k.g dialog) {
        this.host = host;
        this.dialog = dialog;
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
        dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Removes this listener from the request queue after handling the error.
        host.activity.requestQueue.b(this);
    }
}
