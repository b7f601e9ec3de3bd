/*
 * Removes the selected file items through a confirmation dialog and a POST to the file manager
 * URL. showRemoveModal, called on one instance, builds the dialog. Each press of its Remove button
 * packs the items into a JSON body, hands the dialog and view to a fresh RemoveTask, executes it
 * and starts a RunInBackgroundTask timer. doInBackground only enqueues a Volley request whose
 * listeners are that task. The callbacks set responseReceived and report either inside the dialog
 * or, once the user has chosen to run in the background, by Toast.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dashboard.adapter.FileItem;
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveTask extends AsyncTask<String, String, JSONObject> implements Response.ErrorListener, Response.Listener<JSONObject> {

    public final FileManagerActivity activity;
    /**
     * Shared with the task created for each Remove press; the callbacks test isShowing() on it to
     * choose between in-dialog messages and Toasts.
     */
    public AlertDialog dialog;
    public View modalView;
    /**
     * Read by RunInBackgroundTask on the UI thread: once either callback sets it, the
     * run-in-background prompt is not shown.
     */
    public boolean responseReceived = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the task. The per-press tasks are built in a click listener, which puts the prompt on
     * the UI thread.
     */
    public Handler handler = new Handler();
    public final ArrayList<FileItem> selectedFiles;
    /**
     * Both timeouts are static, so each constructor call overwrites them for all instances with
     * the values parsed from the resources. The retry policy and Timer.schedule use them as
     * milliseconds.
     */
    public static int requestTimeout = 0;
    public static int runInBackgroundTimeout = 0;
    public AlertDialog runInBackgroundDialog;

    public RemoveTask(FileManagerActivity fileManagerActivity) {
        activity = fileManagerActivity;
        // In selection mode this is the same list object as activity.selectedFiles, not a copy;
        // otherwise it is a one-element list holding the single selected item.
        if (activity.selectionMode) {
            selectedFiles = activity.selectedFiles;
        } else {
            selectedFiles = new ArrayList<>();
            selectedFiles.add(activity.selectedItem);
        }
        requestTimeout = Integer.parseInt(activity.getString(StringResources.DEFAULT_VOLLEY_TIMEOUT));
        runInBackgroundTimeout = Integer.parseInt(activity.getString(StringResources.TIMEOUT_FOR_RUN_IN_BACKGROUND));
    }

    @Override
    public JSONObject doInBackground(String... strings) {
        String url = activity.getString(StringResources.filemanager_url);
        JSONObject params = null;
        try {
            params = new JSONObject(strings[0]);
        } catch (JSONException e) {
            Log.v("Remove", e.getMessage());
            showError(activity.getString(StringResources.generic_error));
            return null;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, params, RemoveTask.this, RemoveTask.this);
        // With one retry and a backoff multiplier of 1, Volley doubles the timeout for the retry:
        // a timeout of 10000 gives a first attempt of 10000 ms and a retry of 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 1, 1));
        activity.requestQueue.add(jsonObjectRequest);
        return null;
    }

    @Override
    public void onResponse(JSONObject result) {
        // Set first so that a prompt timer firing later sees the reply even if the parsing below
        // throws.
        responseReceived = true;
        try {
            JSONObject responseResult = result.getJSONObject("result");
            boolean success = Boolean.parseBoolean(responseResult.getString("success"));
            if (success) {
                // A dialog that is no longer showing means the user chose to run in the
                // background, so only a Toast can report the result.
                if (dialog.isShowing()) {
                    FileItem fileItem = activity.getCurrentFolder();
                    if ("searchRoot".equals(fileItem.type))
                        activity.searchFiles(fileItem.name);
                    else
                        activity.loadFiles(fileItem);
                    // Clearing the selection and dismissing happen only on the in-dialog path; in
                    // background mode the listing is not reloaded here.
                    activity.clearSelection();
                    dialog.dismiss();
                } else
                    Toast.makeText(activity, activity.getString(StringResources.remove_success), Toast.LENGTH_LONG).show();
            } else {
                String message = responseResult.getString("error");
                // Relogin happens only while the dialog is open; after it was dismissed, a
                // session-expired reply is reported as an ordinary removal failure.
                if (message.equals(activity.getString(StringResources.session_expired_message_from_server))
                        && dialog.isShowing()) {
                    dialog.dismiss();
                    activity.relogin();
                } else if (dialog.isShowing()) {
                    showError(message);
                } else
                    Toast.makeText(activity, activity.getString(StringResources.remove_failure), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.v("Remove", "Error parsing response: " + result.toString());
            if (dialog.isShowing()) {
                showError(activity.getString(StringResources.generic_error));
            }
        } catch(Throwable e) {
        	Toast.makeText(activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            activity.reportCrash("remove\t" + sw.toString());
        } finally {
            // Guarded because a dismissed dialog gets no button or progress updates; on the
            // in-dialog error paths, showError has already re-enabled the button.
            if (dialog.isShowing()) {
                dialog.getButton(dialog.BUTTON_POSITIVE).setEnabled(true);
                hideProgress();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        responseReceived = true;
        if (!activity.isNetworkAvailable()) {
            // Same split as in onResponse, giving four cases: offline or any other error, each
            // shown either in the dialog or by Toast.
            if (!dialog.isShowing())
                Toast.makeText(activity, activity.getString(StringResources.no_internet_available), Toast.LENGTH_LONG).show();
            else {
                showError(activity.getString(StringResources.no_internet_available));
                dialog.getButton(dialog.BUTTON_POSITIVE).setEnabled(true);
            }
        } else if (!dialog.isShowing())
            Toast.makeText(activity, activity.getString(StringResources.generic_error), Toast.LENGTH_LONG).show();
        else {
            showError(activity.getString(StringResources.generic_error));
            dialog.getButton(dialog.BUTTON_POSITIVE).setEnabled(true);
        }
        // Unlike onResponse, this hides the progress indicator even when the dialog is gone.
        hideProgress();
        activity.requestQueue.cancelAll(this);
    }

    /**
     * Builds and shows the confirmation dialog; each press of Remove starts a new task that reports
     * in this dialog, because an AsyncTask runs only once.
     */
    public void showRemoveModal() {
    	try {
	        LayoutInflater inflater = activity.getLayoutInflater();
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
	        builder.setTitle(StringResources.remove);
	        // Kept in the field because hideProgress, showError and the per-press tasks look up
	        // the error text and the progress holder in this view.
	        modalView = inflater.inflate(LayoutRes.modal_remove, activity.contentParent, false);
	        builder.setView(modalView);
	
        final TextView textView = (TextView) modalView.findViewById(ViewIds.removeModalText);
        final ImageButton showButton = (ImageButton) modalView.findViewById(ViewIds.showDetailsButton);
        final ImageButton hideButton = (ImageButton) modalView.findViewById(ViewIds.hideDetailsButton);
        final LinearLayout itemsList = (LinearLayout) modalView.findViewById(ViewIds.selectedItemsList);
        if (activity.selectionMode) {
            textView.setText(String.format(activity.getString(StringResources.delete_files_confirmation), selectedFiles.size()));
            showButton.setVisibility(View.VISIBLE);
            // The name list is filled once here and toggled by the show and hide buttons.
            for (FileItem item : selectedFiles) {
                TextView itemEntry = new TextView(activity);
                itemEntry.setText(item.displayName);
                itemEntry.setPadding(10, 0, 0, 0);
                itemsList.addView(itemEntry);
            }
            showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemsList.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    hideButton.setVisibility(View.VISIBLE);
                }
            });
            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemsList.setVisibility(View.GONE);
                    // v is the hide button itself, so the two buttons swap places each time the
                    // list is opened or closed.
                    v.setVisibility(View.GONE);
                    showButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            textView.setText(String.format(activity.getString(StringResources.delete_single_file_confirmation), selectedFiles.get(0).displayName));
            showButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
            itemsList.setVisibility(View.GONE);
        }
        // Left empty because the click handling for this button is replaced in onShow.
        builder.setPositiveButton(StringResources.remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.clearSelection();
            }
        });
        dialog = builder.create();
        // The dialog's button can be fetched only after the dialog is shown, so the real handler
        // is attached in the show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // replaces the default positive button handling so the dialog stays open while the request runs
                final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled to stop repeated presses while a request is pending; the
                        // callbacks or showError enable it again.
                        positiveButton.setEnabled(false);
                        if (modalView.findViewById(ViewIds.progressBarHolder) != null)
                            modalView.findViewById(ViewIds.progressBarHolder).setVisibility(View.VISIBLE);
                        JSONObject params = new JSONObject();
                        try {
                            // The five arrays run in parallel: position i in each describes the
                            // same item, so every item must add one entry to all of them.
                            JSONArray fileIds = new JSONArray();
                            JSONArray items = new JSONArray();
                            JSONArray isDirectory = new JSONArray();
                            JSONArray accounts = new JSONArray();
                            JSONArray providers = new JSONArray();
                            if (activity.selectionMode) {
                                for (FileItem item : selectedFiles) {
                                    // Top-level Dropbox Business items send extension as their id
                                    // instead of name. For example, a parentId of dropboxbusiness
                                    // with path /Team qualifies, while /Team/Docs does not.
                                    fileIds.put(isTopLevelDropboxBusiness(item) ? item.extension : item.name);
                                    items.put(item.path);
                                    isDirectory.put(item.type.equals("dir"));
                                    accounts.put(item.sortKey);
                                    providers.put(item.parentId);
                                }
                            } else {
                            	FileItem item = selectedFiles.get(0);
                                fileIds.put(isTopLevelDropboxBusiness(item) ? item.extension : item.name);
                                items.put(item.path);
                                isDirectory.put(item.type.equals("dir"));
                                accounts.put(item.sortKey);
                                providers.put(item.parentId);
                            }
                            params.put("action", "remove");
                            params.put("fileIds", fileIds);
                            params.put("items", items);
                            params.put("isDirectory", isDirectory);
                            params.put("accounts", accounts);
                            params.put("providers", providers);
                        } catch (JSONException e) {
                            Log.v("Remove", e.getMessage());
                            ((TextView) modalView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
                            dialog.getButton(dialog.BUTTON_POSITIVE).setEnabled(true);
                        }
                        // The new task's constructor reads the selection and the timeouts again
                        // from the activity. dialog and modalView must be assigned before execute
                        // so the callbacks can reach them.
                        RemoveTask task = new RemoveTask(activity);
                        task.dialog = dialog;
                        task.modalView = modalView;
                        task.execute(params.toString());
                        // offer to continue in the background if no response arrives in time
                        final Timer timer = new Timer();
                        // A one-shot Timer whose thread posts back through the handler after
                        // runInBackgroundTimeout milliseconds, and then ends.
                        timer.schedule(new RunInBackgroundTask(task) {
                            @Override
                            public void run() {
                                // super.run only posts the check to the handler; the prompt itself
                                // is built later on the handler's thread.
                                super.run();
                                timer.cancel();
                            }
                        }, runInBackgroundTimeout);
                    }
                });
            }
        });
        dialog.show();
    	} catch(Throwable e) {
    		// Failures while building or showing the dialog end here, with a crash Toast and a
    		// report tagged showRemoveModal that carries the stack trace.
    		Toast.makeText(activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
    		StringWriter sw = new StringWriter();
    		e.printStackTrace(new PrintWriter(sw));
    		activity.reportCrash("showRemoveModal\t" + sw.toString());
    	}
    }

    public void hideProgress() {
        // The holder is optional in the layout. INVISIBLE hides it but keeps its space, so the
        // dialog does not change size.
        if (modalView.findViewById(ViewIds.progressBarHolder) != null)
            modalView.findViewById(ViewIds.progressBarHolder).setVisibility(View.INVISIBLE);
    }

    public final void showError(String message) {
        ((TextView) modalView.findViewById(ViewIds.errorMessage)).setText(message);
        // Callers rely on this to make Remove pressable again after any error shown in the dialog.
        dialog.getButton(dialog.BUTTON_POSITIVE).setEnabled(true);
    }

    public final boolean isTopLevelDropboxBusiness(FileItem item) {
        // True only when parentId is exactly dropboxbusiness and the only slash in path is its
        // first character. A path with no slash gives -1, which is false.
        return item.parentId.equals("dropboxbusiness") &&
                item.path.lastIndexOf("/") == 0;
    }
    
}
