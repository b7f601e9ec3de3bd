/*
 * Builds and shows the copy dialog for the selected items. showCopyDialog inflates the layout and
 * fills it in one of two ways. A multi-item selection gets a count and a collapsible list of names
 * with no rename field; a single item gets a prompt with its name in bold and an editable name
 * field. The destination then starts at the current folder with the default provider and account.
 * The positive button gets its real handler only after the dialog is shown, through
 * CopyDialogShowListener, and the destination button opens a SelectDestinationDialog that works on
 * this same instance.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import app.dashboard.adapter.FileItem;
import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CopyDialog extends TransferDialogBase {

    public CopyDialog(FileManagerActivity activity) {
        super(activity);
    }

    /**
     * selectedItems must hold at least one item, because the single-item branch reads index 0.
     */
    public void showCopyDialog() {
        try {
            LayoutInflater factory = activity.getLayoutInflater();

            AlertDialog.Builder copyDialogBuilder =
                    new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
            copyDialogBuilder.setTitle(StringResources.copy);
            dialogView = factory.inflate(LayoutRes.modal_copy,
                    activity.contentParent, false);
            copyDialogBuilder.setView(dialogView);

            final TextView selectedItemName = dialogView.findViewById(ViewIds.selectedItemName);
            final ImageButton showDetailsButton = dialogView.findViewById(ViewIds.showDetailsButton);
            final ImageButton hideDetailsButton = dialogView.findViewById(ViewIds.hideDetailsButton);
            final LinearLayout selectedItemsList = dialogView.findViewById(ViewIds.selectedItemsList);
            // The multi-item layout is used only in selection mode with more than one item. One
            // selected item, or any call outside selection mode, gets the single-item layout.
            if (activity.selectionMode && selectedItems.size() > 1) {
                // Don't show rename option when transferring multiple files
                dialogView.findViewById(ViewIds.copyModalText).setVisibility(View.GONE);
                dialogView.findViewById(ViewIds.newName).setVisibility(View.GONE);
                // The selected_items resource is used as a format string and receives the item
                // count, for example 3 for three selected items.
                selectedItemName.setText(String.format(activity.getString(StringResources.selected_items), selectedItems.size()));
                for (FileItem selectedFile : selectedItems) {
                    TextView itemDisplayName = new TextView(activity);
                    itemDisplayName.setText(selectedFile.displayName);
                    // A 10-pixel left padding indents each name in the list.
                    itemDisplayName.setPadding(10, 0, 0, 0);
                    selectedItemsList.addView(itemDisplayName);
                }
                // The two buttons toggle the list. Show makes the list visible, hides itself and
                // reveals the hide button; hide does the reverse.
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
                TextView copyText = dialogView.findViewById(ViewIds.copyModalText);
                dialogView.findViewById(ViewIds.copyModalText).setVisibility(View.VISIBLE);
                dialogView.findViewById(ViewIds.newName).setVisibility(View.VISIBLE);

                String enterNewNameFor = activity.getString(StringResources.enter_new_name_for);
                // The bold span starts at the prefix length and runs to the end, so it covers the
                // separating space and the item name. For example, with a 10-character prefix and
                // the name "a.txt", the text is 16 characters long and characters 10 to 16 are
                // bold.
                int tagLength = enterNewNameFor.length();
                String enterNewNameStr = activity.getString(StringResources.enter_new_name_for) +
                        " " + selectedItems.get(0).displayName;
                Spannable enterNewNameSpannable = new SpannableString(enterNewNameStr);
                enterNewNameSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                        tagLength, enterNewNameSpannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                copyText.setText(enterNewNameSpannable);

                EditText fileName = dialogView.findViewById(ViewIds.newName);
                // The name field is pre-filled with the current display name, which
                // CopyButtonClickListener reads back as the new name.
                fileName.setText(selectedItems.get(0).displayName);
                selectedItemName.setText(selectedItems.get(0).displayName);
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                selectedItemsList.setVisibility(View.GONE);
            }
            // The destination starts as the folder currently open in the activity. selectedFile is
            // what CopyButtonClickListener later sends as the destination path and folder id.
            selectedFile = activity.getCurrentFolder();
            setSelectedPath(selectedFile.path);
            ((TextView)dialogView.findViewById(ViewIds.selectedAccount)).setText(defaultAccount);
            // These two values are sent as the destination provider and account. They start at the
            // defaults.
            selectedViewName = defaultProvider;
            selectedAccountName = defaultAccount;
            final CopyDialog copyDialog = this;
            dialogView.findViewById(ViewIds.changeDestinationButton).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any earlier error text is cleared before the destination picker
                            // opens.
                            TextView errorMessage = dialogView.findViewById(ViewIds.errorMessage);
                            errorMessage.setText("");

                            SelectDestinationDialog selectDestinationDialog = new SelectDestinationDialog(copyDialog);
                            selectDestinationDialog.show();
                        }
                    }
            );
            // The builder needs a listener to create the button. This empty one is replaced after
            // show, so a click runs the copy handler instead of AlertDialog's default dismiss.
            copyDialogBuilder.setPositiveButton(StringResources.copy, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            // The cancel button keeps AlertDialog's default behavior of closing the dialog when
            // clicked.
            copyDialogBuilder.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            final AlertDialog dialog = copyDialogBuilder.create();

            // An AlertDialog's buttons exist only once it is shown, so the copy handler is
            // attached from the show listener.
            dialog.setOnShowListener(new CopyDialogShowListener(this, dialog));

            dialog.show();

        } catch (Throwable e) {
            Toast.makeText(activity, activity.getString(StringResources.app_crash_error),
                    Toast.LENGTH_LONG).show();
            // The stack trace is written into a string and reported under the "showModal-copy"
            // tag, followed by a tab.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            activity.reportCrash("showModal-copy\t" + writer.toString());
        }
    }
}
