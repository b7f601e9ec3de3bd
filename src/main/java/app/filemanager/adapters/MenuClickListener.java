package app.filemanager.adapters;

import android.view.View;
import android.widget.ImageView;

import b.b.p.o0;

import app.dashboard.adapter.FileItem;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Opens the per-row popup menu for one file item.
 */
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

        // The activity acts on selectedItem, so it must be set before the menu is built or any
        // choice is handled.
        activity.selectedItem = item;

        // The popup is anchored to the row's menu arrow.
        o0 popup = new o0(activity, anchor);
        popup.c = new MenuItemClickListener(this);

        // The activity fills the menu, so its entries can differ by current state.
        activity.prepareContextMenu(popup.a);

        // the popup cannot be shown without an anchor view
        if(!popup.b_4.f())
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
    }
}
