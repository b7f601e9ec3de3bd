/*
 * Handles a click on a breadcrumb. It drops every crumb after the clicked one, refreshes and
 * scrolls the trail to its new end, and then asks the FileManagerActivity to reload that level,
 * either as a search or as a folder.
 */
package app.dashboard.adapter;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public class BreadcrumbClickListener implements View.OnClickListener {

    public final BreadcrumbAdapter adapter;
    public final int position;
    public final FileItem item;

    public BreadcrumbClickListener(BreadcrumbAdapter adapter, int position, FileItem item) {
      this.adapter = adapter;
      this.position = position;
      this.item = item;
    }

    @Override
    public void onClick(View v) {
      int sz = adapter.items.size();
      // Clears the tail after this crumb: with 4 crumbs and position 1, subList(2, 4) is cleared
      // and 2 remain. Clicking the last crumb clears an empty range.
      adapter.items.subList(position + 1, sz).clear();
      adapter.notifyDataSetChanged();
      // After trimming, the clicked crumb is the last one, at index size - 1.
      adapter.recyclerView.smoothScrollToPosition(adapter.items.size() - 1);
      if (adapter.context instanceof FileManagerActivity) {
        // A "searchRoot" crumb reruns the search using its name; any other crumb reloads that
        // folder.
        if ("searchRoot".equals(item.type)) {
          ((FileManagerActivity) adapter.context).searchFiles(item.name);
        } else {
          ((FileManagerActivity) adapter.context).loadFiles(item);
        }
      }
    }
  }
