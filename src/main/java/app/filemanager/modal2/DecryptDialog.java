/*
 * Builds and shows the decrypt dialog for the first selected item. The dialog holds the prompt
 * with the item's name in bold, a new-name field prefilled with that name, a key prompt, and the
 * destination. The destination starts as the current folder with the default provider and account.
 * The fields set here, together with the inherited dialog state, are what DecryptClickListener
 * later reads to build the request. Pressing decrypt does not close the dialog, because
 * DecryptShowListener replaces the positive button's handler once the dialog is shown.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;

public class DecryptDialog
    extends TransferDialogBase
{
    /**
     * Field initialisers run after the base constructor has returned, so the selection is read at
     * that point; the first selected item is the one decrypted.
     */
    public final FileItem item = selectedItems.get(0);

    public DecryptDialog(FileManagerActivity activity)
    {
        super(activity);
    }

    public void showDecryptDialog()
    {
        try
        {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            AlertDialog.Builder alert = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
            alert.setTitle(StringResources.decrypt);
            dialogView = layoutInflater.inflate(LayoutRes.modal_decrypt, activity.contentParent, false);
            alert.setView(dialogView);

            TextView decryptModalText = (TextView) dialogView.findViewById(ViewIds.decryptModalText);
            // The bold span starts at the prompt's length, so it covers the joining space and the
            // display name. For example, with a 10-character prompt and the name "a.enc" the span
            // runs from 10 to 16.
            int boldStart = activity.getString(StringResources.enter_new_name_for).length();
            String messageText = activity.getString(StringResources.enter_new_name_for) + " " + item.displayName;
            SpannableString spannableString = new SpannableString(messageText);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), boldStart, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            decryptModalText.setText(spannableString);

            ((EditText) dialogView.findViewById(ViewIds.newName)).setText(item.displayName);
            ((TextView) dialogView.findViewById(ViewIds.keyModalText)).setText(String.format(activity.getString(StringResources.enter_decrypt_key), new Object[] {
                item.displayName
            }));
            ((TextView) dialogView.findViewById(ViewIds.selectedItemName)).setText(item.displayName);

            // The destination dialog opened below is handed this instance, and the request later
            // reads selectedFile, selectedViewName and selectedAccountName from it.
            selectedFile = activity.getCurrentFolder();
            ((TextView) dialogView.findViewById(ViewIds.selectedPath)).setText(selectedFile.path);
            ((TextView) dialogView.findViewById(ViewIds.selectedAccount)).setText(defaultAccount);
            selectedViewName = defaultProvider;
            selectedAccountName = defaultAccount;

            final DecryptDialog decryptDialog = this;
            dialogView.findViewById(ViewIds.changeDestinationButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText("");
                    // The previous error text is cleared before a new destination is chosen.
                    new SelectDestinationDialog(decryptDialog).show();
                }
            });

            // Empty handlers still make the builder create the buttons, so getButton can return
            // them in onShow. The positive button's listener is replaced there, while cancel keeps
            // the default behaviour of dismissing the dialog.
            alert.setPositiveButton(StringResources.decrypt, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int i)
                {
                }
            });
            alert.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int i)
                {
                }
            });
            final AlertDialog alertDialog = alert.create();
            // Set before show() so that the listener runs once the buttons exist.
            alertDialog.setOnShowListener(new DecryptShowListener(this, alertDialog));
            alertDialog.show();
        }
        catch (Throwable t)
        {
            Toast.makeText(activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
			StringWriter stackTrace = new StringWriter();
			t.printStackTrace(new PrintWriter(stackTrace));
			activity.reportCrash("showModal-decrypt\t" + stackTrace.toString());
        }
    }

}
