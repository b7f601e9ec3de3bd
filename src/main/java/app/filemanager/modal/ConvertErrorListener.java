/*
 * Handles a failed convert request: it hides progress, writes a message into the convert dialog
 * and re-enables the positive button so the user can submit again.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.opal.R;

public class ConvertErrorListener implements Response.ErrorListener {

    public final ConvertDialog convertDialog;

    public final AlertDialog dialog;

    public ConvertErrorListener(ConvertDialog convertDialog,
                         AlertDialog dialog){
        this.convertDialog = convertDialog;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        convertDialog.hideProgress();
        // The message separates a failure on a working connection from having no connection at
        // all.
        if(convertDialog.activity.isNetworkAvailable()) {
            TextView errorView = convertDialog.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.generic_error);
        } else {
            TextView errorView = convertDialog.dialogView.findViewById(R.id.errorMessage);
            errorView.setText(R.string.no_internet_available);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        // The listener is passed to the queue's cancelAll after the failure has been shown.
        convertDialog.activity.requestQueue.cancelAll(this);
    }
}
