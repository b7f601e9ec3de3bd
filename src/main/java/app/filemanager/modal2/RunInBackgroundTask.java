/*
 * Timer task that posts to the RemoveTask's handler once the delay passes and, if no server reply
 * has arrived, asks whether the removal should go on in the background.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.resources.AppStyles;
import app.resources.StringResources;

import java.util.TimerTask;

public class RunInBackgroundTask extends TimerTask {
    
    public final RemoveTask task;

    public RunInBackgroundTask(RemoveTask task) {
        this.task = task;
    }

    @Override
	public void run() {
		// runs on the UI thread once the timeout has expired
		task.handler.post(new Runnable() {
			@Override
			public void run() {
				// Both RemoveTask callbacks set responseReceived, so a reply or an error that
				// arrives before the delay suppresses the prompt.
				if (!task.responseReceived) {
					// no response yet: offer to let the removal continue in the background
					AlertDialog.Builder builder = new AlertDialog.Builder(task.activity, AppStyles.CustomAlertDialogLight);
					builder.setTitle(StringResources.run_in_background);
					builder.setMessage(StringResources.run_in_background_confirmation);
					builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismissing the remove dialog here is what switches RemoveTask to
							// Toast reporting, since its callbacks check task.dialog.isShowing().
							dialog.dismiss();
							if(task.dialog.isShowing())
								task.dialog.dismiss();
						}
					});
					// Cancel only closes this prompt; the remove dialog stays open and still
					// receives the result.
					builder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});
					task.runInBackgroundDialog = builder.create();
					task.runInBackgroundDialog.show();
				}
			}
		});
	}
}
