/*
 * Bundles the activity's file list, breadcrumb adapter, and list and grid adapters so the search
 * listeners can update them.
 */
package app.filemanager.modal2;

import app.R;
import app.dashboard.adapter.BreadcrumbAdapter;
import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.FileListAdapter;
import app.dashboard.adapter.FileListAdapter2;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

public class FileManagerState {

    public final FileManagerActivity activity;
    public final BreadcrumbAdapter breadcrumbAdapter;
    /**
     * This is the same list object as activity.files, so clearing or filling it here changes the
     * activity's list.
     */
    public final ArrayList<FileItem> files;
    /**
     * Not final: SearchResponseListener replaces both adapters here, while the activity's own
     * adapter fields keep their earlier objects.
     */
    public FileListAdapter2 listAdapter;
    public FileListAdapter gridAdapter;

    public FileManagerState(FileManagerActivity activity) {
        this.activity = activity;
        this.files = activity.files;
        this.breadcrumbAdapter = activity.breadcrumbAdapter;
        this.listAdapter = activity.fileListAdapter;
        this.gridAdapter = activity.fileGridAdapter;
        int timeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
    }
}
