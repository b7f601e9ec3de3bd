/*
 * Shows a modal that asks for a new name for the selected item and posts an unshard request for it
 * to the file manager URL. The constructor captures the activity's selected item and account list,
 * and the positive button's handler later reads both to build the JSON body, so showUnshardModal
 * must run after construction. The real click handler is attached in the show listener, which
 * keeps the dialog open when validation fails. Replies go to UnshardResponseListener and failures
 * to UnshardErrorListener; both use this object's dialog, dialogView and progress methods to
 * report the outcome and re-enable the button.
 */
package app.filemanager.modal;

import app.dashboard.adapter.AccountItem;
import android.content.DialogInterface;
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

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.TransferDialogBase;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnshardDialog extends TransferDialogBase {
    /**
     * Accounts taken from the activity at construction; only those with a non-empty accountName
     * are sent as destinations.
     */
    public ArrayList<AccountItem> destinations;
    /**
     * Set in showUnshardModal; the response and error listeners read it to dismiss the dialog or
     * re-enable its positive button, so it must be set before any request is sent.
     */
    public AlertDialog dialog;
    /**
     * Item selected in the activity at construction; it supplies the display name for the prompt
     * and the ids, path and type sent in the request.
     */
    public FileItem item;

    public UnshardDialog(FileManagerActivity fileManagerActivity) {
        super(fileManagerActivity);

        this.item = fileManagerActivity.selectedItem;
        this.destinations = fileManagerActivity.accounts;
        // Result unused; only checks that the configured timeout parses.
        Integer.parseInt(fileManagerActivity.getString(R.string.FILE_MANAGER_SHARD_TIMEOUT));
    }
    
    /**
     * Builds and shows the dialog. Any throwable raised while building it is caught, shown as a
     * toast and passed to reportCrash with a tag, so the caller gets no exception. Code run later
     * by the click handler is outside this try.
     */
    public void showUnshardModal() {
        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            AlertDialog.Builder unshardDialogBuilder = new AlertDialog.Builder(this.activity, R.style.CustomAlertDialogLight);
            unshardDialogBuilder.setTitle(R.string.unshard);
            this.dialogView = inflater.inflate(R.layout.modal_unshard, this.activity.contentParent, false);
            unshardDialogBuilder.setView(this.dialogView);
            TextView enterNewNameForText = this.dialogView.findViewById(R.id.unshardModalText);
            // The prompt's length marks where the bold span starts, so only the appended space and
            // display name are bold. For a 17-character prompt and the name report.pdf, the text
            // is 28 characters long and the span covers 17 to 28.
            int promptLength = this.activity.getString(R.string.enter_new_name_for).length();
            String modalText = this.activity.getString(R.string.enter_new_name_for) + " " + this.item.displayName;
            SpannableString spannableString = new SpannableString(modalText);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), promptLength, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            enterNewNameForText.setText(spannableString);
            EditText nameInput = this.dialogView.findViewById(R.id.newName);
            // The input starts with the current name, so the user edits it rather than typing it
            // from scratch.
            nameInput.setText(this.item.displayName);
            // The destination defaults to the current folder with the default provider and
            // account; newPath is read from selectedFile only when the button is clicked.
            this.selectedFile = this.activity.getCurrentFolder();
            this.selectedViewName = this.defaultProvider;
            this.selectedAccountName = this.defaultAccount;
            // These empty handlers only give the buttons their labels; the positive button's
            // behaviour is set in onShow so that a click does not close the dialog.
            unshardDialogBuilder.setPositiveButton(R.string.unshard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            unshardDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            this.dialog = unshardDialogBuilder.create();
            this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The button only exists once the dialog is shown, so it is looked up here
                    // and not in the builder.
                    final Button button = UnshardDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Disabled at once so a second request cannot start while one is
                            // pending. It is enabled again by the empty-name branch below or by
                            // the response and error listeners.
                            button.setEnabled(false);
                            TextView nameInput = UnshardDialog.this.dialogView.findViewById(R.id.newName);
                            String newName = nameInput.getText().toString().trim();
                            // The name is trimmed first, so a name made only of spaces also counts
                            // as empty and the dialog stays open with an error.
                            if (newName.equals("")) {
                                TextView errorText = UnshardDialog.this.dialogView.findViewById(R.id.errorMessage);
                                errorText.setText(R.string.error_invalid_filename);
                                button.setEnabled(true);
                                return;
                            }
                            UnshardDialog.this.activity.hideKeyboard(nameInput);
                            // Progress is hidden again by whichever listener handles the reply.
                            UnshardDialog.this.showProgress();
                            JSONObject postParams = new JSONObject();
                            UnshardDialog.this.activity.getCurrentFolder();
                            try {
                                postParams.put("action", "unshard");
                                if (UnshardDialog.this.item == null) {
                                    throw null;
                                }
                                postParams.put("fileId", UnshardDialog.this.item.name);
                                postParams.put("fileSize", UnshardDialog.this.item.owner);
                                postParams.put("item", UnshardDialog.this.item.path);
                                postParams.put("parentId", UnshardDialog.this.item.mimeType);
                                postParams.put("destinationFolderId", UnshardDialog.this.item.mimeType);
                                postParams.put("newPath", UnshardDialog.this.selectedFile.path);
                                postParams.put("unshardedFilename", newName);
                                // The flag is true only when the type is exactly "dir".
                                postParams.put("isDirectory", UnshardDialog.this.item.type.equals("dir"));
                                postParams.put("accountName", UnshardDialog.this.defaultAccount);
                                postParams.put("provider", UnshardDialog.this.defaultProvider);

                                // The two arrays run in parallel: index k in each belongs to the
                                // same account. An account with an empty name is skipped in both
                                // arrays, which keeps the indexes aligned.
                                JSONArray destinationAccountsArray = new JSONArray();
                                JSONArray destinationProvidersArray = new JSONArray();
                                for (AccountItem destinationAccount : UnshardDialog.this.destinations) {
                                    if (!destinationAccount.accountName.equals("")) {
                                        destinationAccountsArray.put(destinationAccount.accountName);
                                        destinationProvidersArray.put(destinationAccount.provider);
                                    }
                                }

                                postParams.put("destinationProviders", destinationProvidersArray);
                                postParams.put("destinationAccounts", destinationAccountsArray);
                            }
                            catch (JSONException e2) {
                                Log.v("Unshard", e2.getMessage());
                                TextView errorText = UnshardDialog.this.dialogView.findViewById(R.id.errorMessage);
                                errorText.setText(UnshardDialog.this.activity.getString(R.string.generic_error));
                                UnshardDialog.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            }
                            String requestUrl = UnshardDialog.this.activity.getString(R.string.filemanager_url);
                            // Both listeners receive this dialog so they can update its views when
                            // the reply arrives.
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, postParams, new UnshardResponseListener(UnshardDialog.this), new UnshardErrorListener(UnshardDialog.this));
                            // Retry policy: timeout 0, no retries.
                            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
                            UnshardDialog.this.activity.requestQueue.add(request);
                        }
                    });
                }
            });
            this.dialog.show();
        }
        catch (Throwable t) {
            // Setup failures are reported to the user as a toast and sent to reportCrash with
            // their full stack trace.
            Toast.makeText(this.activity, this.activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter err = new StringWriter();
            t.printStackTrace(new PrintWriter(err));
            this.activity.reportCrash("showModal-unshard\t" + err.toString());
        }
    }
}
