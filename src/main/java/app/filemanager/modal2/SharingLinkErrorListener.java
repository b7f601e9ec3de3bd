package app.filemanager.modal2;

import android.widget.EditText;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * On any request failure it shows the generic error and clears the link field, with no network
 * check.
 */
public class SharingLinkErrorListener implements c.a.c.q.a_2 {
    public final PermissionsDialog host;
    public final EditText linkField;

    public SharingLinkErrorListener(PermissionsDialog host, EditText linkField) {
        this.host = host;
        this.linkField = linkField;
    }

    @Override
    public void b(c.a.c.u error) {
        TextView errorMessage = host.dialogView.findViewById(ViewIds.errorMessage);
        errorMessage.setText(StringResources.generic_error);
        linkField.setText("");

        // Removes this listener from the request queue after handling the error.
        host.activity.requestQueue.b(this);
        host.hideProgress();
    }
}
