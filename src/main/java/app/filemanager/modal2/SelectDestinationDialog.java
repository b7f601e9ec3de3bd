/*
 * Lets the user browse folders of a chosen cloud account and pick one as the destination for a
 * transfer owned by a TransferDialogBase. show builds the dialog and an account spinner; spinner
 * changes and folder clicks call loadFiles, which posts a list request and, on response, refills
 * files with folder entries only and rebinds the list. breadcrumbs tracks the folder being
 * browsed: its last entry is the folder listed and the one the select button picks. The chosen
 * account, view and folder are written back into the owner's fields and into labels in its
 * rootView. show must run before loadFiles, since the response handler uses dialogView and dialog.
 */
package app.filemanager.modal2;

import app.dashboard.adapter.AccountItem;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.adapter.BreadcrumbAdapter2;
import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.ModalFileListAdapter;
import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//todo should this be part of the féilemanager as a datafragment?
public class SelectDestinationDialog {
	/**
	 * Receives the chosen selectedAccountName, selectedViewName and selectedFile; UploadDialog
	 * reads those fields when its upload button is pressed.
	 */
	public final TransferDialogBase owner;
	public final ArrayList<FileItem> selectedItems;
	public final FileManagerActivity activity;
	public final String defaultAccount;
	public final String defaultProvider;
	/**
	 * The owner's dialog view; the selectedPath, selectedAccount and selectedItemName labels
	 * updated here live in it, not in this dialog's own view.
	 */
	public final View rootView;
	public View dialogView;
	/**
	 * Destination chosen here: the last breadcrumb via the select button, or the activity's
	 * current folder via Close.
	 */
	public FileItem selectedFile;
	/**
	 * Provider sent as view in list requests; starts at defaultProvider and follows the spinner.
	 */
	public String viewName;
	/**
	 * Account sent with list requests; starts at defaultAccount and follows the spinner.
	 */
	public String accountName;

	public FrameLayout progressHolder;
	public ModalFileListAdapter fileAdapter;
	public AlertDialog dialog;
	/**
	 * True from show until the first spinner callback, which Android fires once the adapter and
	 * selection are set; that first callback lists the current folder instead of resetting to an
	 * account root.
	 */
	public boolean selectingAccount = false;
	/**
	 * Folder entries of the last listing; cleared and refilled on each successful response and
	 * sorted in place by sortAscending and sortDescending.
	 */
	public final ArrayList<FileItem> files = new ArrayList<>();
	/**
	 * Static, so every instance shares the value parsed by the latest constructor; used as the
	 * Volley timeout in milliseconds.
	 */
	public static int requestTimeout;
	/**
	 * Path from the root to the folder being browsed; index 0 is the root, which buildPath skips,
	 * and the last entry is the folder whose contents are listed.
	 */
	public final ArrayList<FileItem> breadcrumbs;
	public final BreadcrumbAdapter2 breadcrumbAdapter;
	public RecyclerView breadcrumbNav;

	/**
	 * Starts from the owner's default account and provider and a copy of the activity's breadcrumb
	 * path. parseInt throws NumberFormatException if the timeout string resource is not a whole
	 * number.
	 */
	public SelectDestinationDialog(final TransferDialogBase owner) {
		this.owner = owner;
		this.activity = owner.activity;
		this.selectedItems = owner.selectedItems;
		defaultAccount = owner.defaultAccount;
		defaultProvider = owner.defaultProvider;
		accountName = defaultAccount;
		viewName = defaultProvider;
		rootView = owner.dialogView;
		requestTimeout = Integer.parseInt(activity.getString(StringResources.DEFAULT_VOLLEY_TIMEOUT));
		breadcrumbs = new ArrayList<>(activity.breadcrumbPath);
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogLayout = inflater.inflate(LayoutRes.modal_select_destination, activity.contentParent, false);
		breadcrumbAdapter = new BreadcrumbAdapter2(this, breadcrumbs);
		breadcrumbNav = dialogLayout.findViewById(ViewIds.modalBreadcrumbNav);
		final LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		breadcrumbNav.setLayoutManager(manager);
		breadcrumbNav.setAdapter(breadcrumbAdapter);
	}

