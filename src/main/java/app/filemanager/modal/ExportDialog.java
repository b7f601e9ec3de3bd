/*
 * Builds and shows the export dialog for the items the activity has selected, offering a target
 * media format and a destination folder. With several items in selection mode it lists their names
 * behind a show/hide toggle and hides the rename field; otherwise it fills the rename field with
 * the single item's name. The destination starts at the activity's current folder and default
 * account and can be changed through SelectDestinationDialog. Submission is wired only after the
 * dialog is shown, through ExportShowListener, and any failure while building is reported as a
 * crash with its stack trace.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.SelectDestinationDialog;
import app.filemanager.modal2.TransferDialogBase;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

public class ExportDialog extends TransferDialogBase {
	/**
	 * Timeout in milliseconds for the export request's retry policy; being static, each new dialog
	 * overwrites it for every instance.
	 */
	public static int playTimeout = 60000;

	public ExportDialog(FileManagerActivity activity) {
		super(activity);
		// The value comes from the FILE_MANAGER_PLAY_TIMEOUT string resource, so a non-numeric
		// value makes the constructor throw NumberFormatException.
		this.playTimeout = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));
	}

	@Override
	public void showModal() {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
			alertDialogBuilder.setTitle(R.string.export);
			dialogView = inflater.inflate(R.layout.modal_export, activity.contentParent, false);
			alertDialogBuilder.setView(dialogView);
			final TextView selectedItemName = (TextView) dialogView.findViewById(R.id.selectedItemName);
			final ImageButton showDetailsButton = (ImageButton) dialogView.findViewById(R.id.showDetailsButton);
			final ImageButton hideDetailsButton = (ImageButton) dialogView.findViewById(R.id.hideDetailsButton);
			final LinearLayout selectedItemsList = (LinearLayout) dialogView.findViewById(R.id.selectedItemsList);
			Spinner mediaFormat = dialogView.findViewById(R.id.mediaFormat);
			// A single selected item takes the single-item branch even in selection mode.
			if (activity.selectionMode && selectedItems.size() > 1) {
				dialogView.findViewById(R.id.exportModalText).setVisibility(View.GONE);
				dialogView.findViewById(R.id.newName).setVisibility(View.GONE);
				selectedItemName.setText(String.format(activity.getString(R.string.selected_items), selectedItems.size()));
				for (FileItem item : selectedItems) {
					TextView itemName = new TextView(activity);
					itemName.setText(item.displayName);
					itemName.setPadding(10, 0, 0, 0);
					selectedItemsList.addView(itemName);
				}
				// The format options follow the first item's extension, as for a single item.
				String firstName = selectedItems.get(0).displayName;
				// With "clip.final.mp4", lastIndexOf picks ".mp4"; a video extension selects the
				// video type list, and anything else selects the image list.
				String firstExt = firstName.contains(".") ? firstName.substring(firstName.lastIndexOf(".")) : "";
				ArrayAdapter typesAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, Arrays.asList(activity.getResources()
						.getStringArray(activity.videoExtensions.contains(firstExt) ? R.array.video_type : R.array.image_type)));
				typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mediaFormat.setAdapter(typesAdapter);
				// Shows the name list and swaps which toggle is visible; the hide listener below
				// reverses exactly these steps.
				showDetailsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedItemsList.setVisibility(View.VISIBLE);
						view.setVisibility(View.GONE);
						hideDetailsButton.setVisibility(View.VISIBLE);
					}
				});
				hideDetailsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedItemsList.setVisibility(View.GONE);
						view.setVisibility(View.GONE);
						showDetailsButton.setVisibility(View.VISIBLE);
					}
				});
			} else {
				TextView export = (TextView) dialogView.findViewById(R.id.exportModalText);
				dialogView.findViewById(R.id.exportModalText).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.newName).setVisibility(View.VISIBLE);
				// boldStart is the prompt's length alone, so the bold span covers the joining
				// space and the name; if the prompt were "Enter new name for" (18 chars) and the
				// name "a.png", bold runs from index 18 to 24.
				int boldStart = activity.getString(R.string.enter_new_name_for).length();
				String exportText = activity.getString(R.string.enter_new_name_for) + " " + selectedItems.get(0).displayName;
				SpannableString spannable = new SpannableString(exportText);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), boldStart, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				export.setText(spannable);
				((EditText) dialogView.findViewById(R.id.newName)).setText(selectedItems.get(0).displayName);
				selectedItemName.setText(selectedItems.get(0).displayName);
				String mediaName = selectedItems.get(0).displayName;
				// The extension includes the dot, e.g. ".png"; a name with no dot has none.
				String fileExt = mediaName.contains(".") ? mediaName.substring(mediaName.lastIndexOf(".")) : "";
				// Video extensions get the video types; image and any other extensions get the
				// image types.
				List mediaTypes = null;
				if (activity.imageExtensions.contains(fileExt)) {
					mediaTypes = Arrays.asList(activity.getResources().getStringArray(R.array.image_type));
				} else if (activity.videoExtensions.contains(fileExt)) {
					mediaTypes = Arrays.asList(activity.getResources().getStringArray(R.array.video_type));
				} else {
					mediaTypes = Arrays.asList(activity.getResources().getStringArray(R.array.image_type));
				}
				ArrayAdapter spinnerAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, mediaTypes);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mediaFormat.setAdapter(spinnerAdapter);
				// A single item has no list to show, so both toggles and the list stay hidden.
				showDetailsButton.setVisibility(View.GONE);
				hideDetailsButton.setVisibility(View.GONE);
				selectedItemsList.setVisibility(View.GONE);
			}
			// The submit listener builds the request from selectedFile's path and name and from
			// selectedViewName and selectedAccountName, so they must be set here before the dialog
			// can be submitted.
			selectedFile = activity.getCurrentFolder();
			setSelectedPath(selectedFile.path);
			((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(defaultAccount);
			selectedViewName = defaultProvider;
			selectedAccountName = defaultAccount;
			final ExportDialog exportDialog = this;
			dialogView.findViewById(R.id.changeDestinationButton)
					.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Clears any earlier error before the destination picker
									// opens.
									TextView errorTxt = (TextView) dialogView.findViewById(R.id.errorMessage);
									errorTxt.setText("");
									SelectDestinationDialog selectTarget = new SelectDestinationDialog(exportDialog);
									selectTarget.show();
								}
							});
			// The positive button's real handler is set in ExportShowListener
			alertDialogBuilder.setPositiveButton(R.string.export,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialogBuilder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = alertDialogBuilder.create();
			// Replacing the positive button's click listener after show overrides AlertDialog's
			// default handler, so Export no longer dismisses the dialog and it stays open to show
			// errors.
			dialog.setOnShowListener(new ExportShowListener(this, dialog));
			dialog.show();
		} catch (Throwable ex) {
			Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
			StringWriter stackTrace = new StringWriter();
			ex.printStackTrace(new PrintWriter(stackTrace));
			activity.reportCrash("showModal-export\t" + stackTrace.toString());
		}
	}
}
