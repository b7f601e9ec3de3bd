/*
 * Builds and shows a read-only details dialog for the activity's selected file. The constructor
 * captures the selection and resolves the provider, account and shared drive name, preferring
 * values stored on the item and falling back to the activity's own. showDetails then fills the
 * layout from those values and from the item. formatSize turns the stored byte count into the text
 * shown for files.
 */
package app.filemanager.modal2;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.R;
import app.dashboard.adapter.FileItem;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class FileDetailsModal {

    public final String provider;
    public final String sharedDriveName;
    public final FileManagerActivity activity;
    public final FileItem file;
    public final String account;

    public FileDetailsModal(FileManagerActivity activity) {
        this.activity = activity;
        this.file = activity.selectedItem;

        // A url that is null or the literal text "null" shows as an empty shared drive name.
        this.sharedDriveName = file.url != null && !file.url.equals("null") ? file.url : "";
        // Search results store the match's account in sortKey and its provider in parentId, so
        // those take priority; otherwise the activity's current account and provider are shown.
        this.account = (file.sortKey == null) ? activity.accountName : file.sortKey;
        this.provider = (file.parentId == null) ? activity.provider : file.parentId;
    }

    public void showDetails() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.details);

            final View modalView = inflater.inflate(R.layout.modal_file_details,
                    activity.contentParent, false);
            builder.setView(modalView);
            ((TextView) modalView.findViewById(R.id.fileName)).setText(file.displayName);
            ((TextView) modalView.findViewById(R.id.fileDate)).setText(file.modified);
            ((TextView) modalView.findViewById(R.id.fileProvider)).setText(provider);
            ((TextView) modalView.findViewById(R.id.fileSharedDriveName)).setText(sharedDriveName);
            ((TextView) modalView.findViewById(R.id.fileAccount)).setText(account);
            ((TextView) modalView.findViewById(R.id.filePath)).setText(file.pathInDrive);
            // Folders have no size, so the whole size row is hidden.
            if (file.type.equals("dir")) {
                modalView.findViewById(R.id.sizeContainer).setVisibility(View.GONE);
            } else {
                modalView.findViewById(R.id.sizeContainer).setVisibility(View.VISIBLE);
                TextView fileSize = (TextView) modalView.findViewById(R.id.fileSize);
                // The byte count is kept as text in owner; blank or non-numeric text leaves the
                // size empty rather than failing the dialog.
                if (file.owner != null && !file.owner.trim().equals("")) {
                    try {
                        fileSize.setText(formatSize(Long.parseLong(file.owner)));
                    } catch (NumberFormatException e) {
                        fileSize.setText("");
                    }
                } else {
                    fileSize.setText("");
                }
            }
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The button exists only after show(), so it is stretched to full width here.
            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            neutralButton.setLayoutParams(layoutParams);
        } catch (Throwable t) {
            // Any failure while building the dialog becomes a toast plus a crash report made of
            // the tag showDetailsModal, a tab, then the stack trace.
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            t.printStackTrace(new PrintWriter(writer));
            activity.reportCrash("showDetailsModal" + '\t' + writer.toString());
        }
    }

    // Formats a byte count with SI units, e.g. "1.5 MB".
    public static String formatSize(long bytes) {
        // Values under 1000 in magnitude are printed as whole bytes, e.g. 999 gives "999 B".
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // Each pass divides by 1000 and moves one unit letter along from k. The 999950 threshold
        // moves values that would round to "1000.0" up one unit: 1500 stays and gives "1.5 kB",
        // 1500000 becomes 1500 and gives "1.5 MB", and 999950 becomes 999 and gives "1.0 MB".
        while (bytes <= -999950 || bytes >= 999950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }
}
