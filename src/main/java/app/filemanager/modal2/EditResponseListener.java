package app.filemanager.modal2;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dashboard.adapter.FileItem;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply to an edit request. On success it refreshes the activity's current
 * listing; on failure it shows the server's message in the modal.
 */
public class EditResponseListener implements Response.Listener<JSONObject> {
	/**
	 * The edit modal to update after the request
	 */
	public final FileEditModal modal;

	/**
	 * Instantiates a new Edit response listener to listen for success or error responses from the
	 * server
	 *
	 * @param modal the edit modal
	 */
	public EditResponseListener(final FileEditModal modal) {
		this.modal = modal;
	}

	@Override
	public void onResponse(final JSONObject response) {
		try {
			final JSONObject result = response.getJSONObject("result");
			// The server sends success as a string. Any value other than "true" (case-insensitive)
			// counts as failure.
			final boolean success = Boolean.parseBoolean(result.getString("success"));
			if (success) {
				//refresh the current item on the activity
				final FileItem item = modal.activity.getCurrentFolder();
				if ("searchRoot".equals(item.type)) {
					//item is the search root
					modal.activity.searchFiles(item.name);
				} else {
					//item is a regular item, load its listing
					modal.activity.loadFiles(item);
				}
				modal.dialog.dismiss();
			} else {
				final String errorMessage = result.getString("error");
				// A session-expiry message closes the modal and starts a new login instead of
				// being shown.
				if (errorMessage.equals(modal.activity.getString(StringResources.session_expired_message_from_server))) {
					modal.dialog.dismiss();
					modal.activity.relogin();
				} else {
					((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
				}
			}
		} catch (final JSONException e) {
			Log.v("Edit", "Error parsing response: " + response.toString());
			((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(modal.activity.getString(StringResources.generic_error));
		} catch (final Throwable t) {
			Toast.makeText(modal.activity, modal.activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
			final StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			modal.activity.reportCrash("edit" + '\t' + sw.toString());
		} finally {
			//finally re-enable positive button to enable further tries
			modal.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
	}
}
