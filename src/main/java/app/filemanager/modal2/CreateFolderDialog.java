/*
 * Builds and shows the new-folder dialog and sends the request that creates the folder. In
 * shared-drive mode the user can pick a destination through SelectDestinationDialog, which fills
 * the inherited selectedFile, selectedViewName and selectedAccountName; otherwise the current
 * folder is the destination. When the current folder is a Dropbox Business root, a list of groups
 * is fetched first and shown for selection. The confirm click copies the destination into
 * folderId, folderPath, provider and accountName, validates the name and selection, and posts
 * createFolder. CreateFolderResponseListener reads those same fields and, at a Dropbox Business
 * root, calls grantGroupAccess to give the selected groups access to the new folder.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.DropboxGroup;
import app.dashboard.adapter.DropboxGroupAdapter;
import app.dashboard.adapter.FileItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.util.ErrorReporter;

public class CreateFolderDialog extends TransferDialogBase {
    
    /**
     * Backs the groups adapter and is read by confirm validation and grantGroupAccess; each
     * successful group fetch clears and refills it.
     */
    public final ArrayList<DropboxGroup> groups = new ArrayList<>();
    /**
     * Created near the end of showCreateFolderDialog; the request callbacks and the confirm
     * handler reach the dialog's buttons through this field.
     */
    public AlertDialog folderDialog;
    /**
     * These four fields are set on each confirm click and then read by the response listener and
     * grantGroupAccess; folderPath is also set once when the dialog is built.
     */
    public String folderId;
    public String folderPath;
    public String provider;
    public String accountName;
    
    public CreateFolderDialog(FileManagerActivity activity) {
        super(activity);
    }
    
    /**
     * True only for provider "dropboxbusiness" with a path containing no slash at all: "" and
     * "Team" qualify, "/Team" does not. Callers map the root "/" to "" first so the root passes
     * this check.
     */
    public final boolean isDropboxBusinessRoot(String provider, String path) {
        return (provider.equals("dropboxbusiness") && path.indexOf("/", 0) == -1);
    }
    
    public void showCreateFolderDialog() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
            dialogBuilder.setTitle(StringResources.newFolder);
            
            // The parent supplies layout parameters only; false leaves the view unattached so the
            // dialog can own it.
            dialogView = inflater.inflate(LayoutRes.modal_create_folder, activity.contentParent, false);
            dialogBuilder.setView(dialogView);
            ((TextView) dialogView.findViewById(ViewIds.createFolderModalText)).setText(activity.getString(StringResources.createFolderName));
            
            // Kept so the anonymous listeners below can hand this dialog on, since this inside
            // them is the listener.
            CreateFolderDialog dialog = this;
            if (activity.inSharedDriveMode) {
                (dialogView.findViewById(ViewIds.destinationDetailsView)).setVisibility(View.VISIBLE);
                // The destination starts as the current folder with the default provider and
                // account; SelectDestinationDialog can replace these.
                selectedFile = activity.getCurrentFolder();
                setSelectedPath(selectedFile.path);
                ((TextView) dialogView.findViewById(ViewIds.selectedAccount)).setText(defaultAccount);
                selectedViewName = defaultProvider;
                selectedAccountName = defaultAccount;
                
                dialogView.findViewById(ViewIds.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText("");
                        new SelectDestinationDialog(dialog).show();
                    }
                });
            } else {
                (dialogView.findViewById(ViewIds.destinationDetailsView)).setVisibility(View.GONE);
            }
            
            final DropboxGroupAdapter adapter = new DropboxGroupAdapter(activity, groups);
            final FileItem currentItem = activity.getCurrentFolder();
            // The root "/" becomes "" so the joined newPath does not start with "//" and the
            // Dropbox Business root check sees no slash.
            this.folderPath = currentItem.path.equals("/") ? "" : currentItem.path;
            
            // The group list is fetched only when the default provider is at a Dropbox Business
            // root; other folders show no groups.
            if (isDropboxBusinessRoot(defaultProvider, folderPath)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("action", "getDropboxGroups");
                    params.put("accountName", defaultAccount);
                } catch (JSONException ex) {
                    Log.v("FetchDropboxGroups", ex.getMessage());
                    ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
                    folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
                
                // Both callbacks of this request hide the progress indicator again.
                showProgress();
                String url = activity.getString(StringResources.dashboard_service_url);
                Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params,
                        new Response.Listener<JSONObject>() {
                            
                            @Override
                            public void onResponse(JSONObject response) {
                                JSONObject json = (JSONObject) response;
                                try {
                                    // This reply carries "success" at the top level, unlike the
                                    // createFolder reply, which nests it under "result".
                                    boolean success = Boolean.parseBoolean(json.getString("success"));
                                    if (success) {
                                        // Cleared first so a repeated fetch does not duplicate
                                        // entries.
                                        groups.clear();
                                        JSONArray data = json.getJSONArray("data");
                                        
                                        // Every entry must have groupId and groupName; a missing
                                        // key throws JSONException and leaves the list partly
                                        // filled.
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject obj = data.getJSONObject(i);
                                            
                                            DropboxGroup group = new DropboxGroup();
                                            group.key = obj.getString("groupId");
                                            group.label = obj.getString("groupName");
                                            
                                            groups.add(group);
                                        }
                                        
                                        ((ListView) dialogView.findViewById(ViewIds.dropboxGroupsListView)).setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        (dialogView.findViewById(ViewIds.dropboxTeamFolderShareContainer)).setVisibility(View.VISIBLE);
                                    } else {
                                        String errorMessage = json.getString("error");
                                        // An exact match with the session-expired string closes
                                        // the dialog and starts a relogin instead of showing the
                                        // text.
                                        if (errorMessage.equals(activity.getString(StringResources.session_expired_message_from_server))) {
                                            // Prompt user to login
                                            folderDialog.dismiss();
                                            activity.relogin();
                                        } else {
                                            ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
                                        }
                                    }
                                } catch (JSONException ex) {
                                    Log.v("FetchDropboxGroups", "Error parsing response: " + json.toString());
                                    ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
                                } catch (Throwable throwable) {
                                    Toast.makeText(activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                                    StringWriter writer = new StringWriter();
                                    throwable.printStackTrace(new PrintWriter(writer));
                                    activity.reportCrash("createFolder\t" + writer.toString());
                                } finally {
                                    folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                    hideProgress();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                TextView textView;
                                // With no network the message names the lost connection; any other
                                // failure shows the generic error.
                                if (!activity.isNetworkAvailable()) {
                                    textView = (TextView) dialogView.findViewById(ViewIds.errorMessage);
                                    textView.setText(StringResources.no_internet_available);
                                } else {
                                    textView = (TextView) dialogView.findViewById(ViewIds.errorMessage);
                                    textView.setText(StringResources.generic_error);
                                }
                                
                                folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                hideProgress();
                                // Passes this error listener, not the request, to the queue's cancelAll
                                // method.
                                activity.requestQueue.cancelAll(this);
                            }
                        });
                // Allows one retry after the first attempt, starting from the shared
                // requestTimeout.
                request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1.0F));
                // Volley delivers replies on the main thread, so these callbacks run after this
                // method has assigned folderDialog below.
                activity.requestQueue.add(request);
            }
            
            // The empty listeners only create the buttons; the real confirm handler is set in
            // onShow so a failed validation does not close the dialog.
            dialogBuilder.setPositiveButton(StringResources.createFolder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            
            dialogBuilder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            
            // Must run before show, since the show listener and the request callbacks use
            // folderDialog.
            folderDialog = dialogBuilder.create();
            
            folderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // The dialog's buttons exist only once it is shown, so the handler is attached
                    // here.
                    final Button button = folderDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In shared-drive mode the destination comes from the selection
                            // fields; otherwise the current folder's parentId is sent as the
                            // provider and its sortKey as the account name.
                            if (activity.inSharedDriveMode) {
                                folderId = selectedFile.name;
                                folderPath = selectedFile.path;
                                provider = selectedViewName;
                                accountName = selectedAccountName;
                            } else {
                                FileItem currentItem = activity.getCurrentFolder();
                                folderId = currentItem.name;
                                folderPath = currentItem.path;
                                provider = currentItem.parentId;
                                accountName = currentItem.sortKey;
                            }
                            // Normalised again because the chosen destination may be the root "/".
                            folderPath = folderPath.equals("/") ? "" : folderPath;
                            // Disabled while the click is handled; a failed check enables it again
                            // below, while a sent request leaves that to its listeners.
                            button.setEnabled(false);
                            final EditText newFolderNameEditText = (EditText) dialogView.findViewById(ViewIds.newFolderName);
                            String folderName = newFolderNameEditText.getText().toString().trim();
                            boolean groupSelected = false;
                            
                            // Group selection matters only at a Dropbox Business root, so
                            // groupSelected stays false elsewhere and is not checked.
                            if (isDropboxBusinessRoot(provider, folderPath)) {
                                for (DropboxGroup group : groups) {
                                    if (group.selected) {
                                        groupSelected = true;
                                        break;
                                    }
                                }
                            }
                            
                            // The checks run in order and only the first failing one sets a
                            // message; a name of "   " trims to "" and fails here.
                            if (folderName.equals("")) {
                                ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_invalid_filename);
                            } else if (!activity.inSharedDriveMode && !activity.provider.equals("gdrive") && activity.containsFileNamed(folderName)) {
                                ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_invalid_filename);
                            } else if (activity.inSharedDriveMode && (provider.equals("") || accountName.equals(""))) {
                                ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_dest_selected);
                            } else if (isDropboxBusinessRoot(provider, folderPath) && !groupSelected) {
                                ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_groups_selected);
                            } else {
                                activity.hideKeyboard(newFolderNameEditText);
                                showProgress();
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("action", "createFolder");
                                    params.put("parentId", folderId);
                                    // With folderPath "/Docs" and name "Reports" this gives
                                    // "/Docs/Reports"; at the root, folderPath "" gives
                                    // "/Reports".
                                    params.put("newPath", folderPath + "/" + folderName);
                                    params.put("accountName", accountName);
                                    params.put("provider", provider);
                                } catch (JSONException ex) {
                                    Log.v("CreateFolder", ex.getMessage());
                                    ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
                                    folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                }
                                final String url = activity.getString(StringResources.filemanager_url);
                                // The response listener chains the group grant or refreshes the
                                // listing; both listeners get this dialog to reach its shared
                                // fields.
                                Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params,
                                        new CreateFolderResponseListener(dialog),
                                        new CreateFolderErrorListener(dialog)
                                );
                                request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1.0F));
                                activity.requestQueue.add(request);
                                // Returning skips the enable below, so confirm stays disabled
                                // until a listener answers.
                                return;
                            }
                            button.setEnabled(true);
                        }
                    });
                }
            });
            
            folderDialog.show();
        } catch (Throwable ex) {
            // Any failure while building or showing the dialog shows a crash message and sends a
            // report tagged showModal-createFolder.
            StringWriter writer = ErrorReporter.startReport(activity, StringResources.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(writer, ex);
            ErrorReporter.sendReport(writer, ErrorReporter.newBuilder("showModal-createFolder\t"), activity);
        }
    }
    
    /**
     * Posts the keys of every selected group with the new folder's id and the account stored by
     * the last confirm click, so access is granted after the folder exists. The selection is read
     * when this runs, not when confirm was pressed.
     */
    public static void grantGroupAccess(final CreateFolderDialog dialog, String folderId) {
        dialog.showProgress();
        JSONObject params = new JSONObject();
        JSONArray groupIds = new JSONArray();
        
        for (DropboxGroup group : dialog.groups) {
            if (group.selected) {
                // Only the group keys go in the array; labels stay local.
                groupIds.put(group.key);
            }
        }
        
        try {
            params.put("action", "grantAccessToDropboxTeamFolder");
            params.put("teamFolderId", folderId);
            params.put("accountName", dialog.accountName);
            params.put("groupIds", groupIds);
        } catch (JSONException ex) {
            Log.v("grantPermsToGroups", ex.getMessage());
            ((TextView) dialog.dialogView.findViewById(ViewIds.errorMessage)).setText(dialog.activity.getString(StringResources.generic_error));
            dialog.folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
        
        String url = dialog.activity.getString(StringResources.dashboard_service_url);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params,
                new GrantGroupAccessResponseListener(dialog),
                new GrantGroupAccessErrorListener(dialog));
        // Uses the same single-retry policy as the other requests from this dialog.
        request.setRetryPolicy(new DefaultRetryPolicy(TransferDialogBase.requestTimeout, 1, 1.0F));
        dialog.activity.requestQueue.add(request);
    }
}
