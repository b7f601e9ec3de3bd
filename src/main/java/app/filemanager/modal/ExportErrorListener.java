/*
 * Handles a failed export request: it hides the progress indicator, shows a no-internet or generic
 * error in the export dialog, re-enables the Export button so the user can try again, and cancels
 * any queued requests whose tag is this listener object.
 */
package app.filemanager.modal;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.opal.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ExportErrorListener implements Response.ErrorListener {
	public final ExportDialog exportDialog;
	public final AlertDialog dialog;

	public ExportErrorListener(ExportDialog exportDialog, AlertDialog dialog) {
		this.exportDialog = exportDialog;
		this.dialog = dialog;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		exportDialog.hideProgress();
		if (!exportDialog.activity.isNetworkAvailable()) {
			((TextView) exportDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.no_internet_available);
		} else {
			((TextView) exportDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.generic_error);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		exportDialog.activity.requestQueue.cancelAll(this);
	}
}
