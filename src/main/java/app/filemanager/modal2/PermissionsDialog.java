/*
 * Builds the permissions modal for the file selected when the dialog is constructed, and sends
 * three kinds of POST to the file manager endpoint: a sharing-link request, a change of existing
 * permissions and an add of new user ids. The add button collects user ids into userIds, shown
 * through sharedUsersAdapter. PermissionsShowListener wires the Change button on show, and its
 * ApplyPermissionsClickListener calls changePermissions and addPermissions. Each request shows the
 * progress overlay and uses the shared volleyTimeout with one retry.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.SharedWith;
import app.dashboard.adapter.UserListAdapter;
import app.resources.AppStyles;
import app.resources.ArrayResources;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.ErrorReporter;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

public class PermissionsDialog {
    public final FileManagerActivity activity;
    /**
     * Static, so every instance shares it, and each construction overwrites it with the parsed
     * timeout resource, in milliseconds as Volley uses.
     */
    public static int volleyTimeout;
    public final FileItem file;
    public final String provider;
    public AlertDialog dialog;
    public View dialogView;
    public UserListAdapter sharedUsersAdapter;
    /**
     * Ids typed in the add-user dialog; cleared on each showPermissionsModal and all sent with one
     * permission by addPermissions.
     */
    public final ArrayList<String> userIds = new ArrayList<String>();
    /**
     * Paired by index with currentPermissions in changePermissions, so both lists are read at the
     * same positions.
     */
    public final ArrayList<SharedWith> originalPermissions = new ArrayList<>();
    /**
     * The edited counterpart of originalPermissions; ApplyPermissionsClickListener checks whether
     * any of its entries is absent from the original list.
     */
    public final ArrayList<SharedWith> currentPermissions = new ArrayList<>();
    public ListView sharedWithList;
    public FrameLayout progressHolder;

    /**
     * The file is captured once from activity.selectedItem, so a later selection change does not
     * affect this dialog. Provider falls back to the activity's provider when the file's parentId
     * is null. A non-integer timeout resource makes Integer.parseInt throw out of the constructor.
     */
    public PermissionsDialog(FileManagerActivity activity){
        this.activity = activity;
        file = activity.selectedItem;
        String accountName = file.sortKey;
        provider = file.parentId != null ? file.parentId : activity.provider;
        PermissionsDialog.volleyTimeout = Integer.parseInt(activity.getString(StringResources.DEFAULT_VOLLEY_TIMEOUT));
    }

    public void showPermissionsModal(){
        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, AppStyles.CustomAlertDialogLight);
            builder.setTitle(StringResources.change_permissions);
            this.dialogView = inflater.inflate(LayoutRes.modal_permissions, this.activity.contentParent, false);
            builder.setView(this.dialogView);
            this.sharedWithList = this.dialogView.findViewById(ViewIds.sharedWithListView);
            progressHolder = (FrameLayout) dialogView.findViewById(ViewIds.progressBarHolder);
            // The progress overlay starts hidden and is shown by each request method.
            progressHolder.setVisibility(View.GONE);
            ListView addListView = this.dialogView.findViewById(ViewIds.addUserListView);
            // Cleared so reopening the modal starts with no pending ids; the adapter wraps this
            // same list, so notifyDataSetChanged is enough to refresh it.
            userIds.clear();
            this.sharedUsersAdapter = new UserListAdapter(this.activity, this.userIds);
            addListView.setAdapter(this.sharedUsersAdapter);
            Button addButton = dialogView.findViewById(ViewIds.addUserButton);
            final CheckBox signInRequired = dialogView.findViewById(ViewIds.signInRequired);
            final CheckBox sendInvitation = dialogView.findViewById(ViewIds.sendInvitation);
            final EditText messageField = dialogView.findViewById(ViewIds.message);
            final CheckBox readBox = dialogView.findViewById(ViewIds.addUserRead);
            final CheckBox writeBox = dialogView.findViewById(ViewIds.addUserWrite);
            // Opens a small nested dialog for one user id, with its error line hidden until
            // needed.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
                    final View enterIdView = activity.getLayoutInflater().inflate(LayoutRes.modal_enter_userid, activity.contentParent, false);
                    enterIdView.findViewById(ViewIds.errorMessage).setVisibility(View.GONE);
                    dialogBuilder.setView(enterIdView);
                    final EditText userIdField = enterIdView.findViewById(ViewIds.id);
                    dialogBuilder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    dialogBuilder.setPositiveButton(StringResources.add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Input is trimmed. Blank input sets the error text instead of adding;
                            // any other value is appended, even if it is already in the list.
                            String value = userIdField.getText().toString().trim();
                            if (value.equals("")) {
                                ((TextView) enterIdView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.user_id_cannot_be_blank));
                                enterIdView.findViewById(ViewIds.errorMessage).setVisibility(View.VISIBLE);
                            } else {
                                userIds.add(value);
                                sharedUsersAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            });
            // The real Change handler is installed by PermissionsShowListener when the dialog
            // shows.
            builder.setPositiveButton(StringResources.change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialog = builder.create();
            Button getLinkButton = (Button) dialogView.findViewById(ViewIds.getSharingLink);
            EditText sharingLinkField = (EditText) dialogView.findViewById(ViewIds.sharingLink);
            AppCompatSpinner accessSpinner = (AppCompatSpinner) dialogView.findViewById(ViewIds.sharingLinkAccess);
            // OneDrive gets its own list of access options; every other provider uses the general
            // list.
            String[] accessOptions = provider.equals("onedrive") ? activity.getResources().getStringArray(ArrayResources.sharing_link_access_onedrive) : activity.getResources().getStringArray(ArrayResources.sharing_link_access_general);
            accessSpinner.setAdapter(new ArrayAdapter<>(PermissionsDialog.this.activity, android.R.layout.simple_spinner_item, accessOptions));
            // A final copy so the anonymous click listener can capture the field.
            final EditText linkField = sharingLinkField;
            getLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner's chosen label, lower-cased, is sent as the access value.
                    getSharingLink(linkField, accessSpinner.getSelectedItem().toString().toLowerCase());
                }
            });
            // Unix files hide the add-user section, so no new user ids can be entered for them.
            if (provider.equals("unix"))
                dialogView.findViewById(ViewIds.addUserContainer).setVisibility(View.GONE);
            // The form controls are passed along so the Change handler can read them when clicked.
            dialog.setOnShowListener(new PermissionsShowListener(this, readBox, writeBox, signInRequired, sendInvitation, messageField));
            dialog.show();
        } catch (Throwable e) {
            StringWriter stringWriter = ErrorReporter.startReport(PermissionsDialog.this.activity, StringResources.app_crash_error, PermissionsDialog.this.activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stringWriter, e);
            ErrorReporter.sendReport(stringWriter, ErrorReporter.newBuilder("showPermissionsModal\t"), PermissionsDialog.this.activity);
        }
    }

    /**
     * Identifies the file by path and name, with the current folder's name as parentId; the
     * response and error listeners both receive linkField.
     */
    public void getSharingLink(EditText linkField, String access){
        JSONObject object = new JSONObject();
        FileItem currentFolder = activity.getCurrentFolder();
        try {
            object.put("action", "getSharingLink");
            object.put("path", file.path);
            object.put("fileId", file.name);
            object.put("parentId", currentFolder.name);
            object.put("access", access);
            object.put("accountName", file.sortKey);
            object.put("view", file.parentId);
        } catch (JSONException e) {
            Log.v("Permissions", e.getMessage());
            ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
        }
        showProgress();
        String url = activity.getString(StringResources.filemanager_url);
        Request<JSONObject> linkRequest = new JsonObjectRequest(Request.Method.POST, url, object, new SharingLinkResponseListener(this, linkField), new SharingLinkErrorListener(this, linkField));
        // One retry after the volleyTimeout wait; with a backoff multiplier of 1.0 Volley doubles
        // the timeout for the retry, e.g. 5000 ms becomes 10000 ms.
        linkRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0f));
        activity.requestQueue.add(linkRequest);
    }

    public void changePermissions(){
        JSONObject object = new JSONObject();
        try {
            object.put("action", "changePermissions");
            object.put("path", file.path);
            object.put("fileId", file.name);
            // isDirectory is true only when the file's type is "dir"; sharedFolderId is sent only
            // when the file's extension is non-null.
            object.put("isDirectory", file.type.equals("dir"));
            if (file.extension != null) {
                object.put("sharedFolderId", file.extension);
            }
            JSONArray changedUserIds = new JSONArray();
            JSONArray permissionIds = new JSONArray();
            JSONArray canonicalIds = new JSONArray();
            JSONArray permissions = new JSONArray();
            // only entries whose read/write flags differ from the original list are sent
            for (int i = 0; i < currentPermissions.size(); i++) {
                // Index i of currentPermissions is paired with index i of originalPermissions, so
                // both lists must keep the same order.
                SharedWith current = currentPermissions.get(i);
                SharedWith original = originalPermissions.get(i);
                if (current.read != original.read || current.write != original.write) {
                    // The four arrays grow together, so entry k in each describes the same changed
                    // user.
                    changedUserIds.put(current.userId);
                    permissionIds.put(current.permissionId);
                    canonicalIds.put(current.canonicalId);
                    String permission;
                    // Read without write gives "readOnly", write with or without read gives
                    // "edit", and neither gives "none", so clearing both boxes for a user sends
                    // "none".
                    if (current.read && !current.write)
                        permission = "readOnly";
                    else if (current.write)
                        permission = "edit";
                    else
                        permission = "none";
                    permissions.put(permission);
                }
            }
            // If no entry differs, all four arrays are sent empty.
            object.put("userIds", changedUserIds);
            object.put("permissions", permissions);
            object.put("permissionIds", permissionIds);
            object.put("canonicalIds", canonicalIds);
            object.put("accountName", file.sortKey);
            object.put("view", file.parentId);
        } catch (JSONException e) {
            Log.v("Permissions", e.getMessage());
            ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
            // Re-enables the Change button after a JSON failure so the user can retry.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
        showProgress();
        String url = activity.getString(StringResources.filemanager_url);
        // Results go to the change-permissions response and error listeners, which both receive
        // this dialog.
        Request<JSONObject> changeRequest = new JsonObjectRequest(Request.Method.POST, url, object, new ChangePermissionsResponseListener(this), new ChangePermissionsErrorListener(this));
        changeRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0f));
        activity.requestQueue.add(changeRequest);
    }

    /**
     * Sends every id in userIds together with the single permissions string, the sign-in and
     * invitation flags, and the message chosen in the form.
     */
    public void addPermissions(String permissions, boolean signInRequired, boolean sendInvitation, String message){
        JSONObject object = new JSONObject();
        try {
            object.put("action", "addPermissions");
            object.put("path", file.path);
            object.put("fileId", file.name);
            object.put("isDirectory", file.type.equals("dir"));
            if (file.extension != null) {
                object.put("sharedFolderId", file.extension);
            }
            JSONArray userIdArray = new JSONArray();
            for (String userId : userIds) {
                userIdArray.put(userId);
            }
            object.put("userIds", userIdArray);
            object.put("permissions", permissions);
            object.put("signInRequired", signInRequired);
            object.put("sendInvitation", sendInvitation);
            object.put("message", message);
            object.put("accountName", file.sortKey);
            object.put("view", file.parentId);
        } catch (JSONException e) {
            Log.v("Permissions", e.getMessage());
            ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
        showProgress();
        String url = activity.getString(StringResources.filemanager_url);
        Request<JSONObject> addRequest = new JsonObjectRequest(Request.Method.POST, url, object, new AddPermissionsResponseListener(this), new AddPermissionsErrorListener(this));
        addRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0f));
        activity.requestQueue.add(addRequest);
    }

    /**
     * progressHolder stays null until showPermissionsModal inflates the layout, so both progress
     * methods do nothing before that.
     */
    public void hideProgress(){
        if (progressHolder != null)
            progressHolder.setVisibility(View.GONE);
    }

    public void showProgress(){
        if (progressHolder != null)
            progressHolder.setVisibility(View.VISIBLE);
    }
}