	/**
	 * Posts a list action for the folder identified by fileId under the current accountName and
	 * viewName; the success callback replaces files and the list adapter, and both callbacks hide
	 * the progress bar. Empty ids with path / are what the spinner sends after an account change.
	 */
	public void loadFiles(String fileId, String virtualParentId, String path) {
		final JSONObject params = new JSONObject();
		try {
			params.put("action", "list");
			params.put("accountName", accountName);
			params.put("path", path);
			params.put("fileId", fileId);
			params.put("virtualParentId", virtualParentId);
			params.put("view", viewName);

		} catch (JSONException e) {
			// A failure is only logged; the request below is still sent with whatever keys were
			// added.
			Log.v("SelectDestination", e.getMessage());
		}
		// progressHolder stays null until show runs, hence the check.
		if (progressHolder != null) progressHolder.setVisibility(View.VISIBLE);
		final String url = activity.getString(StringResources.filemanager_url);
		final Request<JSONObject> fileListRequest = new JsonObjectRequest(Request.Method.POST, url,
				params,
				//on success
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Cleared before parsing, so a listing replaces rather than appends; a
							// JSONException part way through leaves only the entries parsed before
							// it, and the adapter below is then not rebuilt.
							files.clear();
							final JSONArray filesArray = response.getJSONArray("result");
							for (int i = 0; i < filesArray.length(); ++i) {
								//first check file type
								final JSONObject fileData = (JSONObject) filesArray.get(i);
								// Only entries typed dir become items; anything else is skipped,
								// so the list shows folders only.
								String fileType = fileData.getString("type");
								if (!fileType.equals("dir")) {
									continue;
								}
								//instantiate file
								final FileItem fileItem = new FileItem();
								// The server id goes into name, which is sent as fileId when this
								// folder is opened and which UploadDialog uses as the upload
								// fileId.
								fileItem.name = fileData.has("id") ? fileData.getString("id") : "";
								fileItem.displayName = fileData.getString("name");
								//date could be empty
								final String date = fileData.getString("date");
								// A non-empty date is reordered from year-month-day to
								// day-month-year with the time kept; an empty or unparsable date
								// leaves modified empty.
								if (!date.equals("")) {
									final SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									try {
										final Date parsedDate = srcFormat.parse(date);
										final SimpleDateFormat destFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
										fileItem.modified = destFormat.format(parsedDate);
									} catch (ParseException e) {
										Log.v("FileManager", e.getMessage());
										fileItem.modified = "";
									}
								} else {
									fileItem.modified = "";
								}
								fileItem.owner = fileData.has("size") ? fileData.getString("size") : "0";
								fileItem.mimeType = fileData.has("parentId") ? fileData.getString("parentId") : "";
								fileItem.type = fileData.getString("type");
								// Crumbs are appended before loadFiles is called, so the
								// breadcrumbs already end at the listed folder; with [Home, Docs]
								// a folder named Work gets /Docs/Work, and at the root it gets
								// /Work.
								fileItem.path = buildPath(SelectDestinationDialog.this) + "/" + fileData.getString("name");
								// Account and provider land in sortKey and parentId, the same
								// fields TransferDialogBase reads for defaultAccount and
								// defaultProvider.
								fileItem.sortKey = fileData.getString("account");
								fileItem.parentId = fileData.getString("provider");
								// Keeps the items being transferred out of the list: in selection
								// mode any folder equal to one of selectedItems is dropped,
								// otherwise only one equal to the first item; with no items or a
								// null first item every folder is kept. Equality is
								// FileItem.equals.
								if (selectedItems.size() > 0 && selectedItems.get(0) != null) {
									if (activity.selectionMode && !selectedItems.contains(fileItem)) {
										files.add(fileItem);
									} else if (!activity.selectionMode && !selectedItems.get(0).equals(fileItem)) {
										files.add(fileItem);
									}
								} else {
									files.add(fileItem);
								}
							}
							// A new ModalFileListAdapter is built over files on every response,
							// and the empty-folder message shows only when no folder passed the
							// filters.
							final ListView fileList = dialogView.findViewById(ViewIds.modalFileList);
							fileAdapter = new ModalFileListAdapter(owner, dialog, activity, files);
							fileList.setAdapter(fileAdapter);
							//show empty folder message only when there are no files
							if (files.size() != 0) {
								dialogView.findViewById(ViewIds.emptyFolderMessage).setVisibility(View.GONE);

							} else {
								dialogView.findViewById(ViewIds.emptyFolderMessage).setVisibility(View.VISIBLE);
							}
							fileAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							Log.v("SelectDestination", e.getMessage());
						} finally {
							hideProgress();
						}
					}
				},
				//on error
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list keeps whatever it showed before; only the progress
						// bar is hidden.
						activity.requestQueue.cancelAll(this);
						hideProgress();
					}
				}
		);
		// requestTimeout milliseconds per attempt, one retry, and a backoff multiplier of 1.0 so
		// the retry gets the same timeout.
		fileListRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1.0F));
		activity.requestQueue.add(fileListRequest);
	}

	/**
	 * Joins the display name of every breadcrumb after the root, each prefixed by a slash; [Home,
	 * Docs, Work] gives /Docs/Work, and a root-only path gives the empty string.
	 */
	public static String buildPath(final SelectDestinationDialog fileManager) {
		final StringBuilder path = new StringBuilder();
		for (int i = 1; i < fileManager.breadcrumbs.size(); ++i) {
			path.append("/");
			path.append(fileManager.breadcrumbs.get(i).displayName);
		}
		return path.toString();
	}

	/**
	 * Order matters: progressHolder and dialogView are set before the spinner can fire loadFiles,
	 * and dialog is created before any response handler or click listener uses it.
	 */
	public void show() {
		final LayoutInflater inflater = activity.getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
		builder.setTitle(StringResources.select_destination_folder);
		dialogView = inflater.inflate(LayoutRes.modal_select_destination, activity.contentParent, false);
		builder.setView(dialogView);
		progressHolder = dialogView.findViewById(ViewIds.progressBarHolder);
		progressHolder.setVisibility(View.GONE);
		//the first spinner selection lists the current folder
		selectingAccount = true;
		//prepare accounts spinner
		final AppCompatSpinner spinner = dialogView.findViewById(ViewIds.destinationAccountSpinner);
		// Parallel lists: the spinner position indexes both, so each account name is added
		// together with its provider.
		final ArrayList<String> accountNames = new ArrayList<>();
		final ArrayList<String> providers = new ArrayList<>();

		//if in shared drive mode and not in allDrives, show only accounts matching selected drive
		if (activity.inSharedDriveMode && !(activity.provider.equals("allDrives"))) {
			// Maps the activity's shared drive filter to one provider; a filter missing from this
			// switch leaves provider empty, so only accounts whose provider is empty would be
			// listed.
			String provider = "";
			switch (activity.provider) {
				case "allGdrive":
					provider = "gdrive";
					break;
				case "allDropbox":
					provider = "dropbox";
					break;
				case "allBox":
					provider = "box";
					break;
				case "allS3drive":
					provider = "s3drive";
					break;
				case "allOnedrive":
					provider = "onedrive";
					break;
			}
			for (AccountItem account : activity.accounts) {
				if (account.provider.equals(provider)) {
					accountNames.add(account.accountName);
					providers.add(account.provider);
				}
			}
		} else {
			//show all accounts except for non personal ones
			for (AccountItem account : activity.accounts) {
				// Outside that filter, accounts whose provider is in multiAccountProviders are
				// left out.
				if (!activity.multiAccountProviders.contains(account.provider)) {
					accountNames.add(account.accountName);
					providers.add(account.provider);
				}
			}
		}  //populate spinner with data
		final ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(activity,
				LayoutRes.modal_spinner_item, accountNames);
		accountAdapter.setDropDownViewResource(LayoutRes.modal_spinner_item);
		spinner.setAdapter(accountAdapter);
		//preferred default
		final int position = accountAdapter.getPosition(defaultAccount);
		// getPosition returns -1 when defaultAccount is not among the listed names.
		spinner.setSelection(position);
		//set listener
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final FileItem item = activity.getCurrentFolder();
				// The first callback lists the activity's current folder unless that folder's
				// provider is a multi-account one; then it falls through to the account reset
				// below and selectingAccount stays true.
				if (selectingAccount && !activity.multiAccountProviders.contains(item.parentId)) {
					//initial selection: show the files of the activity's current folder
					loadFiles(item.name, item.size, item.path);
					selectingAccount = false;
				} else {
					// Any later selection switches account and view, mirrors them into the owner,
					// resets breadcrumbs to a single Home crumb with an empty name and lists the
					// account root.
					accountName = accountNames.get(position);
					viewName = providers.get(position);
					owner.selectedAccountName = accountName;
					owner.selectedViewName = viewName;
					//clear breadcrumb nav and then prepare to load files
					final FileItem home = new FileItem();
					home.name = "";
					home.displayName = "Home";
					breadcrumbs.clear();
					breadcrumbs.add(home);
					breadcrumbAdapter.notifyDataSetChanged();
					loadFiles("", "", "/");
					//set current account selection
					final TextView currentAccount = rootView.findViewById(ViewIds.selectedAccount);
					// The owner's account label changes at once, before any folder is chosen.
					currentAccount.setText(accountName);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Close discards the spinner's choice: account and view return to the defaults and the
		// activity's current folder becomes the destination, written into the owner only when
		// selectedItems is non-empty; each label is set only if the owner's layout has it.
		builder.setNegativeButton(StringResources.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//set selections to default
				accountName = defaultAccount;
				viewName = defaultProvider;
				final FileItem fileItem = activity.getCurrentFolder();
				selectedFile = fileItem;
				//show selected action details, in shared drive mode as well
				if (selectedItems.size() > 0) {
					// the owner goes back to the destination shown below, as the spinner may have changed it
					owner.selectedFile = selectedFile;
					owner.selectedAccountName = accountName;
					owner.selectedViewName = viewName;
					if (rootView.findViewById(ViewIds.selectedItemName) != null)
						((TextView) rootView.findViewById(ViewIds.selectedItemName)).setText(selectedItems
								.get(0).displayName);
					if (rootView.findViewById(ViewIds.selectedPath) != null)
						((TextView) rootView.findViewById(ViewIds.selectedPath)).setText(selectedFile.path);
					if (rootView.findViewById(ViewIds.selectedAccount) != null)
						((TextView) rootView.findViewById(ViewIds.selectedAccount)).setText(accountName);
				}
			}
		});
		dialog = builder.create();
		//set click listeners for sorting
		dialogView.findViewById(ViewIds.sortNameDesc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortDescending(SelectDestinationDialog.this);
			}
		});
		dialogView.findViewById(ViewIds.sortNameAsc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortAscending(SelectDestinationDialog.this);
			}
		});
		// Tapping the name header sorts in the direction of the arrow currently visible; each sort
		// swaps which arrow shows, so repeated taps alternate.
		dialogView.findViewById(ViewIds.fileName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialogView.findViewById(ViewIds.sortNameDesc).getVisibility() == View.VISIBLE) {
					sortDescending(SelectDestinationDialog.this);
				} else {
					sortAscending(SelectDestinationDialog.this);
				}
			}
		});
		final ListView fileList = dialogView.findViewById(ViewIds.modalFileList);
		fileList.setOnItemClickListener(new DestinationItemClickListener());
		// Reset to the activity's path each time show runs, discarding navigation from an earlier
		// showing.
		breadcrumbs.clear();
		breadcrumbs.addAll(activity.breadcrumbPath);
		//set breadcrumbs from activity data
		breadcrumbNav = dialogView.findViewById(ViewIds.modalBreadcrumbNav);
		// breadcrumbNav now points at the nav inside the shown view, so the item click listener
		// scrolls the visible one.
		final LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
		breadcrumbNav.setLayoutManager(manager);
		breadcrumbNav.setAdapter(breadcrumbAdapter);
		//set click listener on invoke button too
		final Button invokeButton = dialogView.findViewById(ViewIds.selectThisFolder);
		invokeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//set details of selection
				selectedFile = breadcrumbs.get(breadcrumbs.size() - 1);
				// Takes the last breadcrumb, the folder being listed, as the destination; after an
				// account change with no folder opened that is the Home crumb with an empty name.
				owner.selectedAccountName = accountName;
				owner.selectedViewName = viewName;
				owner.selectedFile = selectedFile;
				((TextView) rootView.findViewById(ViewIds.selectedPath)).setText(selectedFile.path);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sorts the fileManager list in descending order and updates the adapter
	 *
	 * @param fileManager the fileManager to sort
	 */
	public static void sortDescending(final SelectDestinationDialog fileManager) {
		// Descending order is an ascending sort followed by a reverse; afterwards only the
		// ascending arrow is visible, so the next header tap flips back.
		Collections.sort(fileManager.files, FileItem.displayNameComparator);
		Collections.reverse(fileManager.files);
		if (fileManager.fileAdapter != null)
			fileManager.fileAdapter.notifyDataSetChanged();
		fileManager.dialogView.findViewById(ViewIds.sortNameDesc).setVisibility(View.GONE);
		fileManager.dialogView.findViewById(ViewIds.sortNameAsc).setVisibility(View.VISIBLE);
	}

	/**
	 * Sorts the fileManager list in ascending order and updates the adapter
	 */
	public static void sortAscending(final SelectDestinationDialog fileManager) {
		// fileAdapter is null until a listing arrives, hence the check; dialogView must already be
		// set, so this is only reachable after show.
		Collections.sort(fileManager.files, FileItem.displayNameComparator);
		if (fileManager.fileAdapter != null)
			fileManager.fileAdapter.notifyDataSetChanged();
		fileManager.dialogView.findViewById(ViewIds.sortNameAsc).setVisibility(View.GONE);
		fileManager.dialogView.findViewById(ViewIds.sortNameDesc).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the progress modal from view
	 */
	public void hideProgress() {
		// Does nothing while progressHolder is unset, as before show runs.
		if (progressHolder != null)
			progressHolder.setVisibility(View.GONE);
	}

	/**
	 * Listens for clicks on items in the file list
	 */
	public class DestinationItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			//open the clicked folder unless it is already in the breadcrumb path
			final FileItem item = (FileItem) parent.getItemAtPosition(position);
			// A folder already in the breadcrumbs is ignored; otherwise it is appended, the nav
			// scrolls to it and its contents are listed. Appending first is what gives its
			// children the right path in buildPath.
			if (!breadcrumbs.contains(item)) {
				breadcrumbs.add(item);
				breadcrumbAdapter.notifyDataSetChanged();
				breadcrumbNav.smoothScrollToPosition(breadcrumbs.size() - 1);
				loadFiles(item.name, item.size, item.path);
			}
		}
	}
}
