/*
 * Loads the list of users the selected item is shared with into a PermissionsDialog and shows it
 * as editable rows. onPreExecute shows the dialog's progress indicator. doInBackground builds a
 * getPermissions request from the dialog's FileItem and adds it to the activity's Volley queue.
 * This object receives the reply, and every outcome hides the progress again. A successful reply
 * fills the dialog's originalPermissions and currentPermissions lists and binds the rows to the
 * current one. An expired session closes the dialog and logs in again, and other failures go into
 * the dialog's error text view.
 */
package app.filemanager.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.SharedWith;
import app.filemanager.modal2.PermissionsDialog;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads who the selected item is shared with into the permissions dialog. Each entry is kept twice:
 * the original list stays as received, the current list is what the check boxes change, so the
 * apply step can send only the changed entries.
 */
public class GetPermissionsTask extends AsyncTask<String, String, JSONObject> implements Response.ErrorListener, Response.Listener<JSONObject> {

    public final PermissionsDialog dialog;

    public GetPermissionsTask(PermissionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public JSONObject doInBackground(String... params) {
        final FileItem file = dialog.file;
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("action", "getPermissions");
            requestJson.put("path", file.path);
            requestJson.put("fileId", file.name);
            // Only the exact type "dir" is sent as a directory.
            requestJson.put("isDirectory", file.type.equals("dir"));
            // The FileItem's extension field carries the shared folder id here; the key is left
            // out entirely when it is null.
            if (file.extension != null) {
                requestJson.put("sharedFolderId", file.extension);
            }
            requestJson.put("accountName", file.sortKey);
            requestJson.put("view", file.parentId);
        } catch (JSONException e) {
            Log.v("Permissions", e.getMessage());
        }
        String url = dialog.activity.getString(StringResources.filemanager_url);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, requestJson, this, this);
        // One retry with backoff multiplier 1.0, so the retry's timeout is twice the first one.
        request.setRetryPolicy(new DefaultRetryPolicy(PermissionsDialog.volleyTimeout, 1, 1.0f));
        dialog.activity.requestQueue.add(request);
        return null;
    }

    @Override
    public void onPreExecute() {
        dialog.showProgress();
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            final JSONObject result = response.getJSONObject("result");
            if (Boolean.parseBoolean(result.getString("success"))) {
                // Both lists are emptied first so that loading again replaces the entries instead
                // of appending to them.
                dialog.originalPermissions.clear();
                dialog.currentPermissions.clear();
                JSONArray sharedWith = result.getJSONArray("sharedWith");
                for (int i = 0; i < sharedWith.length(); i++) {
                    JSONObject json = sharedWith.getJSONObject(i);
                    // Each JSON entry is parsed twice to give two separate objects. The check
                    // boxes then change only the current copy, and the original still equals what
                    // the server sent.
                    dialog.originalPermissions.add(toSharedWith(json));
                    dialog.currentPermissions.add(toSharedWith(json));
                }
                // The adapter wraps currentPermissions itself, so a ticked box changes that list's
                // entries directly.
                dialog.sharedWithList.setAdapter(new SharedWithAdapter(dialog.activity, dialog.currentPermissions));
            } else {
                final String errorMessage = result.getString("error");
                if (errorMessage.equals(dialog.activity.getString(StringResources.session_expired_message_from_server))) {
                    dialog.dialog.dismiss();
                    dialog.activity.relogin();
                } else {
                    ((TextView) dialog.dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
                }
            }
        } catch (JSONException e) {
            Log.v("Permissions", "Error parsing response: " + response.toString());
            ((TextView) dialog.dialogView.findViewById(ViewIds.errorMessage)).setText(dialog.activity.getString(StringResources.generic_error));
        } finally {
            // In finally, so the indicator is hidden after success, a server error and a parse
            // failure alike.
            dialog.hideProgress();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dialog.activity.requestQueue.cancelAll(this);
        if (!dialog.activity.isNetworkAvailable())
            ((TextView) dialog.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_internet_available);
        else
            ((TextView) dialog.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
        // The Volley error path has no finally, so the indicator is hidden here as well.
        dialog.hideProgress();
    }

    /**
     * "readOnly" gives read, "edit" gives read and write, anything else neither; the same words
     * changePermissions sends.
     */
    public static SharedWith toSharedWith(JSONObject json) {
        // Missing keys give "" through optString. For example, {"permission":"edit"} gives read
        // and write true, "readOnly" gives read only, and a missing permission gives neither.
        SharedWith entry = new SharedWith();
        entry.userId = json.optString("userId");
        entry.permissionId = json.optString("permissionId");
        entry.canonicalId = json.optString("canonicalId");
        String permission = json.optString("permission");
        entry.read = permission.equals("readOnly") || permission.equals("edit");
        entry.write = permission.equals("edit");
        return entry;
    }

    /**
     * One row per user: the user id and a read and a write check box that change the entry.
     */
    public static class SharedWithAdapter extends ArrayAdapter<SharedWith> {

        public SharedWithAdapter(Context context, ArrayList<SharedWith> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SharedWith item = getItem(position);
            // A new row is built on every call and convertView is ignored, so each row's listeners
            // always point at that row's own entry.
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView userId = new TextView(getContext());
            userId.setText(item.userId);
            // Width 0 with weight 1 gives the user id all the width the two check boxes leave.
            row.addView(userId, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            CheckBox readBox = new CheckBox(getContext());
            readBox.setText("Read");
            readBox.setChecked(item.read);
            readBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The two boxes are independent: clearing read does not clear write.
                    item.read = isChecked;
                }
            });
            row.addView(readBox);
            CheckBox writeBox = new CheckBox(getContext());
            writeBox.setText("Write");
            writeBox.setChecked(item.write);
            writeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.write = isChecked;
                }
            });
            row.addView(writeBox);
            return row;
        }
    }
}
