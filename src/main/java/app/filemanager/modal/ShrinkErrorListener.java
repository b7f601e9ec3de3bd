package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mivinex.opal.R;

/**
 * Handles a failed shrink request.
 */
public class ShrinkErrorListener implements c.a.c.q.a_2 {
    public final ShrinkModal shrinkModal;
    public final b.b.k.g dialog;

    public ShrinkErrorListener(ShrinkModal shrinkModalInstance, b.b.k.g dialogInstance) {
        this.shrinkModal = shrinkModalInstance;
        this.dialog = dialogInstance;
    }

    @Override
    public void b(c.a.c.u error) {
        shrinkModal.hideProgress();
        TextView errorView;
        // Picks the message from current network state, not from the error itself.
        if (!shrinkModal.activity.isNetworkAvailable()) {
            errorView = (TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.no_internet_available);
        } else {
            errorView = (TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.generic_error);
        }
        dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // Passes this listener to the queue's b method after handling.
        shrinkModal.activity.requestQueue.b(this);
    }
}
