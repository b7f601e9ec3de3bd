package app.dashboard.adapter;

import android.view.View;

import app.filemanager.modal2.SelectDestinationDialog;

import java.util.ArrayList;

/**
 * Breadcrumb bar of the destination picker. Same rows as BreadcrumbAdapter, but a tap navigates
 * the picker dialog instead of the file manager activity.
 */
public class BreadcrumbAdapter2 extends BreadcrumbAdapter {

  public final SelectDestinationDialog dialog;

  public BreadcrumbAdapter2(SelectDestinationDialog dialog, ArrayList<FileItem> items) {
    super(dialog.activity, items);
    this.dialog = dialog;
  }

  @Override
  public void onBindViewHolder(BreadcrumbViewHolder holder, final int position) {
    super.onBindViewHolder(holder, position);
    final FileItem item = items.get(position);
    // Tapping a crumb drops every crumb after it and lists the tapped folder in the dialog.
    holder.label.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // For the last crumb the sublist is empty, so the tap just reloads that folder. Example:
        // with 4 crumbs, tapping index 1 leaves 2.
        items.subList(position + 1, items.size()).clear();
        notifyDataSetChanged();
        // The tapped crumb is always kept, so items.size() - 1 is never negative.
        recyclerView.smoothScrollToPosition(items.size() - 1);
        dialog.loadFiles(item.name, item.size, item.path);
      }
    });
  }
}
