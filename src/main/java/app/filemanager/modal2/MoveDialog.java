/*
 * Builds and shows the move dialog for the items picked in the file manager activity. The dialog
 * starts with the current folder, default provider and default account as the destination, shows
 * one item name or a count with a collapsible name list, and offers a button that opens
 * SelectDestinationDialog with this instance. The Move button gets an empty handler here;
 * MoveDialogShowListener swaps in MoveDialogClickListener once the dialog is shown, and that
 * listener calls isSameDestination and sends the request using the destination fields set here.
 */
package app.filemanager.modal2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.AppStyles;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.FileItem;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Holds the destination state (selectedFile, selectedViewName, selectedAccountName) that
 * showMoveDialog initialises and that the click and response listeners read through this instance.
 */
public class MoveDialog extends TransferDialogBase {
    // True when the single selected item already lies in the chosen folder of the same account.
    @Override
    public boolean isSameDestination() {
        // Multi-selection is never treated as the same destination, so only a single item can be
        // rejected here.
        boolean response = false;
        if (this.activity.selectionMode) return response;
        // The root path "/" becomes "" so the join below gives "/report.pdf" rather than
        // "//report.pdf" for an item named report.pdf.
        final String folderPath = this.selectedFile.path.equals("/") ? "" : this.selectedFile.path;
        // Compares the item's full path with destination folder plus its name, and also requires
        // the chosen account to still be the default one; a different account with the same path
        // counts as a real move.
        response = this.selectedItems.get(0).path.equals(folderPath + "/" + this.selectedItems.get(0).displayName) && this.selectedAccountName.equals(this.defaultAccount);
        return response;
    }

    public void showMoveDialog() {
        try {
            final LayoutInflater inflater = activity.getLayoutInflater();
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppStyles.CustomAlertDialogLight);
            builder.setTitle(StringResources.move);
            dialogView = inflater.inflate(LayoutRes.modal_move, activity.contentParent, false);
            builder.setView(dialogView);

            TextView selectedItemName = (TextView) dialogView.findViewById(ViewIds.selectedItemName);
            final ImageButton showDetailsButton = (ImageButton)dialogView.findViewById(ViewIds.showDetailsButton);
            final ImageButton hideDetailsButton = (ImageButton)dialogView.findViewById(ViewIds.hideDetailsButton);
            final LinearLayout detailsList = (LinearLayout)dialogView.findViewById(ViewIds.selectedItemsList);

            if (this.activity.selectionMode) {
                // The selected_items string is filled with the count, so three picked items show
                // the format with 3.
                selectedItemName.setText(String.format(activity.getString(StringResources.selected_items), this.selectedItems.size()));
                // Adds one padded TextView per selected item to the details list, which the two
                // buttons below show or hide.
                for(FileItem fileItem : this.selectedItems) {
                    TextView textView = new TextView(this.activity);
                    textView.setText(fileItem.displayName);
                    textView.setPadding(10,0,0,0);
                    detailsList.addView(textView);
                }

                showDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailsList.setVisibility(View.VISIBLE);
                        // The tapped show button hides itself and the hide button takes its place,
                        // so only one toggle is visible at a time.
                        view.setVisibility(View.GONE);
                        hideDetailsButton.setVisibility(View.VISIBLE);
                    }
                });

                hideDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailsList.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        showDetailsButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // A single item only needs its name, so the toggles and the list are hidden.
                selectedItemName.setText(this.selectedItems.get(0).displayName);
                showDetailsButton.setVisibility(View.GONE);
                hideDetailsButton.setVisibility(View.GONE);
                detailsList.setVisibility(View.GONE);
            }

            // The destination starts as the folder currently open in the activity, shown with its
            // path and the default account.
            this.selectedFile = activity.getCurrentFolder();
            ((TextView)dialogView.findViewById(ViewIds.selectedPath)).setText(this.selectedFile.path);
            ((TextView)dialogView.findViewById(ViewIds.selectedAccount)).setText(this.defaultAccount);
            this.selectedViewName = this.defaultProvider;
            this.selectedAccountName = this.defaultAccount;
            final MoveDialog moveDialog = this;

            // Clears any earlier error text before opening the destination chooser, which is
            // passed this dialog.
            dialogView.findViewById(ViewIds.changeDestinationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TextView)dialogView.findViewById(ViewIds.errorMessage)).setText("");
                    (new SelectDestinationDialog(moveDialog)).show();
                }
            });

            // Empty handlers only make AlertDialog create the buttons; the positive one gets its
            // real handler after show, so a tap does not dismiss the dialog automatically.
            builder.setPositiveButton(StringResources.move, (dialog, which) -> {});
            builder.setNegativeButton(StringResources.cancel, (dialog, which) -> {});

            final AlertDialog dialog = builder.create();

            // Button views exist only once the dialog is shown, so wiring happens in the show
            // listener rather than here.
            dialog.setOnShowListener(new MoveDialogShowListener(this, dialog));
            dialog.show();
        } catch (Throwable ex) {
            // Any failure while building the dialog shows a crash toast and sends the stack trace
            // tagged "showModal-move".
            Toast.makeText(activity, activity.getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            activity.reportCrash("showModal-move\t" + writer.toString());
        }
    }

    public MoveDialog(FileManagerActivity activity) {
        super(activity);
    }
}
