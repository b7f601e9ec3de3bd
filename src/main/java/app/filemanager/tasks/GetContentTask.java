/*
 * Fetches the current text of the file open in a FileEditModal and puts it into the modal's
 * content field. doInBackground builds a getContent request from the modal's FileItem, adds it to
 * the activity's Volley queue and returns at once. This same object gets the reply as listener and
 * error listener. A successful result fills the content field, an expired session closes the
 * dialog and logs in again, and any other failure writes a message into the dialog's error text
 * view.
 */
package app.filemanager.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.FileEditModal;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the text of the edited file into the edit dialog. The task only builds and enqueues the
 * request; Volley delivers the answer to onResponse and onErrorResponse on the main thread.
 */
public class GetContentTask extends AsyncTask<String, String, JSONObject> implements Response.ErrorListener, Response.Listener<JSONObject> {

    public final FileEditModal modal;

    public GetContentTask(FileEditModal modal) {
        this.modal = modal;
    }

    @Override
    public JSONObject doInBackground(String... params) {
        final FileItem file = modal.file;
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("action", "getContent");
            // The fields come from FileItem fields under other names: the file id from name, the
            // account from sortKey and the view from parentId.
            requestJson.put("fileId", file.name);
            requestJson.put("item", file.path);
            requestJson.put("accountName", file.sortKey);
            requestJson.put("view", file.parentId);
        } catch (JSONException e) {
            Log.v("GetContent", e.getMessage());
        }
        String url = modal.activity.getString(StringResources.filemanager_url);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, requestJson, this, this);
        // One retry with backoff multiplier 1.0: Volley adds timeout × multiplier to the timeout,
        // so with 10000 ms the retry waits 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(FileEditModal.timeout, 1, 1.0f));
        modal.activity.requestQueue.add(request);
        // Null is returned because the answer arrives through the callbacks below, not through
        // onPostExecute.
        return null;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            final JSONObject result = response.getJSONObject("result");
            // The server sends success as a string, like the edit reply.
            if (Boolean.parseBoolean(result.getString("success"))) {
                modal.contentField.setText(result.getString("content"));
            } else {
                final String errorMessage = result.getString("error");
                // An expired session is recognised by exact comparison of the server's text with a
                // string resource.
                if (errorMessage.equals(modal.activity.getString(StringResources.session_expired_message_from_server))) {
                    modal.dialog.dismiss();
                    modal.activity.relogin();
                } else {
                    ((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(errorMessage);
                }
            }
        } catch (JSONException e) {
            Log.v("GetContent", "Error parsing response: " + response.toString());
            ((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(modal.activity.getString(StringResources.generic_error));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        modal.activity.requestQueue.cancelAll(this);
        // The message depends on the network state at the time of the failure: no network gives
        // the no-internet text, anything else the generic one.
        if (!modal.activity.isNetworkAvailable())
            ((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.no_internet_available);
        else
            ((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.generic_error);
    }
}
