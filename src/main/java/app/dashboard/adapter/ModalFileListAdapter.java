package app.dashboard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.client.lib.R;
import app.filemanager.modal2.TransferDialogBase;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * Folder list of the destination picker: one row per folder with icon, name and date. A tap on a
 * row is handled by the picker's item click listener, which opens the folder in the dialog.
 */
public class ModalFileListAdapter extends ArrayAdapter<FileItem> {

  public final TransferDialogBase owner;
  public final AlertDialog dialog;
  public final FileManagerActivity activity;

  public ModalFileListAdapter(TransferDialogBase owner, AlertDialog dialog, FileManagerActivity activity, ArrayList<FileItem> items) {
    super(activity, 0, items);
    this.owner = owner;
    this.dialog = dialog;
    this.activity = activity;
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
    final ImageView fileType = view.findViewById(R.id.fileType);
    fileName.setText(item.displayName);
    fileDate.setText(item.modified);
    // The picker lists folders only, and its rows have no action menu.
    fileType.setImageResource(R.drawable.ic_folder_48dp);
    view.findViewById(R.id.showMenuArrow).setVisibility(View.GONE);
    return view;
  }
}
