package app.filemanager.adapters;

import android.view.MenuItem;

import b.b.p.o0;

/**
 * Sends popup menu choices back to the owning activity.
 */
public class MenuItemClickListener implements o0.b_2 {

    public final MenuClickListener outer;

    public MenuItemClickListener(MenuClickListener outer) {
        this.outer = outer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        outer.activity.handleSelectionAction(item);

        // Returns false, so the click is not reported as consumed.
        return false;
    }
}
