/*
 * Business-edition file-manager screen built on the shared FileManagerActivity base. It supplies
 * the adapters, dashboard class and login pager for this edition, and it works out which
 * operations apply to a file or a selection. Each operation list is a comma-separated string
 * resource that is split into menu ids. Menu choices are dispatched to a dialog or task built
 * around this activity, and these read the inherited selection state. The account dropdown is
 * filled from a POST to the dashboard service, and a file-picker result opens the upload dialog.
 */
package com.mivinex.opal.ui.filemanager;

import app.dashboard.adapter.AccountItem;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.cast.framework.CastContext;
import app.filemanager.adapters.FileIconAdapter;
import app.filemanager.modal.ChecksumController;
import app.filemanager.modal.ChecksumShowListener;
import app.filemanager.modal.ConvertDialog;
import app.filemanager.modal.ExportDialog;
import app.filemanager.modal.NegativeClickListener;
import app.filemanager.modal.PlayModal;
import app.filemanager.modal.PositiveClickListener;
import app.filemanager.modal.PreviewModal;
import app.filemanager.modal.ShardModal;
import app.filemanager.modal.ShrinkModal;
import app.filemanager.modal.UnshardDialog;
import app.filemanager.modal.UploadDialog;
import app.dashboard.adapter.DriveFilterAdapter;
import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.FileListAdapter;
import app.dashboard.adapter.FileListAdapter2;
import app.filemanager.tasks.GetContentTask;
import app.filemanager.tasks.GetPermissionsTask;
import app.filemanager.modal2.CompressDialog;
import app.filemanager.modal2.CopyDialog;
import app.filemanager.modal2.DecryptDialog;
import app.filemanager.modal2.EncryptModal;
import app.filemanager.modal2.ExtractModal;
import app.filemanager.modal2.FileDetailsModal;
import app.filemanager.modal2.FileEditModal;
import app.filemanager.modal2.MoveDialog;
import app.filemanager.modal2.PermissionsDialog;
import app.filemanager.modal2.RemoveTask;
import app.filemanager.modal2.RenameTask;
import app.subscription.ui.BusinessLoginPagerAdapter;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerActivityBusiness extends FileManagerActivity {

    /**
     * Sets the inherited showBoxAccounts flag at construction, so it is already true before
     * onCreate or any other lifecycle callback runs.
     */
    public FileManagerActivityBusiness() {
        super();
        this.showBoxAccounts = true;
    }

    /**
     * Null until onCreate has run, because it is only assigned after super.onCreate.
     */
    public CastContext castContext;

    /**
     * Applies the stored theme before super.onCreate, so the base class creates its views under
     * that night mode. Only the exact string "true" turns dark mode on, while a missing preference
     * (null) or any other value selects light mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
        final String dark_theme = sharedPrefs.getString("dark_theme", null);
        if ("true".equals(dark_theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);
        // Obtained after super.onCreate, so it is not available inside the base class's onCreate.
        castContext = CastContext.getSharedInstance(this);

    }

    /**
     * Returns the list adapter from the app.filemanager.adapters package, typed as the dashboard
     * FileListAdapter2, so the base class works with the business list rows.
     */
    @Override
    public FileListAdapter2 createListAdapter(Activity activity, ArrayList<FileItem> list) {
        return new app.filemanager.adapters.FileListAdapter(activity, list);
    }

    /**
     * The grid view uses the icon adapter, returned as the base FileListAdapter type.
     */
    @Override
    public FileListAdapter createGridAdapter(Activity activity, ArrayList<FileItem> list) {
        return new FileIconAdapter(activity, list);
    }

    @Override
    public Class getDashboardClass() {
        return DashboardActivityBusiness.class;
    }

    @Override
    public PagerAdapter loginPagerAdapter() {
        return new BusinessLoginPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Picks exactly one comma-separated operation string and splits it into ids. The branches are
     * tested in order and the first match wins. A path with no "/" after its first character is
     * treated as top level: "/report.pdf" matches, but "/docs/report.pdf" has a slash at index 5
     * and does not. Top-level files get the "_shard" variants of each list.
     */
    @Override
    public String[] getOperationsForFile(FileItem selectedFile){
        SharedPreferences sharedPrefs = this.getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
        // While the preference is unset this is ".zip", the default the dashboard stores.
        String compressExtension = sharedPrefs.getString("compress_extension", ".zip");

        String fileOperations = "";
        // Here the local named provider holds the item's parentId, and it is only compared with
        // "s3drive".
        String provider = selectedFile.parentId;
        String fileName = selectedFile.displayName;
        // A top-level item under "s3drive" gets the bucket list whatever its type, because this
        // check runs before any type test.
        if(provider.equals("s3drive") &&  selectedFile.path.indexOf("/", 1) == -1) {
            fileOperations = getString(R.string.s3_bucket_operations);
        }
        else if (fileName.endsWith(compressExtension) && selectedFile.type.equals("file"))
        {
            if(selectedFile.path.indexOf("/", 1) == -1)
                fileOperations = getString(R.string.zip_file_operations_pro_shard);
            else
                fileOperations = getString(R.string.zip_file_operations_pro);
        }
        else if (selectedFile.type.equals("file") && isEditableFile(selectedFile))
        {
            if(selectedFile.path.indexOf("/", 1) == -1)
                fileOperations = getString(R.string.editable_file_operations_pro_shard);
            else
                fileOperations = getString(R.string.editable_file_operations_pro);
        }
        else if (selectedFile.type.equals("file") && isImageFile(selectedFile))
        {
            if(selectedFile.path.indexOf("/", 1) == -1)
                fileOperations = getString(R.string.image_file_operations_pro_image_shard);
            else
                fileOperations = getString(R.string.image_file_operations_pro_image);
        }
        else if (selectedFile.type.equals("file")) {
            // contains rather than endsWith, so any name holding ".shard", such as "a.shard.bak",
            // gets the unshard list at any depth.
            if (selectedFile.displayName.contains(".shard")) {
                fileOperations = getString(R.string.general_file_operations_pro_unshard);
            } else if (selectedFile.path.indexOf("/", 1) == -1) {
                String displayName = selectedFile.displayName;
                if (displayName.contains(".")) {
                    // The extension starts at the last dot and includes it: "clip.final.mp4" gives
                    // ".mp4". This value is looked up in the inherited audio and video extension
                    // collections to decide whether the play variant is used.
                    String ext = displayName.substring(displayName.lastIndexOf("."));
                    if (audioExtensions.contains(ext) || videoExtensions.contains(ext))
                        fileOperations = getString(R.string.general_file_operations_pro_shard_play);
                    else
                        fileOperations = getString(R.string.general_file_operations_pro_shard);
                } else
                    fileOperations = getString(R.string.general_file_operations_pro_shard);
            } else {
                String displayName = selectedFile.displayName;
                if (displayName.contains(".")) {
                    String ext = displayName.substring(displayName.lastIndexOf("."));
                    if (audioExtensions.contains(ext) || videoExtensions.contains(ext))
                        fileOperations = getString(R.string.general_file_operations_pro_play);
                    else
                        fileOperations = getString(R.string.general_file_operations_pro);
                } else
                    fileOperations = getString(R.string.general_file_operations_pro);
            }
        }else{
            // Anything whose type is not "file" gets the folder operations.
            fileOperations = getString(R.string.general_folder_operations);
        }
        // The resource must be written without spaces around its commas, because split keeps them.
        // An empty resource yields a single empty id.
        return fileOperations.split(",");
    }

    @Override
    public String[] getMenuIdsForSelection(ArrayList<FileItem> filesSelection) {
        String[] menuIds = null;

        if (!this.inSharedDriveMode) {
            // Only the first element decides the bucket case below; the rest of the selection is
            // not checked for it.
            FileItem firstFile = null;
            if (filesSelection.iterator().hasNext()) {
                firstFile = filesSelection.iterator().next();
            }
            if (filesSelection.size() == 1) {
                menuIds = getOperationsForFile(firstFile);
            } else {
                String fileOperations = "";

                if(firstFile.parentId.equals("s3drive") &&  firstFile.path.indexOf("/", 1) == -1) {
                    fileOperations = getString(R.string.s3_buckets_multiselect);
                } else if(containsFolder(filesSelection))
                    fileOperations = getString(R.string.folders_multiselect);
                else
                    fileOperations = getString(R.string.only_files_pro_multiselect);

                menuIds = fileOperations.split(",");
            }
        } else   {

            // Arrays.asList gives a fixed-size list, so intersect is always replaced by a new list
            // and never changed in place.
            List<String> intersect = Arrays.asList(getString(R.string.folders_multiselect).split(","));
            for (FileItem fileItem : filesSelection) {
               List<String> current = Arrays.asList(getOperationsForFile(fileItem));
                if ((filesSelection.size()==1) && !"dir".equals(fileItem.type)){
                    intersect = current;
                } else {
                    intersect = intersectLists(intersect, current);
                }
            }

            // Copies the intersected ids back into the array form the base class expects.
            menuIds = new String[intersect.size()];
            for (int i = 0;i<intersect.size();i++){
                menuIds[i] = intersect.get(i);
            }

        }
       return  menuIds;

    }


    @Override
    public void handleSelectionAction(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.selectAll) {
            // Empties both selection collections before the rows are checked again.
            selectedPositions.clear();
            selectedFiles.clear();
            // List view
            ListView fileList = (ListView) findViewById(R.id.fileList);
            // Grid view
            GridView filemanagerIconsView = (GridView) findViewById(R.id.filemanagerIconsView);
            // The list case tests the visibility of the filemanagerListView container, while the
            // grid case tests the grid itself. If neither is visible, no row is checked.
            if(findViewById(R.id.filemanagerListView).getVisibility() == View.VISIBLE) {
                for (int i = 0;i<fileListAdapter.getCount(); i++) {
                    fileList.setItemChecked(i, true);
                }
            }else if(filemanagerIconsView.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < fileListAdapter.getCount(); i++) {
                    filemanagerIconsView.setItemChecked(i, true);
                }
            }

        } else if (itemId == R.id.deselectAll) {
            clearSelection();
            // Redraws the rows so they no longer show the cleared selection.
            fileListAdapter.notifyDataSetChanged();

        } else if (itemId == R.id.details) {
            new FileDetailsModal(this).showDetails();

        }
        // rename action
        else if (itemId == R.id.rename) {
            RenameTask renameTask = new RenameTask(this);
            renameTask.showRenameDialog();
        }
        // copy action
        else if (itemId == R.id.copy) {
           new CopyDialog(this).showCopyDialog();
        } else if (itemId == R.id.move) {
            MoveDialog moveDialog = new MoveDialog(this);
            moveDialog.showMoveDialog();

        }
        // delete action
        else if (itemId == R.id.delete) {
            RemoveTask removeTask = new RemoveTask(this);
            removeTask.showRemoveModal();

        }
        else if (itemId == R.id.edit) {
            FileEditModal fileEditModal = new FileEditModal(this);
            fileEditModal.showEdit();
            // The modal is shown first and then handed to the content task, so the task has an
            // open editor to fill.
            GetContentTask getContentTask = new GetContentTask(fileEditModal);
            getContentTask.execute();
        }
        else if (itemId == R.id.encrypt) {
            EncryptModal encryptModal = new EncryptModal(this);
            encryptModal.showEncryptModal();
        }
        // decrypt action
        else if (itemId == R.id.decrypt) {
            DecryptDialog decryptDialog = new DecryptDialog(this);
            decryptDialog.showDecryptDialog();

        }
        // download action
        else if (itemId == R.id.download) {
            // Acts on the single inherited selectedItem, not on the selectedFiles collection.
            downloadFile(selectedItem);
        }
        // permissions action
        else if (itemId == R.id.permissions) {
            PermissionsDialog permissionsDialog = new PermissionsDialog(this);
            permissionsDialog.showPermissionsModal();
            GetPermissionsTask getPermissionsTask = new GetPermissionsTask(permissionsDialog);
            getPermissionsTask.execute();
        }
        else if (itemId == R.id.compress) {
            new CompressDialog(this).showCompressModal();
        } else if (itemId == R.id.extract) {
            new ExtractModal(this).showExtractModal();

        } else if (itemId == R.id.shard) {
            new ShardModal(this).showShardModal();

        } else if (itemId == R.id.unshard) {
            new UnshardDialog(this).showUnshardModal();
        }
        else if (itemId == R.id.play) {
            // Only the constructor is called here; no separate show method is invoked.
            new PlayModal(this);
        }
        else if (itemId == R.id.checksum) {
            // Builds the checksum dialog inline from the controller's fields. The view is inflated
            // against contentParent without being attached and starts with the "calculating" text.
            // The two buttons and the show listener all wrap the same controller. The request is
            // sent last, once the controller's rootView and dialog are set and the dialog is
            // showing.
            ChecksumController checksumController = new ChecksumController(this);
            try {
                LayoutInflater layoutInflater = checksumController.activity.getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(checksumController.activity, R.style.CustomAlertDialogLight);
                builder.setTitle(R.string.checksum);
                checksumController.rootView = layoutInflater.inflate(R.layout.modal_checksum, checksumController.activity.contentParent, false);
                ((TextView) checksumController.rootView.findViewById(R.id.checksumModalText))
                        .setText(R.string.calculating_checksum);
                builder.setView(checksumController.rootView);
                builder.setNegativeButton(R.string.cancel, new NegativeClickListener(checksumController));
                builder.setPositiveButton(R.string.checksum, new PositiveClickListener(checksumController));
                checksumController.dialog = builder.create();
                checksumController.dialog.setOnShowListener(new ChecksumShowListener(checksumController));
                checksumController.dialog.show();
                checksumController.sendChecksumRequest();
            } catch (Throwable e) {
                FileManagerActivity checksumActivity = checksumController.activity;
                Toast.makeText(checksumActivity, checksumActivity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                checksumController.activity.reportCrash("showChecksumModal\t" + stringWriter.toString());
            }
        }
        else if (itemId == R.id.preview) {
            new PreviewModal(this).showPreviewModal();
        }
        else if (itemId == R.id.convert) {
            new ConvertDialog(this).showConvertModal();
        }
        else if (itemId == R.id.shrink) {
            new ShrinkModal(this).showShrinkModal();
        }
        else if (itemId == R.id.export) {
            new ExportDialog(this).showModal();
        }
        else if (itemId == R.id.downloadAsZip) {
            this.downloadSelectedAsZip();
        }
    }







    @Override
    public void loadAccountsDropdown(final AppCompatSpinner accountsSpinner) {
        // Creates a new local Volley queue on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = getString(R.string.dashboard_service_url);

        JSONObject object = new JSONObject();
        try {
            object.put("action", "getActiveAccountsByProvider");
            object.put("provider", "all");
            object.put("username", username);
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        }
        // The progress indicator is hidden on both paths: in the finally block of the success
        // listener and at the end of the error listener.
        showProgress();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!response.getBoolean("success")) {

                        // Only the exact error "Session Expired" triggers relogin. A reply without
                        // an "error" key throws JSONException, which is logged, and the finally
                        // block still hides the progress indicator.
                        if ("Session Expired".equals(response.getString("error"))){
                            relogin();
                        } else {
                            Toast.makeText(FileManagerActivityBusiness.this, getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Accounts are cleared only after a successful reply, so any failure
                        // leaves the previous list in place.
                        accounts.clear();
                        JSONArray data = response.getJSONArray("data");
                        int gdriveCount = 0;
                        int onedriveCount = 0;
                        int dropboxCount = 0;
                        int boxCount = 0;
                        int s3DriveCount = 0;
                        int accountLength = 0;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject drive = (JSONObject) data.get(i);

                            // Entries whose type is not "account" are skipped entirely and count
                            // toward nothing.
                            if (drive.getString("type").equals("account")) {
                                String provider = drive.getString("provider");
                                // Paired provider keys share one counter. A provider with no case
                                // here still becomes an account and still counts toward
                                // accountLength.
                                switch (provider) {
                                    case "gdrive":
                                    case "gsuite":
                                        gdriveCount++;
                                        break;
                                    case "onedrive":
                                    case "onedrivebusiness":
                                        onedriveCount++;
                                        break;
                                    case "dropbox":
                                    case "dropboxbusiness":
                                        dropboxCount++;
                                        break;
                                    case "box":
                                    case "boxbusiness":
                                        boxCount++;
                                        break;
                                    case "s3drive":
                                        s3DriveCount++;
                                        break;
                                }

                                AccountItem provAccount = new AccountItem();
                                provAccount.accountName = drive.getString("driveName");
                                provAccount.provider = provider;
                                provAccount.needsReauth = false;
                                accounts.add(provAccount);

                                ++accountLength;
                            }
                        }
                        // Aggregate entries are appended after all the real accounts, one for each
                        // family with two or more accounts. Example: accounts of "gdrive",
                        // "gsuite" and "box" give gdriveCount 2 and accountLength 3. The list then
                        // ends with "allGdrive" and "allDrives", five entries in all.
                        if (gdriveCount > 1) {
                            accounts.add(new AccountItem("", "allGdrive"));
                        }
                        if (onedriveCount > 1) {
                            accounts.add(new AccountItem("", "allOnedrive"));
                        }
                        if (dropboxCount > 1) {
                            accounts.add(new AccountItem("", "allDropbox"));
                        }
                        if (boxCount > 1) {
                            accounts.add(new AccountItem("", "allBox"));
                        }
                        if (s3DriveCount > 1) {
                            accounts.add(new AccountItem("", "allS3drive"));
                        }
                        if (accountLength > 1)
                            accounts.add(new AccountItem("", "allDrives"));

                        // The maximum visible label length comes from a string resource parsed as
                        // an int and is passed to the adapter.
                        int visibleAccountNameLength = Integer.parseInt(getString(R.string.ACCOUNT_NAME_VISIBLE_LENGTH));
                        List<String> accountLabels = new ArrayList<String>();
                        for (AccountItem account :  accounts){
                            // Entries whose provider is in multiAccountProviders are labelled with
                            // the provider key. All others are labelled with the account name.
                            accountLabels.add(multiAccountProviders.contains(account.provider)?account.provider:account.accountName);
                        }
                        DriveFilterAdapter driveFilterAdapter = new DriveFilterAdapter(FileManagerActivityBusiness.this, R.layout.dashboard_spinner_item, accountLabels, visibleAccountNameLength);

                        accountsSpinner.setAdapter(driveFilterAdapter);

                        // Shared drive mode selects the provider, otherwise the account name
                        accountsSpinner.setSelection(inSharedDriveMode ? driveFilterAdapter.getPosition(provider)
                                : driveFilterAdapter.getPosition(accountName));
                    }
                } catch (JSONException e) {
                    Log.v("FileManager", "Error: " + e.getMessage());
                } finally {
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is null-checked only for this log message.
                Log.v("FileManager", "Error: " + (error == null ? "null" : error.getMessage()));

                FileManagerActivityBusiness.this.requestQueue.cancelAll(this);
                // A connection error while the network is reported as available is treated as a
                // session problem and leads to relogin. With no network, a no-internet toast is
                // shown instead.
                if (error instanceof NoConnectionError) {
                    if(isNetworkAvailable()) {
                        relogin();
                    } else
                        Toast.makeText(activityContext, getString(R.string.no_internet_available), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activityContext, getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }

                hideProgress();
            }

        });
        // Each attempt may take up to 60 seconds, with Volley's default retry count and backoff
        // multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsObjRequest);
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            uploadEnabled = false;
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<Uri> urisList = new ArrayList<Uri>();

                        if (data.getClipData() != null) {
                            ClipData  clipData=data.getClipData();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item  item = clipData.getItemAt(i);
                                urisList.add(item.getUri());
                            }
                        } else if (data.getData() != null) {
                            urisList.add(data.getData());
                        }
                        UploadDialog uploadDialog = new UploadDialog(this, urisList);
                        uploadDialog.showUploadModal();
                    }
                }
            }
        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            String stackTrace = stringWriter.toString();
            reportCrash(stackTrace);
        }
    }

}
