/*
 * Renders file entries as list rows with a name, a date or source-drive column, a type icon and an
 * overflow arrow that opens a per-item menu. getView treats its Context as a FileManagerActivity
 * and reads its inSharedDriveMode and selectionMode flags each time a row is bound. Rows therefore
 * reflect a flag change only after the list redraws. Icons use the same directory and extension
 * matching as the icon-tile adapter. Each arrow gets a MenuClickListener bound to that row's item,
 * and the listener hands clicks on to the activity.
 */
package app.filemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.FileListAdapter2;

import com.mivinex.opal.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

public class FileListAdapter extends FileListAdapter2 {

    public FileListAdapter(@NonNull Context context, ArrayList<FileItem> items) {
        super(context, 0, items);
    }

    @NonNull
    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        FileItem fileItem = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_list_item, parent, false);
        }

        TextView fileName = convertView.findViewById(R.id.fileName);
        TextView fileDate = convertView.findViewById(R.id.fileDate);
        TextView sourceDrive = convertView.findViewById(R.id.sourceDrive);

        ImageView fileType = convertView.findViewById(R.id.fileType);
        ImageView moreActionsView = convertView.findViewById(R.id.showMenuArrow);

        fileName.setText(fileItem.displayName);
        // Only the first 10 characters of modified are shown, and an empty value shows nothing.
        // Any non-empty value needs at least 10 characters for substring to succeed.
        fileDate.setText(!fileItem.modified.equals("") ? fileItem.modified.substring(0, 10) : "");
        // sortKey fills the source-drive column, which is visible only in shared-drive mode below.
        sourceDrive.setText(fileItem.sortKey);

        int iconRes = 0;
        String extension;

        if(fileItem.type.equals("dir")) {
            iconRes = R.drawable.ic_folder;
        }
        else {

            // The extension runs from the last dot with its case kept, so ".PDF" misses the ".pdf"
            // case and shows the generic icon. Names without a dot fall to the default through
            // "Unknown".
            if (fileItem.displayName.contains(".")) {
                extension = fileItem.displayName.substring(fileItem.displayName.lastIndexOf("."));
            } else {
                extension = "Unknown";
            }

            switch (extension) {

                case ".png":
                case ".jpeg":
                case ".jpg":
                    iconRes = R.drawable.ic_image;
                    break;
                case ".doc":
                case ".docx":
                    iconRes = R.drawable.ic_word ;
                    break;
                case ".txt":

                case ".log":

                case ".csv":
                    iconRes = R.drawable.ic_text ;
                    break;

                case ".html":

                case ".htm":

                case ".asp":

                case ".aspx":

                case ".jsp":
                    iconRes = R.drawable.ic_web ;
                    break;
                case ".xml":
                    iconRes = R.drawable.ic_xml ;
                    break;
                case ".ppt":
                case ".pptx":
                    iconRes = R.drawable.ic_ppt ;
                    break;
                case ".xls":
                case ".xlsx":
                    iconRes = R.drawable.ic_excel ;
                    break;
                case ".3gp":

                case ".mp4":

                case ".mov":

                case ".avi":

                case ".mpg":

                case ".wmv":

                case ".mlv":

                case ".3g2":

                case ".mpeg":
                    iconRes = R.drawable.ic_video ;
                    break;
                case ".pdf":
                    iconRes = R.drawable.ic_pdf ;
                    break;
                default:
                    iconRes = R.drawable.ic_file;
                    break;
            }
        }

        fileType.setImageResource(iconRes);

        // The cast throws ClassCastException if this adapter was built with any other kind of
        // Context.
        FileManagerActivity activity = ((FileManagerActivity)getContext());

        // Shared-drive mode swaps the date column for the source drive. Both visibilities are set
        // each time so recycled rows don't keep the old state.
        if(activity.inSharedDriveMode) {
            fileDate.setVisibility(View.GONE);
            sourceDrive.setVisibility(View.VISIBLE);
        }
        else {
            fileDate.setVisibility(View.VISIBLE);
            sourceDrive.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so a recycled arrow opens the menu for this
        // row's item and not the one it showed before.
        moreActionsView.setOnClickListener(new MenuClickListener(this, activity, fileItem, moreActionsView));

        if(activity.selectionMode) {
            // INVISIBLE keeps the arrow's space, so row layout doesn't shift when selection mode
            // toggles.
            moreActionsView.setVisibility(View.INVISIBLE);
        }
        else {
            moreActionsView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
