package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * Shows a generic error when the permissions request fails.
 */
public class FolderErrorListener implements c.a.c.q.a_2 {

    public final PermissionsDialog owner;

    public FolderErrorListener(PermissionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void b(c.a.c.u error) {
        ((TextView) owner.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
        owner.dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Passes this listener to the queue's b method.
        owner.activity.requestQueue.b(this);
        owner.hideProgress();
    }

}
