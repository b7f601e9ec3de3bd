package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * Error callback for a move request: shows an offline or generic message, re-enables the positive
 * button so the user can retry, then removes itself from the request queue.
 */
public class ErrorDialogListener implements c.a.c.q.a_2 {
    public final MoveDialog activity;
    public final b.b.k.g dialog;

    @Override
    public void b(c.a.c.u error) {
        activity.hideProgress();
        // The message depends on network state at failure time, not on the error passed in.
        if (!activity.activity.isNetworkAvailable()){
            ((TextView) activity.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_internet_available);
        }
        else {
            ((TextView) activity.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
        }
        // The positive button must be re-enabled here or the dialog stays stuck after a failed
        // attempt.
        dialog.c(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        activity.activity.requestQueue.b(this);
    }

    public ErrorDialogListener(MoveDialog activity, b.b.k.g dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
}
