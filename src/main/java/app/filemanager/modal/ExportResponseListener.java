/*
 * Handles the server's JSON reply to an export request, read from its result object. On success it
 * refreshes the view, re-running the search when the current folder is a search root and otherwise
 * reloading the folder, then clears the selection and closes the dialog. A session-expired error
 * closes the dialog and starts a new login; other errors are shown in the dialog. Whatever
 * happens, the finally block re-enables the Export button and hides progress.
 */
package app.filemanager.modal;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.opal.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public class ExportResponseListener implements Response.Listener<JSONObject> {
	public final ExportDialog exportDialog;
	public final AlertDialog dialog;

	public ExportResponseListener(ExportDialog exportDialog, AlertDialog dialog) {
		this.exportDialog = exportDialog;
		this.dialog = dialog;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			try {
				JSONObject result = response.getJSONObject("result");
				// success is read as a string and parsed, so only a case-insensitive "true"
				// counts; a missing result or success key throws JSONException.
				if (Boolean.parseBoolean(result.getString("success") )) {
					FileItem selectedFile = exportDialog.activity.getCurrentFolder();
					if ("searchRoot".equals(selectedFile.type)) {
						exportDialog.activity.searchFiles(selectedFile.name);
					} else {
						exportDialog.activity.loadFiles(selectedFile);
					}
					exportDialog.activity.clearSelection();
					dialog.dismiss();
				} else {
					String error = result.getString("error");
					if (error.equals(exportDialog.activity.getString(R.string.session_expired_message_from_server))) {
						dialog.dismiss();
						exportDialog.activity.relogin();
					} else {
						TextView errorMessage = exportDialog.dialogView.findViewById(R.id.errorMessage);
						// An error given as the literal string "null" is shown as an invalid
						// filename.
						if ("null".equals(error)) {
							errorMessage.setText(R.string.error_invalid_filename);
						} else {
							errorMessage.setText(error);
						}
					}
				}
			} catch (JSONException e) {
				Log.v("Export", "Error parsing response: " + response.toString());
				((TextView) exportDialog.dialogView.findViewById(R.id.errorMessage)).setText(exportDialog.activity.getString(R.string.generic_error));
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			} catch (Throwable ex) {
				Toast.makeText(exportDialog.activity, exportDialog.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				exportDialog.activity.reportCrash("export\t" + errors.toString());
			}
		} finally {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			exportDialog.hideProgress();
		}
	}
}
