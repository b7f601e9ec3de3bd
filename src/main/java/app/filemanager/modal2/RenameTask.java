/*
 * Runs a rename of the activity's selected item. Its outcome is reported in the rename dialog or,
 * once that dialog has been closed, in toasts. showRenameDialog builds the dialog, and each press
 * of rename makes a fresh task that shares this dialog and view. execute passes the request JSON
 * as text to doInBackground, which only queues a Volley POST with the task itself as both
 * listeners. Volley then calls onResponse or onErrorResponse, which set responded so that
 * RenameTimeoutTask, scheduled alongside, does not offer to continue in the background. Most
 * branches check whether renameDialog is still showing to choose between inline messages and
 * toasts.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;

public class RenameTask extends AsyncTask
    implements Response.ErrorListener, Response.Listener {

    /**
     * These are static, so all tasks share them and every constructor refreshes them;
     * RenameClickListener reads backgroundTimeout after building a task. Both are millisecond
     * values parsed from string resources, so a non-numeric resource makes the constructor throw
     * NumberFormatException.
     */
    public static int volleyTimeout, backgroundTimeout;

    public final FileManagerActivity activity;
    /**
     * Set by both Volley callbacks; RenameTimeoutTask shows its prompt only while this is still
     * false.
     */
    public boolean responded = false;
    /**
     * Bound to the looper of the thread that builds the task, which is the UI thread when built in
     * RenameClickListener's click handler, so posts from the timer thread run there.
     */
    public Handler mainHandler = new Handler();
    public AlertDialog renameDialog, backgroundDialog;
    public View dialogView;
    public final FileItem item;

    public RenameTask(FileManagerActivity activity)
    {
        this.activity = activity;
        // The item is fixed when the task is built, taken from the activity's selectedItem at that
        // moment.
        this.item = activity.selectedItem;        
        final String sortKey = item.sortKey;
        final String parentId = item.parentId;
        volleyTimeout = Integer.parseInt(activity.getString(StringResources.DEFAULT_VOLLEY_TIMEOUT));
        backgroundTimeout = Integer.parseInt(activity.getString(StringResources.TIMEOUT_FOR_RUN_IN_BACKGROUND));
    }

    public void showRenameDialog() {
        try {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            AlertDialog.Builder alert = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
            alert.setTitle(StringResources.rename);
            dialogView =
                layoutInflater.inflate(LayoutRes.modal_rename, activity.contentParent, false);
            alert.setView(dialogView);

            TextView renameModalText = (TextView) dialogView.findViewById(ViewIds.renameModalText);
            // The bold span starts at the prompt's length, so it covers the joining space and the
            // item's display name.
            int boldStart = activity.getString(StringResources.enter_new_name_for).length();
            String messageText = activity.getString(StringResources.enter_new_name_for) + " " + item.displayName;
            SpannableString spannableString = new SpannableString(messageText);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStart, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            renameModalText.setText(spannableString);

            final EditText nameInput = (EditText) dialogView.findViewById(ViewIds.newName);
            nameInput.setText(item.displayName);
            // Empty handlers still create both buttons, so the show listener can fetch the
            // positive one; cancel keeps its default dismiss.
            alert.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
            });
            alert.setPositiveButton(StringResources.rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {}
            });
            renameDialog = alert.create();
            // The dialog must exist before the listener is set, since the listener reads
            // renameDialog's positive button when the dialog shows.
            renameDialog.setOnShowListener(new RenameShowListener(this, nameInput));
            renameDialog.show();
        }
        catch (Throwable e) {
			Toast.makeText(activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			activity.reportCrash("showRenameModal\t" + stackTrace.toString());
        }
    }

    /**
     * Shows the message in the dialog and gives the positive button back, so the user can try
     * again.
     */
    public final void showError(final String errorMessage)
    {
        final TextView errorView = (TextView) dialogView.findViewById(ViewIds.errorMessage);
        errorView.setText(errorMessage);
        renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }

    public void hideProgress()
    {
        // Layouts without a progressBarHolder are skipped.
        if (dialogView.findViewById(ViewIds.progressBarHolder) != null) {
            dialogView.findViewById(ViewIds.progressBarHolder).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Object doInBackground(Object[] data)
    {
		final String filemanagerUrl = activity.getString(StringResources.filemanager_url);
        JSONObject jsonObj = null;
    	try
    	{
    		// data[0] is the JSON text passed to execute; text that does not parse shows a generic
    		// error, and nothing is sent.
    		jsonObj = new JSONObject((String) data[0]);
    	}
    	catch (JSONException e)
    	{
    		Log.v("Rename", e.getMessage());
            showError(activity.getString(StringResources.generic_error));
    		return null;
    	}
        Request request = new JsonObjectRequest(
            Request.Method.POST, filemanagerUrl, jsonObj, this, this);
        // One retry after volleyTimeout ms. With a backoff multiplier of 1, Volley doubles the
        // timeout for the retry, for example 10000 ms and then 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout, 1, 1.0F));
        // This only queues the request. The reply arrives later through onResponse or
        // onErrorResponse, which Volley calls on the main thread.
        activity.requestQueue.add(request);        
        return null;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject responseObj = (JSONObject)response;
        // Set before parsing, so a pending timeout prompt is suppressed even if the reply turns
        // out to be unreadable.
        responded = true;
        try {
            final JSONObject resultObj = responseObj.getJSONObject("result");
            if (Boolean.parseBoolean(resultObj.getString("success")))
            {
                // The dialog is closed only if the user accepted the offer to continue in the
                // background; in that case a toast alone reports the result.
                if (renameDialog.isShowing())
                {
                    final FileItem currentDir = activity.getCurrentFolder();                
                    // A search view is refreshed by re-running the search with the folder's name;
                    // any other folder is reloaded.
                    if ("searchRoot".equals(currentDir.type)) {
                        activity.searchFiles(currentDir.name);
                    }
                    else {
                        activity.loadFiles(currentDir);
                    }
                    renameDialog.dismiss();
                }
                else
                {
                    Toast.makeText(activity, activity.getString(StringResources.rename_success), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                final String errorMessage = resultObj.getString("error");
                // Session expiry leads to a re-login only while the dialog is open. With the
                // dialog closed, this case falls through to the failure toast below.
                if (errorMessage.equals(activity.getString(StringResources.session_expired_message_from_server)) &&
                    renameDialog.isShowing())
                {
                    renameDialog.dismiss();
                    activity.relogin();
                }
                else
                {
                    if (renameDialog.isShowing()) {
                        showError(errorMessage);
                    }
                    else
                    {
                        Toast.makeText(activity, activity.getString(StringResources.rename_failure), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // An unparseable reply shows a generic error only in an open dialog; with the dialog
            // closed, nothing is shown.
            Log.v("Rename", "Error parsing response: " + responseObj.toString());
            if (renameDialog.isShowing()) {
                showError(activity.getString(StringResources.generic_error));
            }
        }
        catch (Throwable t)
        {
        	// Any other throwable shows a crash toast and is reported with its stack trace under
        	// the tag rename.
        	Toast.makeText(activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
        	StringWriter st = new StringWriter();
        	t.printStackTrace(new PrintWriter(st));
        	activity.reportCrash("rename\t" + st.toString());
        }
        finally {
            // The button and progress indicator are restored only while the dialog is open.
            if (renameDialog.isShowing()) 
            {
                renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                hideProgress();
            }
        }    	
    }

    @Override
    public void onErrorResponse(VolleyError err) {
        responded = true;
        // Without a network the user sees the no-internet message, otherwise a generic one. A
        // closed dialog gets a toast; an open one gets the inline message with the button
        // re-enabled.
        if (!activity.isNetworkAvailable()) {
            if (!renameDialog.isShowing())
            {
                Toast.makeText(activity, activity.getString(StringResources.no_internet_available), Toast.LENGTH_LONG).show();            
            }
            else
            {
                showError(activity.getString(StringResources.no_internet_available));
                renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
        else {
            if (!renameDialog.isShowing())
            {
                Toast.makeText(activity, activity.getString(StringResources.generic_error), Toast.LENGTH_LONG).show();
            }
            else
            {
                showError(activity.getString(StringResources.generic_error));
                renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        }
        // Progress is hidden here in every case, even when the dialog is already closed.
        hideProgress();
        activity.requestQueue.cancelAll(this);
    }
}
