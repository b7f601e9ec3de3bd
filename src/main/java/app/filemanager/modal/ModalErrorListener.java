/*
 * Volley error handler for PlayModal: it shows the generic error in the modal's error text and
 * cancels queued requests whose tag is this listener object.
 */
package app.filemanager.modal;

import android.widget.TextView;

import com.mivinex.opal.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ModalErrorListener implements Response.ErrorListener {
	public final PlayModal owner;

	public ModalErrorListener(PlayModal owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		TextView errorMessage = owner.dialogView.findViewById(R.id.errorMessage);
		errorMessage.setText(R.string.generic_error);
		owner.activity.requestQueue.cancelAll(this);
	}
}
