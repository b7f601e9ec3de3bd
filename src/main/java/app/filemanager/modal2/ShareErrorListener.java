package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * Despite its name, this handles a failure for the create-folder dialog. It shows the network or
 * generic message and re-enables its button.
 */
public class ShareErrorListener implements c.a.c.q.a_2 {

    public final CreateFolderDialog host;

    public ShareErrorListener(CreateFolderDialog host) {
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
        host.folderDialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Removes this listener from the request queue; the progress indicator is not hidden here.
        host.activity.requestQueue.b(this);
    }
}
