/*
 * Builds and shows the shrink dialog for the items in selectedItems. With more than one item in
 * selection mode it hides the rename field and shows a count with a collapsible list of names.
 * Otherwise it shows a bold-name prompt and a name field prefilled for the first item. Either way,
 * a size spinner is filled with video or image sizes chosen by file extension. The destination
 * starts as the current folder with the default provider and account, and a button opens
 * SelectDestinationDialog to change it. ShrinkShowListener wires the positive button once the
 * dialog is shown.
 */
package app.filemanager.modal;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.dashboard.adapter.FileItem;
import app.filemanager.modal2.SelectDestinationDialog;
import app.filemanager.modal2.TransferDialogBase;
import app.util.ErrorReporter;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

public class ShrinkModal extends TransferDialogBase {

    /**
     * Static and overwritten by every constructor call, so all requests use the value read by the
     * most recently built ShrinkModal; 60000 applies only before the first one is built.
     */
    public static int playTimeout = 60000;

    public ShrinkModal(FileManagerActivity activityInstance) {
        super(activityInstance);
        // Integer.parseInt throws NumberFormatException if the resource is not a whole number.
        // This runs in the constructor, outside showShrinkModal's catch.
        playTimeout = Integer.parseInt(activityInstance.getString(R.string.FILE_MANAGER_PLAY_TIMEOUT)); 
    }


    public void showShrinkModal() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            dialogBuilder.setTitle(R.string.shrink);
            dialogView = inflater.inflate(R.layout.modal_shrink, activity.contentParent, false);
            dialogBuilder.setView(dialogView);

            final TextView selectedItemName = (TextView) dialogView.findViewById(R.id.selectedItemName);
            final ImageButton detailsButton = (ImageButton) dialogView.findViewById(R.id.showDetailsButton);
            final ImageButton hideDetailsButton = (ImageButton) dialogView.findViewById(R.id.hideDetailsButton);
            final LinearLayout selectedItemsList = (LinearLayout) dialogView.findViewById(R.id.selectedItemsList);
            final Spinner mediaFormatSpinner = (Spinner) dialogView.findViewById(R.id.mediaFormat);

            // A single selected item, or any selection outside selection mode, takes the
            // single-item layout below. An empty selection reaches that branch too, and its get(0)
            // calls throw into the catch.
            if (activity.selectionMode && selectedItems.size() > 1) {
                (dialogView.findViewById(R.id.shrinkModalText)).setVisibility(View.GONE);
                (dialogView.findViewById(R.id.newName)).setVisibility(View.GONE);

                // The resource is used as a format string with the item count as its only
                // argument.
                selectedItemName.setText(String.format(activity.getString(R.string.selected_items), selectedItems.size()));
                for (FileItem item : selectedItems) {
                    TextView itemView = new TextView(activity);
                    itemView.setText(item.displayName);
                    itemView.setPadding(10, 0, 0, 0);
                    selectedItemsList.addView(itemView);
                }

                // The size options follow the first item's extension, as for a single item.
                String firstName = selectedItems.get(0).displayName;
                // The extension runs from the last dot, so "clip.final.mp4" gives ".mp4", and a
                // name without a dot gives "".
                String firstExtension = firstName.contains(".") ? firstName.substring(firstName.lastIndexOf(".")) : "";
                // Only video extensions are checked here; any extension not in that list,
                // including "", gets the image sizes.
                ArrayAdapter<String> sizesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, Arrays.asList(activity.getResources()
                        .getStringArray(activity.videoExtensions.contains(firstExtension) ? R.array.video_size : R.array.image_size)));
                sizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mediaFormatSpinner.setAdapter(sizesAdapter);

