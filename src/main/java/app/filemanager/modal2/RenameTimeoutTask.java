/*
 * Fires on the Timer thread once the rename has run for backgroundTimeout ms, and posts its work
 * to the task's handler so that the dialog is built on the thread that owns the handler. If
 * neither Volley callback has set responded by then, it asks whether to keep running in the
 * background. OK closes the prompt and the rename dialog, so RenameTask later reports the result
 * by toast. Cancel only closes the prompt and leaves the rename dialog waiting.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.TimerTask;

import app.resources.AppStyles;
import app.resources.StringResources;

public class RenameTimeoutTask extends TimerTask
{
    public final RenameTask renameTask;

    public RenameTimeoutTask(RenameTask renameTask)
    {
        this.renameTask = renameTask;
    }

    @Override
    public void run()
    {
        renameTask.mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Read on the handler's thread, the same main thread on which the Volley callbacks
                // set the flag, so a reply that has already arrived suppresses the prompt.
                if (!renameTask.responded)
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(renameTask.activity, AppStyles.CustomAlertDialogLight);
                    alert.setTitle(StringResources.run_in_background);
                    alert.setMessage(StringResources.run_in_background_confirmation);
                    alert.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            if (renameTask.renameDialog.isShowing())
                                renameTask.renameDialog.dismiss();
                        }
                    });
                    alert.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    renameTask.backgroundDialog = alert.create();
                    renameTask.backgroundDialog.show();
                }
            }
        });

    }
}
