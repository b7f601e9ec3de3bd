/*
 * Asks the file manager server for a checksum of the activity's selected file and shows the
 * result, or an error, in a dialog's views. The constructor captures the item and works out its
 * account and provider once. The caller must set rootView and dialog before sendChecksumRequest
 * runs, because that method and both Volley listeners read them. A request shows the progress
 * holder and posts a JSON body. Each listener path then re-enables the dialog's positive button
 * and hides progress, undoing the disable done by ChecksumShowListener.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecksumController {
    public View rootView;
    public final FileManagerActivity activity;
    public final FileItem item;
    public final String accountName;
    public final String provider;

    public AlertDialog dialog;

    public ChecksumController(FileManagerActivity activity) {
        this.activity = activity;

        // The item reference is taken once here, so a later change to activity.selectedItem does
        // not affect this controller.
        item = activity.selectedItem;

        String accountNameSpecific = item.sortKey;
        String providerSpecific = item.parentId;

        // A non-null sortKey or parentId on the item wins over the activity-wide value. For
        // example, sortKey null and parentId "x" give the activity's accountName with provider
        // "x".
        accountName = accountNameSpecific == null ? activity.accountName : accountNameSpecific;
        provider = providerSpecific == null ? activity.provider : providerSpecific;

        int FILE_MANAGER_REQUEST_TIMEOUT = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
        int TIMEOUT_BACKGROUND = Integer.parseInt(activity.getString(R.string.TIMEOUT_FOR_RUN_IN_BACKGROUND));
    }

    /**
     * Precondition: rootView and dialog must be non-null, because this method and its listeners
     * dereference both of them.
     */
    public final void sendChecksumRequest() {

        // The progress holder is optional in the layout, so it is looked up first and shown only
        // when it is present.
        if(rootView.findViewById(R.id.progressBarHolder) != null) {
            rootView.findViewById(R.id.progressBarHolder).setVisibility(View.VISIBLE);
        }

        // The body keys are filled from the FileItem fields as they stand, plus the account and
        // provider resolved in the constructor.
        JSONObject json = new JSONObject();
        try {
            json.put("action", "checksum");
            json.put("fileId", item.name);
            json.put("item", item.path);
            json.put("parentId", item.mimeType);
            json.put("singleFilename", item.displayName);
            json.put("fileSize", item.owner);
            json.put("accountName", accountName);
            json.put("provider", provider);
        } catch (JSONException e) {
            Log.v("Checksum", e.getMessage());
            TextView errorView = rootView.findViewById(R.id.errorMessage);
            errorView.setText(activity.getString(R.string.generic_error));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }

        String url = activity.getString(R.string.filemanager_url);
        // Volley delivers both listeners on the main thread, so they can update views directly.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, json,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String checksum;
                    String errorMessage;
                    try {
                        JSONObject result = response.getJSONObject("result");
                        // getString coerces a boolean to text, and parseBoolean accepts only
                        // "true" in any case. So a boolean true or a "true" string succeeds, and
                        // anything else takes the error branch.
                        if (Boolean.parseBoolean(result.getString("success"))) {
                            TextView checksumView = rootView.findViewById(R.id.checksumModalText);
                            checksum = result.getString("checksum");
                            // On success the dialog stays open and shows the checksum.
                            checksumView.setText(checksum);

                        } else {
                            errorMessage = result.getString("error");

                            // An expired session closes the dialog and hands off to relogin. The
                            // return still runs the finally block below.
                            if(errorMessage.equals(activity.getString(R.string.session_expired_message_from_server))) {
                                dialog.dismiss();
                                activity.relogin();
                                return;
                            }

                            TextView errorView = rootView.findViewById(R.id.errorMessage);
                            // A literal "null" error text is replaced by the invalid-filename
                            // message.
                            if("null".equals(errorMessage)) {
                                errorView.setText(R.string.error_invalid_filename);
                            } else {
                                errorView.setText(errorMessage);
                            }
                        }
                    } catch (JSONException e) {
                        Log.v("Checksum", "Error parsing response: " + response.toString());
                        TextView errorView = rootView.findViewById(R.id.errorMessage);
                        errorView.setText(activity.getString(R.string.generic_error));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                    catch(Throwable e) {
                        Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                        StringWriter out = new StringWriter();
                        e.printStackTrace(new PrintWriter(out));
                        activity.reportCrash("checksum" + "\t" + out.toString());
                    }
                    finally
                    {
                        // Every response path, including the expired-session return, re-enables
                        // the button and hides progress here.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        hideProgress();
                    }
                }
            },
                new Response.ErrorListener()
                {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    hideProgress();
                    // The message separates a failure on a working connection from having no
                    // connection at all.
                    if(activity.isNetworkAvailable()) {
                        TextView errorView = rootView.findViewById(R.id.errorMessage);
                        errorView.setText(R.string.generic_error);
                    } else {
                        TextView errorView = rootView.findViewById(R.id.errorMessage);
                        errorView.setText(R.string.no_internet_available);
                    }
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    // The error listener is passed to the queue's cancelAll after the failure has
                    // been shown.
                    activity.requestQueue.cancelAll(this);
                }
            }
        );

        // With zero retries, the first failure goes straight to the error listener.
        req.setRetryPolicy(new DefaultRetryPolicy(
            0,
            0,
            1f
        ));
        activity.requestQueue.add(req);
    }

    /**
     * INVISIBLE keeps the holder's space in the layout, so the dialog does not change size when
     * progress ends.
     */
    public void hideProgress() {
        if(rootView.findViewById(R.id.progressBarHolder) != null) {
            rootView.findViewById(R.id.progressBarHolder).setVisibility(View.INVISIBLE);
        }
    }
}
