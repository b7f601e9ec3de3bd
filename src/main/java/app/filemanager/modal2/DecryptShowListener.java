/*
 * Once the decrypt dialog is shown and its buttons exist, this listener gives the positive button
 * a DecryptClickListener. A press then validates and sends the request instead of dismissing the
 * dialog.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class DecryptShowListener
    implements DialogInterface.OnShowListener
{
    public final DecryptDialog decryptDialog;
    public final AlertDialog alert;

    public DecryptShowListener(DecryptDialog decryptDialog, AlertDialog alert)
    {
        super();
        this.decryptDialog = decryptDialog;
        this.alert = alert;
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new DecryptClickListener(this, button));
    }
}
