/*
 * Renders file entries as icon tiles, each showing a name and an icon chosen from the entry's type
 * and file extension. It subclasses the dashboard FileListAdapter, passing layout id 0, and
 * inflates its own tile layout in getView. Rows are inflated once and reused through convertView,
 * so the name and icon are written on every call.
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
import app.dashboard.adapter.FileListAdapter;

import com.mivinex.opal.R;

import java.util.ArrayList;

public class FileIconAdapter extends FileListAdapter {

    public FileIconAdapter(@NonNull Context context, ArrayList<FileItem> items) {
        super(context, 0, items);
    }

    @NonNull
    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        FileItem fileItem = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_icon_item, parent, false);
        }

        TextView fileName = convertView.findViewById(R.id.fileName);
        ImageView fileType = convertView.findViewById(R.id.fileType);

        fileName.setText(fileItem.displayName);

        String extension;

        // Starts at 0, but every branch below assigns a drawable, so a real icon is always set.
        int iconRes = 0;

        // Directories get the folder icon whatever their name. Only other entries are matched by
        // extension.
        if(fileItem.type.equals("dir")) {
            iconRes = R.drawable.ic_folder;
        }
        else {

            // The extension runs from the last dot and keeps the dot and its case. "a.tar.PNG"
            // yields ".PNG", which matches no case and falls to the generic icon. A hidden-style
            // name like ".bashrc" counts as an extension too.
            if (fileItem.displayName.contains(".")) {
                extension = fileItem.displayName.substring(fileItem.displayName.lastIndexOf("."));
            } else {
                // The "Unknown" marker matches no case, so undotted names get the generic file
                // icon.
                extension = "Unknown";
            }

            // Matching is exact and case-sensitive, so ".JPG" or ".Mp4" reach the default branch.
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

        // Setting the image on every call replaces any icon a recycled tile showed before.
        fileType.setImageResource(iconRes);

        return convertView;
    }
}
