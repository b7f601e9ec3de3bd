package app.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.client.lib.R;

import java.util.ArrayList;

/**
 * Grid adapter for files and folders; no row view is recycled for another position.
 */
public class FileListAdapter extends ArrayAdapter<FileItem> {

  public FileListAdapter(Context context, ArrayList<FileItem> items){
    super(context, 0, items);
  }

  public FileListAdapter(Context context, int resource, ArrayList<FileItem> items) {
    super(context,resource,items);
  }

  @Override
  public int getItemViewType(int position) {
    // The list reads the type count only when the adapter is attached, so a type per position
    // would overrun it once items are added; an ignored type is never recycled at all.
    return AdapterView.ITEM_VIEW_TYPE_IGNORE;
  }

  @Override
  public int getViewTypeCount() {
    // Android requires at least one view type, so an empty list falls back to the default count.
    if (getCount() > 0)
      return getCount();

    return super.getViewTypeCount();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    FileItem item = getItem(position);

    View view = convertView;
    if(view == null){
      view = LayoutInflater.from(getContext())
        .inflate(R.layout.filemanager_file_icon_item, parent, false);
    }
    final TextView fileName = view.findViewById(R.id.fileName);
    final ImageView fileType = view.findViewById(R.id.fileType);
    fileName.setText(item.displayName);

    // Only type "dir" shows a folder icon; any other type shows the file icon, and a null type
    // throws.
    final int sourceId = item.type.equals("dir") ?
      R.drawable.ic_folder_48dp : R.drawable.ic_file_48dp;
    fileType.setImageResource(sourceId);
    return view;
  }
}
