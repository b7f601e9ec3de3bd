/*
 * Handles a failed move request for a MoveDialog. It hides the progress, shows a no-internet or
 * generic error in the dialog, and re-enables the positive button so the user can retry. It then
 * cancels queued requests whose tag is this listener.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MoveErrorListener implements Response.ErrorListener {
    public final MoveDialog activity;
    public final AlertDialog dialog;

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();
        // The host activity's network check decides which of the two messages appears.
        if (!activity.activity.isNetworkAvailable()){
            ((TextView) activity.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_internet_available);
        }
        else {
            ((TextView) activity.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        activity.activity.requestQueue.cancelAll(this);
    }

    public MoveErrorListener(MoveDialog activity, AlertDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
}
