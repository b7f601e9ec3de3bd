package app.dashboard.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.client.lib.R;
import app.filemanager.modal2.TransferDialogBase;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * Folder list of the destination picker: the file manager's rows without their action menu. A tap
 * on a row is handled by the picker's item click listener, which opens the folder in the dialog.
 */
public class ModalFileListAdapter extends FileListAdapter2 {

  public ModalFileListAdapter(TransferDialogBase owner, AlertDialog dialog, FileManagerActivity activity, ArrayList<FileItem> items) {
    super(activity, items);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // The arrow is hidden after the base binding on every call, so recycled rows never show it.
    // The layout must contain showMenuArrow, or this throws.
    View view = super.getView(position, convertView, parent);
    view.findViewById(R.id.showMenuArrow).setVisibility(View.GONE);
    return view;
  }
}
