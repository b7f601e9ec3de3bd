/*
 * When the rename dialog is shown, the positive button gets a RenameClickListener holding this
 * listener. Through it the click handler reaches the task and the name field, and a press no
 * longer closes the dialog.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class RenameShowListener implements DialogInterface.OnShowListener
{
    public final RenameTask task;
    public final EditText nameInput;

    public RenameShowListener(RenameTask task, EditText nameInput)
    {
        this.task = task;
        this.nameInput = nameInput;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        final Button button = task.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new RenameClickListener(this, button));
    }
}