                // The details and hide buttons swap visibility so only one of them shows at a
                // time, and the list expands or collapses with them.
                detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItemsList.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        hideDetailsButton.setVisibility(View.VISIBLE);
                    }
                });
                hideDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItemsList.setVisibility(View.GONE);
                        v.setVisibility(View.GONE);
                        detailsButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {

                // Same bold-span rule as the shard prompt: bold starts at the label's length and
                // covers the space and the first item's name.
                TextView prompt = (TextView) dialogView.findViewById(R.id.shrinkModalText);
                (dialogView.findViewById(R.id.shrinkModalText)).setVisibility(View.VISIBLE);
                (dialogView.findViewById(R.id.newName)).setVisibility(View.VISIBLE);

                final String initialNameText = activity.getString(R.string.enter_new_name_for);
                final int commonTextLength = initialNameText.length();
                String pre = initialNameText + " " + selectedItems.get(0).displayName;
                SpannableString span = new SpannableString(pre);
                span.setSpan(new StyleSpan(Typeface.BOLD), commonTextLength, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                prompt.setText(span);


                EditText newName = (EditText) dialogView.findViewById(R.id.newName);
                newName.setText(selectedItems.get(0).displayName);

                selectedItemName.setText(selectedItems.get(0).displayName);
                String selectedName = selectedItems.get(0).displayName;
                // The extension includes the dot, such as ".jpg"; a name with no dot has none.
                String fileExtension = selectedName.contains(".") ? selectedName.substring(selectedName.lastIndexOf(".")) : "";
                // Video extensions get the video sizes; image and any other extensions get the
                // image sizes.
                List<String> spinnerArray = null;
                // The image list is checked first, so an extension in both lists gets image sizes;
                // only a video extension not listed as an image gets video sizes.
                if (activity.imageExtensions.contains(fileExtension)) {
                    spinnerArray = Arrays.asList(activity.getResources().getStringArray(R.array.image_size));
                } else if (activity.videoExtensions.contains(fileExtension)) {
                    spinnerArray = Arrays.asList(activity.getResources().getStringArray(R.array.video_size));
                } else {
                    spinnerArray = Arrays.asList(activity.getResources().getStringArray(R.array.image_size));
                }

                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity,
                        android.R.layout.simple_spinner_item, spinnerArray);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mediaFormatSpinner.setAdapter(spinnerAdapter);
                // With a single name there is nothing to expand, so the list and both toggle
                // buttons are hidden.
                detailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedItemsList.setVisibility(View.GONE);
            }

            // The destination defaults to the folder on screen and is shown through
            // setSelectedPath and the selectedAccount label; these fields are what
            // ShrinkClickListener sends.
            selectedFile = activity.getCurrentFolder();
            setSelectedPath(selectedFile.path);
            ((TextView) dialogView.findViewById(R.id.selectedAccount)).setText(this.defaultAccount);
            selectedViewName = this.defaultProvider;
            selectedAccountName = this.defaultAccount;

            final ShrinkModal shrinkModal = this;

            // Any earlier error text is cleared before the destination chooser opens, and the
            // chooser receives this modal.
            dialogView.findViewById(R.id.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) shrinkModal.dialogView.findViewById(R.id.errorMessage)).setText("");
                    SelectDestinationDialog selectDestination = new SelectDestinationDialog(shrinkModal);
                    selectDestination.show();
                }
            });

            dialogBuilder.setPositiveButton(R.string.shrink, new DialogInterface.OnClickListener() {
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

            // The dialog is not stored on ShrinkModal; ShrinkShowListener and the listeners it
            // creates get it passed in directly.
            AlertDialog dialog = dialogBuilder.create();
            dialog.setOnShowListener(new ShrinkShowListener(this, dialog));
            dialog.show();
        } catch (Throwable e) {
            // A Throwable while building the dialog, such as one from an empty selection, is
            // reported under the "showModal-shrink" tag instead of crashing the activity.
            StringWriter stackFull = ErrorReporter.startReport(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            ErrorReporter.writeStackTrace(stackFull, e);
            ErrorReporter.sendReport(stackFull, ErrorReporter.newBuilder("showModal-shrink\t"), activity);
        }
    }
}
