/*
 * Builds the encrypt dialog for one selected file and posts the encrypt request. showEncryptModal
 * fills the dialog with a bold prompt, a suggested name, the current folder as destination, and
 * the default account and provider. It hands the positive button to EncryptShowListener once the
 * dialog is shown. EncryptSubmitListener checks the input and calls reqEncrypt. That request's
 * response and error listeners then update the dialog, hide progress and re-enable the button. The
 * change-destination button opens SelectDestinationDialog with this modal.
 */
package app.filemanager.modal2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.ErrorReporter;
import app.dashboard.adapter.FileItem;
import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptModal extends TransferDialogBase {

    /**
     * Fixed at construction to the first entry of the base class's selectedItems. Later selection
     * changes do not affect it.
     */
    public final FileItem selectedItem;

    public EncryptModal(FileManagerActivity activity) {
        super(activity);

        this.selectedItem = selectedItems.get(0);
    }


    public void showEncryptModal() {
        try {
            LayoutInflater ins = activity.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);

            builder.setTitle(StringResources.encrypt);
            dialogView = ins.inflate(LayoutRes.modal_encrypt, this.activity.contentParent, false);
            builder.setView(dialogView);

            TextView textView = (TextView) dialogView.findViewById(ViewIds.encryptModalText);
            // The bold span starts at the prompt's length, so it covers the joining space and the
            // item name. For example, with an 18-character prompt and the name "a.txt", the
            // message is 24 characters and the span covers indices 18 to 24.
            int boldStart = activity.getString(StringResources.enter_new_name_for).length();
            String message = activity.getString(StringResources.enter_new_name_for) + " " + selectedItem.displayName;
            SpannableString spannableText = new SpannableString(message);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableText.setSpan(boldSpan, boldStart, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableText);

            SharedPreferences prefs = activity.getSharedPreferences(activity.getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
            // The suggested name is the display name plus the stored encrypt extension. With
            // nothing stored, the default is empty and the name is proposed unchanged.
            String extension = prefs.getString("encrypt_extension", "");
            ((EditText) dialogView.findViewById(ViewIds.newName)).setText(selectedItem.displayName + extension);

            ((TextView) dialogView.findViewById(ViewIds.keyModalText)).setText(String.format(activity.getString(StringResources.enter_encrypt_key), selectedItem.displayName));

            ((TextView) dialogView.findViewById(ViewIds.selectedItemName)).setText(selectedItem.displayName);

            // The destination starts at the folder being shown. reqEncrypt sends its path as
            // newPath and its name as destinationFolderId.
            this.selectedFile = activity.getCurrentFolder();
            ((TextView) dialogView.findViewById(ViewIds.selectedPath)).setText(selectedFile.path);

            ((TextView) dialogView.findViewById(ViewIds.selectedAccount)).setText(defaultAccount);

            // The destination provider and account start from the base class defaults. reqEncrypt
            // sends them as destinationProvider and destinationAccount.
            selectedViewName = defaultProvider;
            selectedAccountName = defaultAccount;

            final EncryptModal modal = this;
            // The error text is cleared before the destination picker opens, so a message from an
            // earlier attempt does not stay on screen.
            dialogView.findViewById(ViewIds.changeDestinationButton)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText("");
                            SelectDestinationDialog sddModal = new SelectDestinationDialog(modal);
                            sddModal.show();
                        }
                    });

            // This handler is left empty because an AlertDialog button dismisses the dialog on
            // click. The real handler is put on the button by EncryptShowListener after show(),
            // which keeps the dialog open during validation and while the request runs.
            builder.setPositiveButton(
                    StringResources.encrypt,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.setNegativeButton(StringResources.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog dialog = builder.create();
            // The show listener is attached before show(), so it runs on the first show, when
            // getButton can return the positive button.
            dialog.setOnShowListener(new EncryptShowListener(this, dialog));
            dialog.show();
        } catch (Throwable tr) {
            // Any throwable raised while building the dialog becomes a long toast and an error
            // report tagged "showModal-encrypt" instead of a crash.
            StringWriter stringWriter = ErrorReporter.startReport(activity, StringResources.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stringWriter, tr);
            ErrorReporter.sendReport(stringWriter, ErrorReporter.newBuilder("showModal-encrypt\t"), activity);
        }
    }

    // Posts the encrypt request; the listeners re-enable the dialog's positive button when it finishes.
    static void reqEncrypt(EncryptModal modal, AlertDialog dialog, String singleFileName, String encryptKey) {
        try {
            // Progress is shown before the request is built. Both EncryptResponseListener and
            // EncryptErrorListener hide it again.
            modal.showProgress();
            JSONObject params = new JSONObject();
            try {
                // Source fields come from selectedItem: its name, path and size, with its sortKey
                // sent as accountName and its parentId as provider. parentId is the current
                // folder's name, read at request time. Destination fields come from selectedFile
                // and the selected provider and account.
                FileItem currentFolder = modal.activity.getCurrentFolder();
                params.put("action", "encrypt");
                params.put("fileId", modal.selectedItem.name);
                params.put("item", modal.selectedItem.path);
                params.put("fileSize", modal.selectedItem.size);
                // isDirectory is true only when the item type is exactly "dir".
                params.put("isDirectory", modal.selectedItem.type.equals("dir"));
                params.put("parentId", currentFolder.name);
                params.put("newPath", modal.selectedFile.path);
                // The same entered name is sent both as singleFileName and as encryptedFilename.
                params.put("singleFileName", singleFileName);
                params.put("encryptedFilename", singleFileName);
                params.put("encryptionKey", encryptKey);
                params.put("destinationFolderId", modal.selectedFile.name);
                params.put("destinationProvider", modal.selectedViewName);
                params.put("destinationAccount", modal.selectedAccountName);
                params.put("accountName", modal.selectedItem.sortKey);
                params.put("provider", modal.selectedItem.parentId);
            } catch (JSONException e) {
                Log.v("Encrypt", e.getMessage());
                ((TextView) modal.dialogView.findViewById(ViewIds.errorMessage)).setText(modal.activity.getString(StringResources.generic_error));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            String url = modal.activity.getString(StringResources.filemanager_url);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params,
                    new EncryptResponseListener(modal, dialog), new EncryptErrorListener(modal, dialog));
            // The policy allows zero retries, so the encrypt POST is sent once and is not
            // re-posted by Volley after a timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            // Adding the request to the activity's shared queue sends it asynchronously. The
            // result arrives in one of the two listeners created above.
            modal.activity.requestQueue.add(request);
        } catch (Throwable tr) {
            StringWriter stringWriter = ErrorReporter.startReport(modal.activity, StringResources.app_crash_error, modal.activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stringWriter, tr);
            ErrorReporter.sendReport(stringWriter, ErrorReporter.newBuilder("showModal-encrypt\t"), modal.activity);
        }
    }
}
