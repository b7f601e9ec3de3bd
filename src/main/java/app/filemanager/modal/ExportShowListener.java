/*
 * Runs once the export dialog is showing, when its positive button exists, and gives that button
 * ExportSubmitListener as its click handler so failed validation keeps the dialog open.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class ExportShowListener implements DialogInterface.OnShowListener {
	public final ExportDialog exportDialog;
	public final AlertDialog dialog;

	public ExportShowListener(ExportDialog exportDialog, AlertDialog dialog) {
		this.exportDialog = exportDialog;
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new ExportSubmitListener(this, button));
	}
}
