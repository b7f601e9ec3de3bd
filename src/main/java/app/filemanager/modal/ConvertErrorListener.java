package app.filemanager.modal;

import android.widget.TextView;

import com.mivinex.opal.R;

/**
 * Handles transport failure of a convert request; the message shown depends on whether the network
 * is available.
 */
public class ConvertErrorListener implements c.a.c.q.a_2 {

    public final ConvertDialog convertDialog;

    public final b.b.k.g dialog;

    public ConvertErrorListener(ConvertDialog convertDialog,
                         b.b.k.g dialog){
        this.convertDialog = convertDialog;
        this.dialog = dialog;
    }

    @Override
    public void b(c.a.c.u error)
    {
        convertDialog.hideProgress();
        if(convertDialog.activity.isNetworkAvailable()) {
            TextView errorView = convertDialog.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.generic_error);
        } else {
            TextView errorView = convertDialog.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.no_internet_available);
        }
        // -1 is the positive button
        dialog.c(-1).setEnabled(true);
        // The listener is passed to the queue's b method after the failure has been shown.
        convertDialog.activity.requestQueue.b(this);
    }
}
