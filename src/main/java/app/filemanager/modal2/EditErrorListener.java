package app.filemanager.modal2;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles a failed edit request: shows an offline or generic error and lets the user try again.
 */
public class EditErrorListener implements Response.ErrorListener {
	/**
	 * The edit modal to update after the request
	 */
	public final FileEditModal modal;

	/**
	 * Instantiates a new Edit error listener to listen for failures.
	 *
	 * @param modal the modal to update
	 */
	public EditErrorListener(final FileEditModal modal) {
		this.modal = modal;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		if (!modal.activity.isNetworkAvailable()) {
			((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_internet_available);
		} else {
			((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
		}
		modal.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		// Called with this listener as the tag. It only affects requests tagged with this same
		// object.
		modal.activity.requestQueue.cancelAll(this);
	}
}
