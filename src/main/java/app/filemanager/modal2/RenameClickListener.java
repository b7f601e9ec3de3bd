package app.filemanager.modal2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.StringResources;
import app.resources.ViewIds;

/**
 * Validates the new name, then builds the rename request and starts the task together with the
 * background timeout timer.
 */
public class RenameClickListener implements View.OnClickListener
{
    public final RenameShowListener showListener;
    public final Button button;

    public RenameClickListener(RenameShowListener showListener, Button button)
    {
        this.showListener = showListener;
        this.button = button;
    }

    @Override
    public void onClick(View view)
    {
        // Disabled first, so a double tap cannot send two renames; each validation failure enables
        // it again.
        button.setEnabled(false);
        final String newName = showListener.nameInput.getText().toString().trim();
        // Duplicate names are allowed for gdrive only, so that check is skipped for it; a blank
        // name is always rejected.
        if (newName.equals("") || (!showListener.task.activity.provider.equals("gdrive") && showListener.task.activity.containsFileNamed(newName)))
        {
            ((TextView)showListener.task.dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_invalid_filename);
            button.setEnabled(true);
        }
        else
        {
            showListener.task.activity.hideKeyboard(showListener.nameInput);
            // A new task per press, as an AsyncTask runs only once; it reports in the same dialog.
            RenameTask task = new RenameTask(showListener.task.activity);
            task.dialogView = showListener.task.dialogView;
            task.renameDialog = showListener.task.renameDialog;
            if (task.dialogView.findViewById(ViewIds.progressBarHolder) != null) {
                task.dialogView.findViewById(ViewIds.progressBarHolder).setVisibility(View.VISIBLE);
            }
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("action", "rename");
                // Root-level Dropbox Business items are addressed by their alternate id
                requestData.put("fileId",
                        task.item.parentId.equals("dropboxbusiness") && task.item.path.lastIndexOf("/") == 0 ? task.item.extension : task.item.name);
                requestData.put("item", task.item.path);
                requestData.put("isDirectory", task.item.type.equals("dir"));
                // The new path is built from the item's own folder, which for a search result
                // need not be the folder being shown.
                requestData.put("newItemPath", task.item.path.substring(0, task.item.path.lastIndexOf("/")) + "/" + newName);
                requestData.put("accountName", task.item.sortKey);
                requestData.put("view", task.item.parentId);
            } catch (JSONException e) {
                Log.v("Rename", e.getMessage());
                ((TextView) task.dialogView.findViewById(ViewIds.errorMessage)).setText(task.activity.getString(StringResources.generic_error));
                task.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
            // Still sent after a JSON error, with whatever fields were added.
            task.execute(new String[]{requestData.toString()});
            // After backgroundTimeout ms this may offer to continue in the background; a new Timer
            // thread is made per click, and ends once its task has run.
            final Timer timer = new Timer();
            timer.schedule(new RenameTimeoutTask(task) {
                @Override
                public void run() {
                    super.run();
                    timer.cancel();
                }
            }, RenameTask.backgroundTimeout);
        }
    }
}
