/*
 * Forwards a chosen popup menu item to the activity held by the owning MenuClickListener.
 */
package app.filemanager.adapters;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final MenuClickListener outer;

    public MenuItemClickListener(MenuClickListener outer) {
        this.outer = outer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        outer.activity.handleSelectionAction(item);

        // Returning false reports the click to PopupMenu as not consumed.
        return false;
    }
}
