/*
 * Builds and shows the convert dialog for the selected items and posts a convert request to the
 * file manager URL. showConvertModal fills the layout in one of two modes: several items in
 * selection mode are listed behind a details toggle and the name field is hidden, otherwise one
 * item gets a prefilled name. In both modes the user picks an output quality. The destination
 * starts as the current folder with the default account and provider from TransferDialogBase. The
 * inner show listener replaces the positive button's handler so that it validates, builds parallel
 * JSON arrays and passes the outcome to ConvertResponseListener and ConvertErrorListener.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.SelectDestinationDialog;
import app.filemanager.modal2.TransferDialogBase;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertDialog extends TransferDialogBase {

    /**
     * Static, so each ConvertDialog construction overwrites the single value that every convert
     * request uses as its initial timeout in milliseconds.
     */
    public static int playTimeout = 60000;

    public ConvertDialog(FileManagerActivity activity) {
        super(activity);
        playTimeout = Integer.parseInt(activity.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT));
    }

    public void showConvertModal() {
        try {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            dialogBuilder.setTitle(R.string.convert);
            // The layout is inflated against contentParent without attaching to it, so its layout
            // params resolve while the builder takes ownership of the view.
            dialogView = layoutInflater.inflate(R.layout.modal_convert, activity.contentParent, false);
            dialogBuilder.setView(dialogView);

            final TextView selectedItemName = dialogView.findViewById(R.id.selectedItemName);
            final ImageButton showDetailsButton = dialogView.findViewById(R.id.showDetailsButton);
            final ImageButton hideDetailsButton = dialogView.findViewById(R.id.hideDetailsButton);
            final LinearLayout selectedItemsList = dialogView.findViewById(R.id.selectedItemsList);
            final Spinner quality = dialogView.findViewById(R.id.mediaFormat);

            // The multi-item layout is used only in selection mode with more than one item. A
            // single item in selection mode still gets the single-item layout.
            if(activity.selectionMode && selectedItems.size() > 1) {

                dialogView.findViewById(R.id.convertModalText).setVisibility(View.GONE);
                dialogView.findViewById(R.id.newName).setVisibility(View.GONE);
                selectedItemName.setText(String.format(activity.getString(R.string.selected_items), selectedItems.size()));

                // Each name gets its own TextView in the list, padded 10 pixels on the left.
                for(FileItem fileItem: selectedItems) {
                    TextView file = new TextView(activity);
                    file.setText(fileItem.displayName);
                    file.setPadding(10, 0, 0, 0);
                    selectedItemsList.addView(file);
                }

                // The quality options follow the first item's extension, as for a single item.
                String firstName = selectedItems.get(0).displayName;
                String firstExt = firstName.contains(".") ? firstName.substring(firstName.lastIndexOf(".")) : "";
                // Only videoExtensions is checked here: a first extension found there gives
                // video_quality, and any other gives image_quality.
                ArrayAdapter<String> optionsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Arrays.asList(activity.getResources()
                        .getStringArray(activity.videoExtensions.contains(firstExt) ? R.array.video_quality : R.array.image_quality)));
                optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                quality.setAdapter(optionsAdapter);

                // The two buttons swap places: showing the list hides the show button and reveals
                // the hide button, and the handler below reverses that.
                showDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedItemsList.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                        hideDetailsButton.setVisibility(View.VISIBLE);
                    }
                });

                hideDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedItemsList.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        showDetailsButton.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                TextView enterNewName = dialogView.findViewById(R.id.convertModalText);
                dialogView.findViewById(R.id.convertModalText).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.newName).setVisibility(View.VISIBLE);

                // The prompt's length marks where the appended space and file name begin, so the
                // bold span covers exactly those. For example, a 20-character prompt is bold from
                // index 20 to the end.
                int indexOfFileName = activity.getString(R.string.enter_new_name_for).length();
                String text = activity.getString(R.string.enter_new_name_for) + " " + selectedItems.get(0).displayName;
                Spannable spannable = new SpannableString(text);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), indexOfFileName, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                enterNewName.setText(spannable);

                //textbox
                final EditText newNameInput = dialogView.findViewById(R.id.newName);
                // The name field starts with the current name, so submitting without editing keeps
                // that name.
                newNameInput.setText(selectedItems.get(0).displayName);

                selectedItemName.setText(selectedItems.get(0).displayName);

                List<String> options = null;
                String fileName = selectedItems.get(0).displayName;
                // The extension keeps its leading dot; a name without a dot has none.
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

                // Video extensions get the video quality options; image and any other extensions
                // get the image ones.
                if(activity.imageExtensions.contains(ext)) {
                    options = Arrays.asList(activity.getResources().getStringArray(R.array.image_quality));
                } else if(activity.videoExtensions.contains(ext)) {
                    options = Arrays.asList(activity.getResources().getStringArray(R.array.video_quality));
                } else {
                    options = Arrays.asList(activity.getResources().getStringArray(R.array.image_quality));
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_spinner_item,
                        options);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                quality.setAdapter(dataAdapter);

                // Single-item mode has no list to toggle, so both buttons and the list stay
                // hidden.
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedItemsList.setVisibility(View.GONE);
            }

            //handle destination dialog
            selectedFile = activity.getCurrentFolder();
            // selectedFile, selectedViewName and selectedAccountName start from the current folder
            // and the defaults. The click handler sends them as the request's destination, as they
            // stand at the time of the tap.
            setSelectedPath(selectedFile.path);
            TextView selectedAccount = dialogView.findViewById(R.id.selectedAccount);
            selectedAccount.setText(defaultAccount);
            selectedViewName = defaultProvider;
            selectedAccountName = defaultAccount;
            // The anonymous listener needs the outer instance to pass to SelectDestinationDialog.
            final ConvertDialog convertDialog = this;
            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView errorMessage = dialogView.findViewById(R.id.errorMessage);
                    // Any earlier validation error is cleared before the destination dialog opens.
                    errorMessage.setText("");
                    new SelectDestinationDialog(convertDialog).show();
                }
            });

            // A positive button must exist for the show listener to fetch. Its real handler is
            // installed once the dialog is shown.
            dialogBuilder.setPositiveButton(R.string.convert, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });

            // The show listener is set before show(), so it runs for this showing.
            AlertDialog dialog = dialogBuilder.create();
            dialog.setOnShowListener(new ConvertShowListener(this, dialog));
            dialog.show();
        }catch (Throwable t){
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter out = new StringWriter();
            t.printStackTrace(new PrintWriter(out));
            activity.reportCrash("showModal-convert\t" + out.toString());
        }
    }

    /**
     * Keeps the owner and the AlertDialog, because the positive button can only be fetched from
     * the dialog after it is shown.
     */
    public class ConvertShowListener implements DialogInterface.OnShowListener {

        private final AlertDialog dialog;
        private final ConvertDialog owner;

        public ConvertShowListener(ConvertDialog owner, AlertDialog dialog) {
            this.owner = owner;
            this.dialog = dialog;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Putting the listener on the Button itself replaces AlertDialog's handler, so taps no
            // longer dismiss the dialog.
            okButton.setOnClickListener(new ConvertClickListener(this, okButton));
        }

        public class ConvertClickListener implements View.OnClickListener {

            private final Button button;
            private final ConvertShowListener listener;

            public ConvertClickListener(ConvertShowListener showListener, Button button) {
                this.listener = showListener;
                this.button = button;
            }

            @Override
            public void onClick(View view) {

                // Disabling first blocks a second submit. Each later path re-enables the button: a
                // validation error here, or either Volley listener.
                button.setEnabled(false);
                //Validate some input fields and display an error message if needed
                final EditText newNameInput = listener.owner.dialogView.findViewById(R.id.newName);
                // The name is trimmed, so a name made only of spaces counts as empty.
                String newName = newNameInput.getText().toString().trim();
                Spinner quality = ((Spinner) listener.owner.dialogView.findViewById(R.id.mediaFormat));
                String format = quality.getSelectedItem().toString();

                // && binds tighter than ||, so input fails in two cases. The first: not in
                // selection mode and the name is empty. The second: the default provider is not
                // "gdrive", the activity reports a file named newName, and isSameDestination
                // holds. With provider "gdrive", only the empty-name case can fail.
                if(!listener.owner.activity.selectionMode && newName.equals("") || (!owner.defaultProvider.equals("gdrive") && listener.owner.activity.containsFileNamed(newName) && owner.isSameDestination())) {
                    TextView errorPlace = listener.owner.dialogView.findViewById(R.id.errorMessage);
                    errorPlace.setText(R.string.error_invalid_filename);
                    button.setEnabled(true);
                }
                //Prepare the request and send it
                else
                {
                    listener.owner.activity.hideKeyboard(newNameInput);
                    owner.showProgress();
                    JSONObject json = new JSONObject();
                    try {
                        // The six arrays are parallel: entry k of each describes the same item, in
                        // selectedItems order.
                        JSONArray fileIds = new JSONArray();
                        JSONArray items = new JSONArray();
                        JSONArray itemSizes = new JSONArray();
                        JSONArray isDirectory = new JSONArray();
                        JSONArray accounts = new JSONArray();
                        JSONArray providers = new JSONArray();

                        FileItem item = null;

                        // Selection mode sends every selected item; otherwise only the first one
                        // is sent.
                        if (owner.activity.selectionMode)
                        {
                            for (FileItem selectedItem : owner.selectedItems)
                            {
                                fileIds.put(selectedItem.name);
                                items.put(selectedItem.path);
                                itemSizes.put(selectedItem.owner);
                                // isDirectory is true only when the item's type is exactly "dir".
                                isDirectory.put(selectedItem.type.equals("dir"));
                                accounts.put(selectedItem.sortKey);
                                providers.put(selectedItem.parentId);
                            }
                        }
                        else
                        {
                            item = owner.selectedItems.get(0);

                            fileIds.put(item.name);
                            items.put(item.path);
                            itemSizes.put(item.owner);
                            isDirectory.put(item.type.equals("dir"));
                            accounts.put(item.sortKey);
                            providers.put(item.parentId);
                        }

                        FileItem selectedItem = owner.selectedItems.get(0);
                        if (selectedItem == null)
                            throw new NullPointerException();

                        json.put("action", "convert");
                        json.put("format", format);
                        json.put("fileIds", fileIds);
                        json.put("items", items);
                        json.put("itemSizes", itemSizes);
                        json.put("isDirectory", isDirectory);
                        // The destination path, folder, provider and account come from the fields
                        // set in showConvertModal, read at the time of the tap.
                        json.put("newPath", owner.selectedFile.path);
                        json.put("singleFilename",  (newName == null ? owner.selectedItems.get(0).displayName : newName));
                        json.put("destinationFolderId", owner.selectedFile.name);
                        json.put("destinationProvider", owner.selectedViewName);
                        json.put("destinationAccount", owner.selectedAccountName);
                        json.put("accounts", accounts);
                        json.put("providers", providers);
                    } catch (JSONException e) {
                        Log.v("Convert", e.getMessage());
                        TextView errorView = owner.dialogView.findViewById(R.id.errorMessage);
                        errorView.setText(owner.activity.getString(R.string.generic_error));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                    String url = owner.activity.getString(R.string.filemanager_url);

                    // Both listeners get the same owner and dialog, so they can write errors into
                    // the dialog and re-enable its button.
                    JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, json,
                            new ConvertResponseListener(owner, dialog),
                        new ConvertErrorListener(owner, dialog)
                    );

                    // One retry with a backoff multiplier of 1 makes Volley double the timeout for
                    // the retry. For example, a playTimeout of 60000 allows 60 s for the first
                    // attempt and 120 s for the retry.
                    req.setRetryPolicy(new DefaultRetryPolicy(
                            playTimeout,
                            1,
                            1f
                    ));
                    owner.activity.requestQueue.add(req);
                }
            }


        }
    }
}
