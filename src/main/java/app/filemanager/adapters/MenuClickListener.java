/*
 * Opens the per-row popup menu. On a click it records the row's item as the activity's selected
 * item, anchors a popup to the row's arrow and lets the activity fill the menu. Choices go through
 * MenuItemClickListener.
 */
package app.filemanager.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import app.dashboard.adapter.FileItem;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public class MenuClickListener implements View.OnClickListener {

    public final FileManagerActivity activity;
    public final FileItem item;
    public final ImageView anchor;

    public MenuClickListener(FileListAdapter adapter, FileManagerActivity activity, FileItem item, ImageView anchor) {
        this.activity = activity;
        this.item = item;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {

        // Set before the menu is prepared and shown, so the activity already has this row's item
        // when it builds the menu and when it handles a choice.
        activity.selectedItem = item;

        PopupMenu popup = new PopupMenu(activity, anchor);
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this));

        activity.prepareContextMenu(popup.getMenu());

        popup.show();
    }
}
