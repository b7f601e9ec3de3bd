/*
 * Builds the extract dialog for the activity's selected archive and posts the extract request.
 * showExtractModal suggests a folder name by stripping the stored compress extension and starts
 * the destination at the current folder and the default account and provider. Once shown, it swaps
 * the positive button's handler for one that validates the name and calls reqExtract. The dialog
 * is kept in a field so ExtractResponseListener and ExtractErrorListener can dismiss it or
 * re-enable its button after the reply.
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
import android.widget.Button;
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

public class ExtractModal extends TransferDialogBase {
    /**
     * Taken from the activity's selectedItem at construction, not from the base class's
     * selectedItems list.
     */
    public FileItem selectedItem;
    /**
     * Set only by showExtractModal. reqExtract and both listeners read it, so they need the dialog
     * to have been shown first.
     */
    public AlertDialog dialog;

    public ExtractModal(FileManagerActivity activity) {
        super(activity);

        this.selectedItem = activity.selectedItem;
        Integer.parseInt(activity.getString(StringResources.FILE_MANAGER_EXTRACT_TIMEOUT));
    }


    public void showExtractModal() {
        try {
            LayoutInflater ins = activity.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);

            builder.setTitle(StringResources.extract);
            dialogView = ins.inflate(LayoutRes.modal_extract, activity.contentParent, false);
            builder.setView(dialogView);

            SharedPreferences prefs = activity.getSharedPreferences(activity.getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
            // The extension defaults to ".zip" when none is stored. reqExtract reads the same
            // preference again.
            String compressExtension = prefs.getString("compress_extension", ".zip");

            TextView textView = (TextView) dialogView.findViewById(ViewIds.extractModalText);
            // As in the encrypt dialog, the bold span starts at the prompt's length and covers the
            // space and the item name.
            int boldStart = activity.getString(StringResources.enter_new_name_for).length();
            String message = activity.getString(StringResources.enter_new_name_for) + " " + selectedItem.displayName;
            SpannableString spannableText = new SpannableString(message);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableText.setSpan(boldSpan, boldStart, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableText);

            String filename = selectedItem.displayName;
            // The last match of the compress extension is stripped to give the suggested name. For
            // example, with ".zip", "a.zip" becomes "a". If no extension is stored, ".zip" is
            // stripped, the default the dashboard stores.
            int index = selectedItem.displayName.lastIndexOf(compressExtension);
            // The match need not sit at the end. For example, "x.zip.old" becomes "x" here, while
            // reqExtract strips only a trailing extension.
            if (index >= 0) {
                filename = selectedItem.displayName.substring(0, index);
            }

            ((EditText) dialogView.findViewById(ViewIds.newName)).setText(filename);

            // The destination starts at the current folder. reqExtract sends its path as newPath
            // and its name as destinationFolderId.
            selectedFile = activity.getCurrentFolder();
            setSelectedPath(selectedFile.path);

            ((TextView) dialogView.findViewById(ViewIds.selectedAccount)).setText(defaultAccount);

            // The destination provider and account start from the base class defaults. reqExtract
            // sends them as destinationProvider and destinationAccount.
            selectedViewName = defaultProvider;
            selectedAccountName = defaultAccount;

            final ExtractModal modal = this;
            // Clears any old error before opening SelectDestinationDialog with this modal.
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
            // click. The handler installed in onShow below keeps the dialog open during validation
            // and the request.
            builder.setPositiveButton(
                    StringResources.extract,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.setNegativeButton(
                    StringResources.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    // The field is reached through ExtractModal.this because the onShow parameter
                    // shadows it.
                    Button b = ExtractModal.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is disabled first to block double submits. Either the
                            // validation below re-enables it, or the listeners do after the reply.
                            b.setEnabled(false);

                            TextView etNewFilename = (TextView) dialogView.findViewById(ViewIds.newName);

                            String singleFileName = etNewFilename.getText().toString().trim();
                            // The password is only trimmed; an empty one is sent as it is.
                            String zipPassword = ((TextView) dialogView.findViewById(ViewIds.zipPassword)).getText().toString().trim();

                            // An empty name is always rejected. A name the activity already holds
                            // is rejected only when the default provider is not "gdrive" and the
                            // destination is the same. For example, if the current folder holds
                            // "photos" and the destination is unchanged, "photos" fails on other
                            // providers but passes on "gdrive".
                            if (singleFileName.equals("")
                                    || (!defaultProvider.equals("gdrive")
                                    && activity.containsFileNamed(singleFileName)
                                    && isSameDestination())) {
                                ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(StringResources.error_invalid_filename);
                                b.setEnabled(true);
                            } else {
                                // The keyboard is always hidden from the name field before the
                                // request starts.
                                activity.hideKeyboard(etNewFilename);
                                reqExtract(singleFileName, zipPassword);
                            }
                        }
                    });
                }
            });
            dialog.show();
        } catch (Throwable tr) {
            // Any throwable raised while building the dialog becomes a long toast and an error
            // report tagged "showModal-extract".
            StringWriter stringWriter = ErrorReporter.startReport(activity, StringResources.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stringWriter, tr);
            ErrorReporter.sendReport(stringWriter, ErrorReporter.newBuilder("showModal-extract\t"), activity);
        }
    }

    // Posts the extract request; the folder name is the entered name without the compress extension.
    void reqExtract(String singleFileName, String zipPassword) {
        try {
            // Progress is shown before the request is built. Both listeners hide it again.
            showProgress();
            JSONObject params = new JSONObject();
            activity.getCurrentFolder();
            try {
                params.put("action", "extract");
                SharedPreferences prefs = activity.getSharedPreferences(activity.getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
                // The extension is stripped again from the end of the entered name, so a name typed
                // with the extension still gives a bare folder name. With no stored extension that
                // is ".zip"; a name not ending with it is kept whole.
                String extension = prefs.getString("compress_extension", ".zip");
                int index = singleFileName.lastIndexOf(extension);
                // Only one trailing extension is removed. For example, with ".zip", "a.zip.zip"
                // has its last match at index 5, giving "a.zip".
                String folderName = index >= 0 && singleFileName.endsWith(extension) ? singleFileName.substring(0, index) : singleFileName;
                // Source fields come from selectedItem. accountName and provider come from the
                // base class defaults rather than from the item's fields.
                params.put("fileId", selectedItem.name);
                params.put("fileSize", selectedItem.size);
                params.put("item", selectedItem.path);
                params.put("parentId", selectedItem.parentId);
                params.put("newPath", selectedFile.path);
                params.put("destinationFolderId", selectedFile.name);
                params.put("folderName", folderName);
                params.put("zipPassword", zipPassword);
                // isDirectory is true only when the item type is exactly "dir".
                params.put("isDirectory", selectedItem.type.equals("dir"));
                params.put("accountName", defaultAccount);
                params.put("destinationProvider", selectedViewName);
                params.put("destinationAccount", selectedAccountName);
                params.put("provider", defaultProvider);
            } catch (JSONException e) {
                Log.v("Extract", e.getMessage());
                ((TextView) dialogView.findViewById(ViewIds.errorMessage)).setText(activity.getString(StringResources.generic_error));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            String url = activity.getString(StringResources.filemanager_url);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params,
                    new ExtractResponseListener(this), new ExtractErrorListener(this));
            // The policy allows zero retries, so the extract POST is sent once and is not
            // re-posted by Volley after a timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
            activity.requestQueue.add(request);
        } catch (Throwable tr) {
            StringWriter stringWriter = ErrorReporter.startReport(activity, StringResources.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stringWriter, tr);
            ErrorReporter.sendReport(stringWriter, ErrorReporter.newBuilder("showModal-extract\t"), activity);
        }
    }
}
