/*
 * Handles a failed unshard request. It hides progress, then shows a no-internet message if the
 * activity reports no network and a generic error otherwise. It re-enables the positive button so
 * the user can retry. The dialog stays open.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.opal.R;

public class UnshardErrorListener implements Response.ErrorListener {
    public final UnshardDialog dialog;

    public UnshardErrorListener(UnshardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.dialog.hideProgress();
        TextView errorText;
        if (!this.dialog.activity.isNetworkAvailable()) {
            errorText = this.dialog.dialogView.findViewById(R.id.errorMessage);
            errorText.setText(R.string.no_internet_available);
        } else {
            errorText = this.dialog.dialogView.findViewById(R.id.errorMessage);
            errorText.setText(R.string.generic_error);
        }
        this.dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        this.dialog.activity.requestQueue.cancelAll(this);
    }
}
