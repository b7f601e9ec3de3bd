/*
 * Validates the export form and, if it passes, posts the export request to the file manager URL
 * through the activity's Volley queue. The Export button is disabled at the start of each click
 * and re-enabled on a validation failure, or later by the response and error listeners, so a
 * second tap cannot resubmit until then. The request describes each chosen item in parallel JSON
 * arrays and names the destination folder, provider and account held by ExportDialog; its timeout
 * comes from ExportDialog.playTimeout.
 */
package app.filemanager.modal;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.dashboard.adapter.FileItem;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.opal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

public class ExportSubmitListener implements View.OnClickListener {
	public final ExportShowListener showListener;
	public final Button button;

	public ExportSubmitListener(ExportShowListener showListener, Button button) {
		this.showListener = showListener;
		this.button = button;
	}

	@Override
	public void onClick(View view) {
		button.setEnabled(false);
		EditText newNameInput = (EditText) showListener.exportDialog.dialogView.findViewById(R.id.newName);
		// The name is trimmed, so a name of only spaces counts as empty.
		String newName = newNameInput.getText().toString().trim();
		Spinner mediaFormatSpinner = (Spinner) showListener.exportDialog.dialogView.findViewById(R.id.mediaFormat);
		String mediaFormat = mediaFormatSpinner.getSelectedItem().toString();
		// The form is rejected when, outside selection mode, the name is empty, or when the
		// default provider is not gdrive, a file with that name exists and the destination is
		// unchanged; for example, exporting a.png as a.png into its own folder fails unless the
		// provider is gdrive.
		if ((!showListener.exportDialog.activity.selectionMode && (newName.equals("")))
				||
				(!showListener.exportDialog.defaultProvider.equals("gdrive")
						&&
						showListener.exportDialog.activity.containsFileNamed(newName)
						&&
						showListener.exportDialog.isSameDestination())) {
			((TextView) showListener.exportDialog.dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
			button.setEnabled(true);
		} else {
			showListener.exportDialog.activity.hideKeyboard(newNameInput);
			showListener.exportDialog.showProgress();
			JSONObject exportRequest = new JSONObject();
			try {
				JSONArray fileIds = new JSONArray();
				JSONArray items = new JSONArray();
				JSONArray itemSizes = new JSONArray();
				JSONArray isDirectory = new JSONArray();
				JSONArray accounts = new JSONArray();
				JSONArray providers = new JSONArray();
				// In selection mode every selected item is sent, otherwise only the first; index i
				// of each array describes the same item.
				if (showListener.exportDialog.activity.selectionMode) {
					for (FileItem item : showListener.exportDialog.selectedItems) {
						fileIds.put(item.name);
						items.put(item.path);
						itemSizes.put(item.owner);
						// Only a type of exactly "dir" is sent as a directory.
						isDirectory.put((item.type.equals("dir")));
						accounts.put(item.sortKey);
						providers.put(item.parentId);
					}
				} else {
					FileItem item = showListener.exportDialog.selectedItems.get(0);
					fileIds.put(item.name);
					items.put(item.path);
					itemSizes.put(item.owner);
					isDirectory.put((item.type.equals("dir")));
					accounts.put(item.sortKey);
					providers.put(item.parentId);
				}
				FileItem item = showListener.exportDialog.selectedItems.get(0);
				exportRequest.put("action", "export");
				exportRequest.put("format", mediaFormat);
				exportRequest.put("fileIds", fileIds);
				exportRequest.put("items", items);
				exportRequest.put("itemSizes", itemSizes);
				exportRequest.put("isDirectory", isDirectory);
				exportRequest.put("newPath", showListener.exportDialog.selectedFile.path);
				exportRequest.put("singleFilename", newName == null ?
						showListener.exportDialog.selectedItems.get(0).displayName : newName);
				exportRequest.put("destinationFolderId", showListener.exportDialog.selectedFile.name);
				exportRequest.put("destinationProvider", showListener.exportDialog.selectedViewName);
				exportRequest.put("destinationAccount", showListener.exportDialog.selectedAccountName);
				exportRequest.put("accounts", accounts);
				exportRequest.put("providers", providers);
			} catch (JSONException e) {
				Log.v("Export", e.getMessage());
				((TextView) showListener.exportDialog.dialogView.findViewById(R.id.errorMessage)).setText(showListener.exportDialog.activity.getString(R.string.generic_error));
				showListener.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					showListener.exportDialog.activity.getString(R.string.filemanager_url),
					exportRequest,
					new ExportResponseListener(showListener.exportDialog, showListener.dialog),
					new ExportErrorListener(showListener.exportDialog, showListener.dialog));
			// Volley uses playTimeout as the per-attempt timeout, with its default retry count and
			// backoff multiplier.
			DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(showListener.exportDialog.playTimeout,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			request.setRetryPolicy(retryPolicy);
			// Adding the request to the queue sends it, and the reply goes to
			// ExportResponseListener or ExportErrorListener.
			showListener.exportDialog.activity.requestQueue.add(request);
		}
	}
}
