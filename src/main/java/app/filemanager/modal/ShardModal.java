/*
 * Builds and shows the shard dialog for the activity's selected item: a prompt with the item name
 * in bold, a name field prefilled with the current name, and a list of registered drives. Pressing
 * the positive button checks the name and builds a JSON "shard" request from the selected item,
 * the current folder, the default account and provider, and every drive with a non-empty account
 * name. The request is posted through the activity's Volley queue. ShardResponseListener and
 * ShardErrorListener receive this modal and use its dialog, dialogView and progress methods, so
 * they rely on showShardModal having built them.
 */
package app.filemanager.modal;

import app.dashboard.adapter.AccountItem;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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
import app.util.ErrorReporter;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity, dialogView, selectedFile, selected view and account names, the default account and
 * provider, and the progress methods used here are inherited from TransferDialogBase.
 */
public class ShardModal extends TransferDialogBase {
    /**
     * Captured once in the constructor; if the activity later assigns a different selectedItem,
     * this field still holds the earlier one.
     */
    public FileItem selectedItem;
    /**
     * Entries whose accountName is empty are skipped both in the displayed drive list and in the
     * request arrays.
     */
    public ArrayList<AccountItem> drives;
    /**
     * Assigned in showShardModal and read by both listeners to dismiss the dialog or re-enable its
     * positive button, so it is null until the dialog is built.
     */
    public AlertDialog dialog;

    public ShardModal(FileManagerActivity activityInstance) {
        super(activityInstance);
        this.selectedItem = activityInstance.selectedItem;
        this.drives = activityInstance.accounts;
        // The timeout is parsed but not applied to the shard request
        Integer.parseInt(activityInstance.getString(R.string.FILE_MANAGER_SHARD_TIMEOUT));
    }


    public void showShardModal() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            dialogBuilder.setTitle(R.string.shard);
            dialogView = inflater.inflate(R.layout.modal_shard, activity.contentParent, false);
            dialogBuilder.setView(dialogView);

            TextView prompt = (TextView) dialogView.findViewById(R.id.shardModalText);
            final String initialNameText = activity.getString(R.string.enter_new_name_for);
            final int commonTextLength = initialNameText.length();
            // The bold span starts at the label's length, so it covers the separating space plus
            // the name; for a 10-character label and the name "a.txt" the text is 16 characters
            // long and characters 10 to 16 are bold.
            String pre = initialNameText + " " + selectedItem.displayName;
            SpannableString span = new SpannableString(pre);
            span.setSpan(new StyleSpan(Typeface.BOLD), commonTextLength, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            prompt.setText(span);


            EditText newName = (EditText) dialogView.findViewById(R.id.newName);
            newName.setText(selectedItem.displayName);


            TextView drivesPrompt = dialogView.findViewById(R.id.drivesModalText);
            final String drivesLabel = activity.getString(R.string.registered_drives);
            final int drivesLabelLength = drivesLabel.length();
            String drivesText = drivesLabel + " ";
            // Each non-empty account name is appended with a trailing comma, so accounts "A" and
            // "B" give the label, a space, then "A,B,".
            for (AccountItem a : drives) {
                if (!a.accountName.equals("")){
                    drivesText += a.accountName + ",";
                }
            }
            // Drops the last character: the trailing comma, so "A,B," becomes "A,B". When no
            // account has a name, it drops the space after the label instead, leaving the label
            // alone and an empty bold span.
            drivesText = drivesText.substring(0, drivesText.length() - 1);
            SpannableString drivesSpan = new SpannableString(drivesText);
            drivesSpan.setSpan(new StyleSpan(Typeface.BOLD), drivesLabelLength, drivesSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            drivesPrompt.setText(drivesSpan);

            // The shard target is the folder currently on screen; its path is sent as newPath in
            // the request.
            selectedFile = activity.getCurrentFolder();
            selectedViewName = this.defaultProvider;
            selectedAccountName = this.defaultAccount;

            dialogBuilder.setPositiveButton(R.string.shard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Override on-click in dialog.setOnShowListener() to prevent dialog from closing upon button press
                }
            });
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = dialogBuilder.create();

            // The button is looked up in onShow because the dialog's buttons are available only
            // once it is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button button = ShardModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Disabled at once to block repeat presses. It is re-enabled on an
                            // empty name, on a JSON failure, or by the response or error listener.
                            button.setEnabled(false);

                            TextView newNameView = (TextView) dialogView.findViewById(R.id.newName);

                            // The name is trimmed, so a name made only of spaces counts as empty
                            // and is rejected.
                            String newFileName = newNameView.getText().toString().trim();

                            //check newFileName
                            if (newFileName.equals("")) {
                                ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(R.string.error_invalid_filename);
                                button.setEnabled(true);
                            } else {
                                activity.hideKeyboard(newNameView);
                                showProgress();
                                // The JSON keys map to FileItem fields exactly as written here:
                                // owner goes out as fileSize and mimeType as parentId. Renaming
                                // either side changes what the server receives.
                                JSONObject request = new JSONObject();
                                activity.getCurrentFolder();
                                try {
                                    request.put("action", "shard");
                                    request.put("fileId", selectedItem.name);
                                    request.put("fileSize", selectedItem.owner);
                                    request.put("item", selectedItem.path);
                                    request.put("parentId", selectedItem.mimeType);
                                    request.put("newPath", selectedFile.path);
                                    request.put("singleFilename", newFileName);
                                    // True only when the item's type is exactly "dir"; any other
                                    // type value is sent as false.
                                    request.put("isDirectory", selectedItem.type.equals("dir"));
                                    request.put("accountName", defaultAccount);
                                    request.put("provider", defaultProvider);
                                    JSONArray accounts = new JSONArray(); 
                                    JSONArray providers = new JSONArray(); 
                                    // Accounts and providers are added in the same pass under the
                                    // same non-empty filter, so index i in destinationAccounts
                                    // pairs with index i in destinationProviders.
                                    for (AccountItem a : drives) {
                                        if (!a.accountName.equals("")) {
                                            accounts.put(a.accountName);
                                            providers.put(a.provider);
                                        }
                                    }
                                    request.put("destinationProviders", providers);
                                    request.put("destinationAccounts", accounts);
                                } catch (JSONException e) {
                                    Log.v("Shard", e.getMessage());
                                    ((TextView) dialogView.findViewById(R.id.errorMessage)).setText(activity.getString(R.string.generic_error));
                                    ShardModal.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                                }
                                String url = activity.getString(R.string.filemanager_url);
                                // Sent as a POST; the response and error listeners hold
                                // this modal to update its views.
                                JsonObjectRequest shardRequest = new JsonObjectRequest(Request.Method.POST, url, request, new ShardResponseListener(ShardModal.this), new ShardErrorListener(ShardModal.this));
                                // Max retries is 0, so the first failure goes straight to
                                // ShardErrorListener with no second attempt.
                                shardRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0F));
                                activity.requestQueue.add(shardRequest);
                            }
                        }
                    });
                }
            });
            dialog.show();
        } catch (Throwable e) {
            // Catching Throwable means a failure while building or showing the dialog is reported
            // under the "showModal-shard" tag instead of propagating to the activity.
            StringWriter stackFull = ErrorReporter.startReport(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stackFull, e);
            ErrorReporter.sendReport(stackFull, ErrorReporter.newBuilder("showModal-shard\t"), activity);
        }
    }
}
