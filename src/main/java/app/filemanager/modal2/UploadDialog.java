/*
 * Shows a dialog listing the URIs to upload and starts an UploadTask for the chosen destination.
 * In shared drive mode a destination preview with a change button is shown, and
 * SelectDestinationDialog writes the chosen account, view and folder back into the inherited
 * selected fields; otherwise the activity's current folder is the destination. The upload button's
 * handler is attached in onShow, after the dialog exists, so validation errors can leave the
 * dialog open.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.UploadListAdapter;
import app.filemanager.tasks.UploadTask;
import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

public class UploadDialog extends TransferDialogBase {

	/**
	 * Passed unchanged to both the list adapter and the UploadTask.
	 */
	public final ArrayList<Uri> uris;
	/**
	 * Upload target, resolved again on each upload tap: folder id, path, provider and account, all
	 * handed to UploadTask.
	 */
	public String fileId;
	public String destinationPath;
	public String provider;
	public String account;

	public UploadDialog(FileManagerActivity activity, ArrayList<Uri> uris) {
		super(activity);
		this.uris = uris;

	}

	public void showDialog() {
		final LayoutInflater inflater = activity.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
		builder.setTitle(StringResources.upload_files);
		dialogView = inflater.inflate(LayoutRes.modal_upload, activity.contentParent, false);
		builder.setView(dialogView);
		if (activity.inSharedDriveMode) {
			//show preview of destination
			dialogView.findViewById(ViewIds.destinationDetailsView).setVisibility(View.VISIBLE);
			final FileItem destination = activity.getCurrentFolder();
			// Preview starts at the activity's current folder with the default account and
			// provider, so uploading without opening the picker uses them.
			selectedFile = destination;
			setSelectedPath(destination.path);
			final TextView selectedAccount = dialogView.findViewById(ViewIds.selectedAccount);
			selectedAccount.setText(defaultAccount);
			selectedViewName = defaultProvider;
			selectedAccountName = defaultAccount;
			//set listener to allow user pick destination path and account
			final UploadDialog uploadDialog = this;
			dialogView.findViewById(ViewIds.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final TextView errorMessage = dialogView.findViewById(ViewIds.errorMessage);
					errorMessage.setText("");
					// A new picker is built on every tap and starts from the activity's breadcrumb
					// path again.
					final SelectDestinationDialog selectDialog = new SelectDestinationDialog(uploadDialog);
					selectDialog.show();
				}
			});
		} else {
			//else hide preview of destination
			dialogView.findViewById(ViewIds.destinationDetailsView).setVisibility(View.GONE);
		}
		//make list view
		final UploadListAdapter adapter =
				new UploadListAdapter(activity, uris);
		final ListView uploadList =
				(ListView) dialogView.findViewById(ViewIds.uploadList);
		uploadList.setAdapter(adapter);
		// Empty listener: the real handling is set in onShow, since a builder button dismisses the
		// dialog on click even when validation fails.
		builder.setPositiveButton(StringResources.upload,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		//perform cancel action
		builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//clear pending requests
				activity.requestQueue.cancelAll(this);
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				final Button okayButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				okayButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// In shared drive mode the target comes from the selected fields, possibly
						// set by SelectDestinationDialog; otherwise from the current folder, whose
						// sortKey and parentId hold the account and provider.
						if (activity.inSharedDriveMode) {
							fileId = selectedFile.name;
							destinationPath = selectedFile.path;
							provider = selectedViewName;
							account = selectedAccountName;
						} else {
							final FileItem destination = activity.getCurrentFolder();
							fileId = destination.name;
							destinationPath = destination.path;
							provider = destination.parentId;
							account = destination.sortKey;
						}
						// Disabled to block repeat taps; each validation failure below re-enables
						// it before returning.
						okayButton.setEnabled(false);
						//check if upload is at s3drive root folder
						if
						(activity.getString(StringResources.s3drive).equals(provider)) {
							// An s3drive upload needs a folder id: a null or empty one, as with
							// the Home crumb picked right after an account change, shows the root
							// error.
							if
							(fileId == null || fileId.equals("")) {
								final TextView errorMessage = dialogView.findViewById(ViewIds.errorMessage);
								errorMessage.setText(StringResources.upload_s3drive_root_error_message);
								okayButton.setEnabled(true);
								return;
							}
						}
						//if in shared drive mode and destination is not set, show error
						if (activity.inSharedDriveMode && (provider.equals("") || account.equals(""))) {
							// In shared drive mode an empty provider or account means no
							// destination was set.
							final TextView errorMessage = dialogView.findViewById(ViewIds.errorMessage);
							errorMessage.setText(StringResources.no_dest_selected);
							okayButton.setEnabled(true);
							return;
						}
						//else create upload task
						final UploadTask uploadTask = new UploadTask(activity,
								uris,
								dialogView, dialog, fileId, destinationPath, account, provider);
						// On this path the button stays disabled; the task gets the dialog and its
						// view along with the resolved target.
						uploadTask.execute();
					}
				});
			}
		});
		dialog.show();
	}
}
