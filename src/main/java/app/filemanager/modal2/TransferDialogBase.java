package app.filemanager.modal2;

import android.view.View;
import android.widget.TextView;

import app.dashboard.adapter.FileItem;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * Superclass for dialogs that pick a destination for a transfer, such as the upload dialog.
 * Offers setSelectedPath, showProgress and hideProgress helpers and holds the details of the
 * selection.
 */
public abstract class TransferDialogBase {
	/**
	 * The parenting activity handling the request
	 */
	public final FileManagerActivity activity;
	/**
	 * List of files or folders that are selected for transfer
	 */
	public final ArrayList<FileItem> selectedItems;
	/**
	 * Timeout for requests issued
	 */
	public static int requestTimeout;
	/**
	 * Default account for the dialog to use
	 */
	public final String defaultAccount;
	/**
	 * Default view to show files in
	 */
	public final String defaultProvider;
	/**
	 * The view for the dialog box, you can use the findViewById method to retrieve any UI components
	 */
	public View dialogView;
	/**
	 * The name of the account selected for tranfer
	 */
	public String selectedAccountName;
	/**
	 * The view (provider) selected for the transfer
	 */
	public String selectedViewName;
	/**
	 * The destination item selected.
	 */
	public FileItem selectedFile;

	/**
	 * Instantiates a new Transfer dialog base.
	 *
	 * @param activity the activity presenting this dialog.
	 */
	public TransferDialogBase(final FileManagerActivity activity) {
		// In selection mode the activity's list is shared, not copied. Otherwise it is a one-item
		// list that may hold null.
		this.activity = activity;
		if (activity.selectionMode) {
			selectedItems = activity.selectedFiles;
		} else {
			selectedItems = new ArrayList<FileItem>();
			selectedItems.add(activity.selectedItem);
		}
		// Defaults come from the first selected item (sortKey is the account, parentId is the
		// provider), falling back to the activity's values when that item or field is null.
		defaultAccount = selectedItems.get(0) != null && selectedItems.get(0).sortKey != null ?
				selectedItems.get(0).sortKey : activity.accountName;
		defaultProvider = selectedItems.get(0) != null && selectedItems.get(0).parentId != null ?
				selectedItems.get(0).parentId : activity.provider;
		requestTimeout = Integer.parseInt(activity.getString(StringResources.DEFAULT_VOLLEY_TIMEOUT));
	}

	/**
	 * Checks in with the dialog to see if the current selection will result in the file being
	 * copied/ moved to itself
	 *
	 * @return whether this will be the case or not.
	 */
	public boolean isSameDestination() {
		// Always false in selection mode; only a single item is checked.
		if (activity.selectionMode) return false;
		// The root "/" is normalised to an empty string, so that root plus "/name" matches
		// "/name". This requires selectedFile and selectedViewName to be set.
		final String path = selectedFile.path.equals("/") ? "" : selectedFile.path;
		return selectedItems.get(0).path.equals(new StringBuilder(path).append("/")
				.append(selectedItems.get(0).displayName).toString()) && selectedViewName.equals(defaultProvider);
	}

	/**
	 * Hides the progress modal from view
	 */
	public void hideProgress() {
		// Uses INVISIBLE, which keeps the layout space, unlike the picker's GONE.
		if (dialogView.findViewById(ViewIds.progressBarHolder) != null)
			dialogView.findViewById(ViewIds.progressBarHolder).setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the text on the user prompt specifying a directory has been selected for the action
	 *
	 * @param path the path of the directory selected
	 */
	public void setSelectedPath(final String path) {
		final TextView selectedPath = (TextView) dialogView.findViewById(ViewIds.selectedPath);
		selectedPath.setText(path);
	}

	/**
	 * Builds and shows the dialog. Subclasses that open through this name (ExportDialog, PlayModal)
	 * override it; the others keep their own show method, so here it does nothing.
	 */
	public void showModal() {
	}

	/**
	 * Shows the progress modal
	 */
	public void showProgress() {
		if (dialogView.findViewById(ViewIds.progressBarHolder) != null)
			dialogView.findViewById(ViewIds.progressBarHolder).setVisibility(View.VISIBLE);
	}
}
