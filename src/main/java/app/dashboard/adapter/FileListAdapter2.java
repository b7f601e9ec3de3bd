/*
 * Turns each FileItem into a row of the file list layout, reusing the row the list passes back
 * when there is one. The row's text comes straight from the item: displayName as the name,
 * modified as the date and sortKey in the source-drive field. Whether the date or the source-drive
 * field shows is decided for each row from the adapter's context, so the same adapter lays rows
 * out differently when built on a FileManagerActivity in shared-drive mode.
 */
package app.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.client.lib.R;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * List adapter for files and folders: one row per item with icon, name, and the date or, in
 * shared-drive mode, the source drive.
 */
public class FileListAdapter2 extends ArrayAdapter<FileItem> {

  /**
   * ArrayAdapter gets resource 0 because getView never calls super and inflates its own layout, so
   * no resource id is used for rows.
   */
  public FileListAdapter2(Context context, ArrayList<FileItem> items){
    super(context, 0, items);
  }

  /**
   * The resource passed here is stored by ArrayAdapter but never used, for the same reason.
   */
  public FileListAdapter2(Context context, int resource, ArrayList<FileItem> items) {
    super(context,resource,items);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    FileItem item = getItem(position);

    View view = convertView;
    if(view == null){
      view = LayoutInflater.from(getContext())
        .inflate(R.layout.filemanager_file_list_item, parent, false);
    }
    final TextView fileName = view.findViewById(R.id.fileName);
    final TextView fileDate = view.findViewById(R.id.fileDate);
    final TextView sourceDrive = view.findViewById(R.id.sourceDrive);
    final ImageView fileType = view.findViewById(R.id.fileType);
    fileName.setText(item.displayName);
    fileDate.setText(item.modified);
    sourceDrive.setText(item.sortKey);

    // Shared-drive mode shows the source drive in place of the date.
    boolean sharedDriveMode = getContext() instanceof FileManagerActivity && ((FileManagerActivity) getContext()).inSharedDriveMode;
    fileDate.setVisibility(sharedDriveMode ? View.GONE : View.VISIBLE);
    sourceDrive.setVisibility(sharedDriveMode ? View.VISIBLE : View.GONE);

    // Only the exact lowercase "dir" gets the folder icon; every other type gets the file icon.
    final int sourceId = item.type.equals("dir") ?
      R.drawable.ic_folder_48dp : R.drawable.ic_file_48dp;
    fileType.setImageResource(sourceId);
    return view;
  }
}
