/*
 * Drives a cloud file browser screen. It lists the folder at the end of a breadcrumb trail by
 * posting a list request to a service, turns each returned row into a FileItem, and shows the same
 * files list through both a list adapter and a grid adapter. Tapping a folder pushes it onto
 * breadcrumbPath and loads it; back pops it and reloads the parent. Long-press selection fills
 * selectedFiles and selectedPositions, and the action-mode menu is rebuilt each time from
 * comma-separated operation resources. Menu actions hand the activity to dialog and task classes,
 * downloads go through the system DownloadManager, and caught errors are posted to a crash-report
 * service.
 */
package com.mivinex.syndoclib.ui.filemanager;

import app.dashboard.adapter.AccountItem;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.AppStyles;
import app.resources.DrawableResources;
import app.resources.LayoutRes;
import app.resources.MenuResources;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.dashboard.adapter.BreadcrumbAdapter;
import app.dashboard.adapter.DriveFilterAdapter;
import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.FileListAdapter;
import app.dashboard.adapter.FileListAdapter2;
import app.dashboard.adapter.NotificationItem;
import app.dashboard.adapter.NotificationListAdapter;
import app.locale.LocaleActivity;
import app.pager.LoginPagerAdapter;
import app.filemanager.tasks.ClearAllResponseListener;
import app.filemanager.tasks.GetContentTask;
import app.filemanager.tasks.GetPermissionsTask;
import app.filemanager.tasks.NotificationsErrorListener;
import app.filemanager.tasks.NotificationsManager;
import app.filemanager.modal2.CompressDialog;
import app.filemanager.modal2.CopyDialog;
import app.filemanager.modal2.CreateFolderDialog;
import app.filemanager.modal2.DecryptDialog;
import app.filemanager.modal2.EncryptModal;
import app.filemanager.modal2.SearchErrorListener;
import app.filemanager.modal2.ExtractModal;
import app.filemanager.modal2.FileDetailsModal;
import app.filemanager.modal2.FileEditModal;
import app.filemanager.modal2.FileManagerState;
import app.filemanager.modal2.MoveDialog;
import app.filemanager.modal2.PermissionsDialog;
import app.filemanager.modal2.RemoveTask;
import app.filemanager.modal2.RenameTask;
import app.filemanager.modal2.SearchResponseListener;
import app.filemanager.modal2.UploadDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerActivity extends LocaleActivity {
    /**
     * Filled from the accounts response in the same order as the dropdown's names, so a spinner
     * position indexes straight into this list.
     */
    public final ArrayList<AccountItem> accounts = new ArrayList<>();
    public final ArrayList<NotificationItem> notifications = new ArrayList<>();
    /**
     * Provider names from the comma-separated multi_account_views resource. An account whose
     * provider is listed switches the screen to shared-drive mode and appears in the dropdown
     * under its provider name.
     */
    public final ArrayList<String> multiAccountProviders = new ArrayList<>();
    /**
     * Backing list for both adapters. The sorts reorder it in place and then notify the adapters,
     * and positions from list or grid clicks index into it.
     */
    public final ArrayList<FileItem> files = new ArrayList<>();
    /**
     * Kept in step with selectedPositions by the multi-choice listener; select-all and
     * clearSelection empty both together.
     */
    public final ArrayList<FileItem> selectedFiles = new ArrayList<>();
    /**
     * Index 0 always holds a root item, either Home from resetBreadcrumbToHome or Search Results
     * from setSearchBreadcrumb. Each later entry is an opened folder, and the last entry is the
     * current folder.
     */
    public final ArrayList<FileItem> breadcrumbPath = new ArrayList<>();
    /**
     * Keyed by adapter position; its size is the count shown in the action-mode title.
     */
    public final HashMap<Integer, FileItem> selectedPositions = new HashMap<>();

    public String username;
    public String role;
    public String accountName;
    /**
     * Starts from the intent and changes with the accounts dropdown; the Home breadcrumb item
     * carries it in its parentId field.
     */
    public String provider;
    public String languageCode;
    /**
     * False unless set. While false, accounts and file rows whose provider is box, in any letter
     * case, are skipped.
     */
    public boolean showBoxAccounts;

    public NotificationListAdapter notificationAdapter;
    /**
     * Both adapters are rebuilt by each successful listing and stay null until the first one,
     * which is why the sort methods test them for null.
     */
    public FileListAdapter2 fileListAdapter;
    public FileListAdapter fileGridAdapter;
    /**
     * Target of single-item actions. A tap sets it, and so does the multi-choice listener whenever
     * exactly one item is selected; the permission callback for code 1 downloads it.
     */
    public FileItem selectedItem;
    public BreadcrumbAdapter breadcrumbAdapter;
    public Menu optionsMenu;
    public MenuItem notificationsMenuItem;
    public RecyclerView breadcrumbNav;
    public RequestQueue requestQueue;
    public FrameLayout progressHolder;
    public ViewGroup contentParent;
    public Activity activityContext;

    public AlertDialog languageDialog;

    /**
     * True from the first checked item until clearSelection. It decides whether the context menu
     * is built for the whole selection or for selectedItem, and what back does.
     */
    public boolean selectionMode = false;
    public ActionMode actionMode;
    /**
     * Set when provider is one of multiAccountProviders. It turns off the duplicate-name check,
     * shows the source-drive column instead of the date column, and builds the multi-select menu
     * as an intersection of each item's operations.
     */
    public boolean inSharedDriveMode;

    /**
     * Entries are lowercase with the leading dot, the form isImageFile compares against. A name
     * ending in .PNG therefore does not match.
     */
    public final List<String> imageExtensions = new ArrayList<String>() {{ add(".png"); add(".jpg"); add(".jpeg"); add(".gif"); add(".bmp"); add(".tiff"); add(".wbmp"); }};
    public final List<String> audioExtensions = new ArrayList<String>() {{ add(".flac"); add(".opus"); add(".wma"); add(".m4a"); add(".ogg"); add(".aac"); add(".wav"); add(".mp3"); }};
    /**
     * The video list also holds every entry of the audio list, so an audio name matches both
     * lists.
     */
    public final List<String> videoExtensions = new ArrayList<String>() {{ add(".mjpeg"); add(".hevc"); add(".flac"); add(".opus"); add(".wma"); add(".m4a"); add(".ogg"); add(".webm"); add(".aac"); add(".wav"); add(".mp3"); add(".mp4"); add(".mov"); add(".mkv"); add(".avi"); add(".mpg"); add(".wmv"); add(".mlv"); add(".3g2"); add(".3gp"); add(".mpeg"); }};

    /**
     * When false, files picked for upload are still collected, but no upload dialog opens.
     */
    public boolean uploadEnabled = true;

    /**
     * Target of back at the root, of the home button and of a successful relogin.
     */
    public Class getDashboardClass() {
        return DashboardActivity.class;
    }

    /**
     * Supplies the pages for the login pager that showLoginPage installs.
     */
    public PagerAdapter loginPagerAdapter() {
        return new LoginPagerAdapter(getSupportFragmentManager());
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first so the catch block below, and later listeners, have a context even when setup
        // fails early.
        activityContext = this;

        try {
            // The night mode is chosen before super.onCreate so the activity is created in that
            // mode. Only the exact string "true" under dark_theme turns it on; a missing value
            // means day mode.
            SharedPreferences sharedPref = getSharedPreferences(getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
            String night_mode = sharedPref.getString("dark_theme", null);
            if ("true".equals(night_mode))
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            super.onCreate(savedInstanceState);
            // The title feature is requested before setContentView, which Android requires for
            // window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(LayoutRes.activity_file_manager);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            Toolbar toolbar = findViewById(ViewIds.filemanagerToolbar);
            setSupportActionBar(toolbar);

            requestQueue = Volley.newRequestQueue(this);
            // These extras select the account to open; getStringExtra gives null for any extra the
            // launching intent leaves out.
            username = getIntent().getStringExtra("username");
            role = getIntent().getStringExtra("role");
            accountName = getIntent().getStringExtra("accountName");
            provider = getIntent().getStringExtra("provider");

            // Falls back to en when no code is stored. showLanguageDialog checks the radio button
            // whose id name equals this code.
            languageCode = getSharedPreferences(getString(StringResources.lang_pref_name), Context.MODE_PRIVATE).getString("languageCode", "en");
            contentParent = findViewById(ViewIds.filemanagerLayout);

            // The resource is split on commas with no trimming, so each entry must match a
            // provider string exactly.
            String[] multiAccounts = getString(StringResources.multi_account_views).split(",");
            for (String account : multiAccounts)
                multiAccountProviders.add(account);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            progressHolder = findViewById(ViewIds.progressBarHolder);
            progressHolder.setVisibility(View.GONE);

            notificationAdapter = new NotificationListAdapter(this, notifications);
            ListView lv = findViewById(ViewIds.notificationListView);
            lv.setAdapter(notificationAdapter);
            // Notifications are fetched once at start; opening the notifications panel fetches
            // them again.
            new NotificationsManager((FileManagerActivity) activityContext).fetchNotifications();

            findViewById(ViewIds.clearAllNotifications).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationsManager nm = new NotificationsManager((FileManagerActivity) activityContext);
                    JSONObject jsonRequest = new JSONObject();
                    try {
                        jsonRequest.put("action", "clearAll");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    nm.adapter.notifyDataSetChanged();
                    String serviceURL = nm.activity.getString(StringResources.notifications_url);

                    // Posts a clearAll action to the notifications service, and lets
                    // ClearAllResponseListener and NotificationsErrorListener act through the
                    // manager. The request uses NotificationsManager's timeout with one retry.
                    Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceURL, jsonRequest, new ClearAllResponseListener(nm), new NotificationsErrorListener(nm));
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(NotificationsManager.timeoutMs, 1, 1.0f));
                    nm.activity.requestQueue.add(jsonObjectRequest);
                }
            });

            // The Home entry has to exist before the breadcrumb adapter is built and before
            // loadFiles reads index 0 below.
            resetBreadcrumbToHome();

            breadcrumbAdapter = new BreadcrumbAdapter(this, breadcrumbPath);
            breadcrumbNav = findViewById(ViewIds.breadcrumbNav);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(FileManagerActivity.this, LinearLayoutManager.HORIZONTAL, false);
            breadcrumbNav.setLayoutManager(horizontalLayoutManager);
            breadcrumbNav.setAdapter(breadcrumbAdapter);

            // Shared-drive mode shows which drive each row comes from in place of the date column.
            // The account dropdown handler repeats this choice on every account switch.
            if (multiAccountProviders.contains(provider)) {
                inSharedDriveMode = true;
                findViewById(ViewIds.sourceDriveHeaderContainer).setVisibility(View.VISIBLE);
                findViewById(ViewIds.dateHeaderContainer).setVisibility(View.GONE);
            } else {
                findViewById(ViewIds.sourceDriveHeaderContainer).setVisibility(View.GONE);
                findViewById(ViewIds.dateHeaderContainer).setVisibility(View.VISIBLE);
            }

            // Loads the root of the chosen account. The response arrives later and fills files and
            // both adapters.
            loadFiles(breadcrumbPath.get(0));

            ListView filesListView = findViewById(ViewIds.fileList);
            GridView filesGridView = findViewById(ViewIds.filemanagerIconsView);

            // One tap listener serves both views, since both show the same files list and their
            // positions match.
            FileItemClickListener fileItemClickListener = new FileItemClickListener();
            filesListView.setOnItemClickListener(fileItemClickListener);
            filesGridView.setOnItemClickListener(fileItemClickListener);

            // Modal multiple choice starts an action mode on long press and sends each check
            // change to MultiChoiceListener.
            filesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            filesGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

            MultiChoiceListener multiChoiceListener = new MultiChoiceListener();
            filesListView.setMultiChoiceModeListener(multiChoiceListener);
            filesGridView.setMultiChoiceModeListener(multiChoiceListener);

            // A header tap toggles the order. Each sort shows the icon for the opposite order, so
            // whichever icon is showing tells which order the next tap applies.
            findViewById(ViewIds.fileName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (findViewById(ViewIds.sortNameDesc).getVisibility() == View.VISIBLE) {
                        sortByNameDesc(FileManagerActivity.this);
                    } else {
                        sortByNameAsc(FileManagerActivity.this);
                    }
                }
            });

            findViewById(ViewIds.fileDate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (findViewById(ViewIds.sortDateDesc).getVisibility() == View.VISIBLE) {
                        sortByDateDesc(FileManagerActivity.this);
                    } else {
                        sortByDateAsc(FileManagerActivity.this);
                    }
                }
            });

            findViewById(ViewIds.sourceDrive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (findViewById(ViewIds.sortDriveDesc).getVisibility() == View.VISIBLE) {
                        sortByDriveDesc(FileManagerActivity.this);
                    } else {
                        sortByDriveAsc(FileManagerActivity.this);
                    }
                }
            });

            // Each sort icon sorts directly in the order it shows.
            findViewById(ViewIds.sortNameDesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortByNameDesc(FileManagerActivity.this);
                }
            });

            findViewById(ViewIds.sortNameAsc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortByNameAsc(FileManagerActivity.this);
                }
            });

            findViewById(ViewIds.sortDateDesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortByDateDesc(FileManagerActivity.this);
                }
            });

            findViewById(ViewIds.sortDateAsc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortByDateAsc(FileManagerActivity.this);
                }
            });

            findViewById(ViewIds.sortDriveDesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortByDriveDesc(FileManagerActivity.this);
                }
            });

            findViewById(ViewIds.sortDriveAsc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortByDriveAsc(FileManagerActivity.this);
                }
            });

        } catch (Throwable e) {
            // Any throwable during setup is shown as a generic error toast, and its stack trace is
            // posted to the crash service instead of ending the activity.
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Sorts the shared files list in place with displayNameComparator. Notifying waits until both
     * adapters exist, because nothing is shown before the first listing. The ascending icon is
     * then hidden and the descending one shown, so the next header tap sorts descending.
     */
    public static void sortByNameAsc(FileManagerActivity fileManagerActivity) {
        Collections.sort(fileManagerActivity.files, FileItem.displayNameComparator);
        if (fileManagerActivity.fileListAdapter != null && fileManagerActivity.fileGridAdapter != null) {
            fileManagerActivity.fileListAdapter.notifyDataSetChanged();
            fileManagerActivity.fileGridAdapter.notifyDataSetChanged();
        }
        fileManagerActivity.findViewById(ViewIds.sortNameAsc).setVisibility(View.GONE);
        fileManagerActivity.findViewById(ViewIds.sortNameDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Descending order is the ascending comparator sort followed by a reverse. Items that compare
     * equal therefore also come out in the reverse of their ascending order.
     */
    public static void sortByDateDesc(FileManagerActivity fileManagerActivity) {
        Collections.sort(fileManagerActivity.files, FileItem.modifiedComparator);
        Collections.reverse(fileManagerActivity.files);
        if (fileManagerActivity.fileListAdapter != null && fileManagerActivity.fileGridAdapter != null) {
            fileManagerActivity.fileListAdapter.notifyDataSetChanged();
            fileManagerActivity.fileGridAdapter.notifyDataSetChanged();
        }
        fileManagerActivity.findViewById(ViewIds.sortDateDesc).setVisibility(View.GONE);
        fileManagerActivity.findViewById(ViewIds.sortDateAsc).setVisibility(View.VISIBLE);
    }

    /**
     * The opposite of sortByDateDesc: a plain ascending sort, after which the descending icon
     * becomes the visible one.
     */
    public static void sortByDateAsc(FileManagerActivity fileManagerActivity) {
        Collections.sort(fileManagerActivity.files, FileItem.modifiedComparator);
        if (fileManagerActivity.fileListAdapter != null && fileManagerActivity.fileGridAdapter != null) {
            fileManagerActivity.fileListAdapter.notifyDataSetChanged();
            fileManagerActivity.fileGridAdapter.notifyDataSetChanged();
        }
        fileManagerActivity.findViewById(ViewIds.sortDateAsc).setVisibility(View.GONE);
        fileManagerActivity.findViewById(ViewIds.sortDateDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Drive order uses sortKeyComparator. sortKey holds each row's account, which loadFiles copies
     * from the account field.
     */
    public static void sortByDriveDesc(FileManagerActivity fileManagerActivity) {
        Collections.sort(fileManagerActivity.files, FileItem.sortKeyComparator);
        Collections.reverse(fileManagerActivity.files);
        if (fileManagerActivity.fileListAdapter != null && fileManagerActivity.fileGridAdapter != null) {
            fileManagerActivity.fileListAdapter.notifyDataSetChanged();
            fileManagerActivity.fileGridAdapter.notifyDataSetChanged();
        }
        fileManagerActivity.findViewById(ViewIds.sortDriveDesc).setVisibility(View.GONE);
        fileManagerActivity.findViewById(ViewIds.sortDriveAsc).setVisibility(View.VISIBLE);
    }

    /**
     * Ascending drive sort; afterwards the descending drive icon is the one shown.
     */
    public static void sortByDriveAsc(FileManagerActivity fileManagerActivity) {
        Collections.sort(fileManagerActivity.files, FileItem.sortKeyComparator);
        if (fileManagerActivity.fileListAdapter != null && fileManagerActivity.fileGridAdapter != null) {
            fileManagerActivity.fileListAdapter.notifyDataSetChanged();
            fileManagerActivity.fileGridAdapter.notifyDataSetChanged();
        }
        fileManagerActivity.findViewById(ViewIds.sortDriveAsc).setVisibility(View.GONE);
        fileManagerActivity.findViewById(ViewIds.sortDriveDesc).setVisibility(View.VISIBLE);
    }

    /**
     * Same as sortByNameAsc followed by a reverse; afterwards the ascending name icon is the one
     * shown.
     */
    public static void sortByNameDesc(FileManagerActivity fileManagerActivity) {
        Collections.sort(fileManagerActivity.files, FileItem.displayNameComparator);
        Collections.reverse(fileManagerActivity.files);
        if (fileManagerActivity.fileListAdapter != null && fileManagerActivity.fileGridAdapter != null) {
            fileManagerActivity.fileListAdapter.notifyDataSetChanged();
            fileManagerActivity.fileGridAdapter.notifyDataSetChanged();
        }
        fileManagerActivity.findViewById(ViewIds.sortNameDesc).setVisibility(View.GONE);
        fileManagerActivity.findViewById(ViewIds.sortNameAsc).setVisibility(View.VISIBLE);
    }

    /**
     * From API level M on, a missing write permission is requested under code 1 and the method
     * stops. onRequestPermissionsResult then rebuilds the same URL from selectedItem, so callers
     * pass selectedItem.
     */
    public void downloadFile(FileItem f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                return;
            }
        }

        // The query parameters are filled from the remapped FileItem fields: fileId from name,
        // parentId from mimeType, size from owner, accountName from sortKey and view from
        // parentId.
        String downloadURL = getString(StringResources.filemanager_url) + "?action=download&fileId=" + Uri.encode(f.name) + "&parentId=" + Uri.encode(f.mimeType) + "&path=" + Uri.encode(f.path)
                + "&size=" + Uri.encode(f.owner) + "&accountName=" + Uri.encode(f.sortKey) + "&view=" + Uri.encode(f.parentId);
        // Queues a DownloadManager download that is saved under the item's display name.
        downloadUrl(downloadURL, f.displayName);
    }

    /**
     * Builds one GET URL that repeats each parameter once per selected file, so the service can
     * return them as a single archive. Without write permission it requests it under code 2 and
     * stops.
     */
    public void downloadSelectedAsZip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                return;
            }
        }

        StringBuilder sbItems = new StringBuilder(), sbFileIds = new StringBuilder(), sbFileSizes = new StringBuilder(), sbFileAccounts = new StringBuilder(), sbFileProviders = new StringBuilder();

        // Each file adds one entry to every builder in the same order, so the n-th items, fileIds,
        // fileSizes, accounts and providers values all belong to the same file.
        for (FileItem f: selectedFiles) {
            sbItems.append("items=").append(Uri.encode(f.path)).append("&");
            sbFileIds.append("fileIds=").append(Uri.encode(f.name)).append("&");
            sbFileSizes.append("fileSizes=").append(Uri.encode(f.owner)).append("&");
            sbFileAccounts.append("accounts=").append(Uri.encode(f.sortKey)).append("&");
            sbFileProviders.append("providers=").append(Uri.encode(f.parentId)).append("&");
        }

        sbItems.substring(0, sbItems.length() - 1);
        sbFileIds.substring(0, sbFileIds.length() - 1);
        sbFileSizes.substring(0, sbFileSizes.length() - 1);

        // The archive is named from the current time in milliseconds. For a 13-digit value,
        // characters 8 to 12 are kept, which are the last five digits; a value ending in 12345
        // gives 12345-filehub-files.zip.
        String toFileName = String.valueOf(new Date().getTime());
        toFileName = toFileName.substring(8, 13);
        toFileName += "-filehub-" + "files.zip";

        String url = getString(StringResources.filemanager_url) + "?action=downloadMultiple&" + sbItems + "&" + sbFileIds + "&" + sbFileSizes + "&toFilename=" + toFileName
                + "&" + sbFileAccounts + "&" + sbFileProviders;
        downloadUrl(url, toFileName);
    }

    /**
     * Exact, case-sensitive match against the display names in the current listing. In
     * shared-drive mode it always returns false.
     */
    public boolean containsFileNamed(String fileName) {
        if (inSharedDriveMode)
            return false;

        for (FileItem f: files) {
            if (f.displayName.equals(fileName))
                return true;
        }

        return false;
    }

    /**
     * Inflates the item context menu into the given menu, hides every entry, then shows only those
     * named in the operation list: the selection's list in selection mode, selectedItem's list
     * otherwise. Each operation name must be the entry name of a menu item id. If it is not, the
     * lookup yields no item and the error is reported through the catch block.
     */
    public void prepareContextMenu(Menu menu) {
        try {
            getMenuInflater().inflate(MenuResources.item_context_menu, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }

            String[] filteredOptions;

            if (selectionMode)
                filteredOptions = getMenuIdsForSelection(selectedFiles);
            else
                filteredOptions = getOperationsForFile(selectedItem);

            for (String menuItem: filteredOptions) {
                MenuItem actualItem = menu.findItem(getResources().getIdentifier(menuItem, "id", getPackageName()));
                // Shown entries go to the overflow, never to action buttons.
                actualItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                actualItem.setVisible(true);
            }

            // Select all and deselect all are added on top of the filtered list, and only while
            // selecting.
            if (selectionMode) {
                menu.findItem(ViewIds.selectAll).setVisible(true);
                menu.findItem(ViewIds.deselectAll).setVisible(true);
            }
        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Joins the display names of the breadcrumb entries after the root with slashes. [Home, Docs,
     * Work] gives /Docs/Work, and the root alone gives an empty string.
     */
    public String getCurrentPath() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < breadcrumbPath.size(); i++)
            sb.append("/").append(breadcrumbPath.get(i).displayName);

        return sb.toString();
    }

    /**
     * Posts a searchAll query to the search service and shows the progress overlay.
     * SearchResponseListener and SearchErrorListener receive a FileManagerState built from this
     * activity, and the response listener also gets the term. The request has no retries.
     */
    public void searchFiles(String searchTerm) {
        FileManagerState state = new FileManagerState(this);
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("action", "searchAll");
            jsonRequest.put("query", searchTerm);
        } catch (JSONException e) {
            Log.v("Search", e.getMessage());
        }

        state.activity.showProgress();
        String url = state.activity.getString(StringResources.search_url);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new SearchResponseListener(state, searchTerm), new SearchErrorListener(state));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        state.activity.requestQueue.add(jsonObjectRequest);
    }

    /**
     * The rules are tried in order, and the first match wins. For s3drive, a path with no "/"
     * after the first character, such as "/bucket", is treated as a bucket. A file whose name ends
     * with the compress_extension preference gets the zip operations; while none is stored, that
     * is ".zip", the default the dashboard stores.
     */
    public String[] getOperationsForFile(FileItem item) {
        SharedPreferences userPref = getSharedPreferences(getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
        String compressExtension = userPref.getString("compress_extension", ".zip");
        // type is compared to "file" exactly. Every other type, dir included, takes the folder
        // branch unless it is an s3drive bucket.
        boolean isFile = item.type.equals("file");

        String[] operations;

        // bucket name is first folder if context menu item has s3drive as view
        if (item.parentId.equals("s3drive") && item.path.indexOf("/", 1) == -1)
            operations = getString(StringResources.s3_bucket_operations).split(",");
        else if (item.displayName.endsWith(compressExtension) && isFile)
            operations = getString(StringResources.zip_file_operations).split(",");
        else if (isFile && isEditableFile(item))
            operations = getString(StringResources.editable_file_operations).split(",");
        else if (isFile)
            operations = getString(StringResources.general_file_operations).split(",");
        else
            operations = getString(StringResources.general_folder_operations).split(",");

        return operations;
    }

    /**
     * In shared-drive mode the result is built from each item's own operations. Otherwise one list
     * is picked for the whole selection, based on its first item and on whether it holds a folder.
     */
    public String[] getMenuIdsForSelection(ArrayList<FileItem> items) {
        String[] filteredOptions;

        if (inSharedDriveMode) {
            // keep only the operations that every selected item allows
            List<String> previousList = Arrays.asList(getString(StringResources.folders_multiselect).split(","));

            // Example: if folders_multiselect were [copy, move, delete] and one file allowed
            // [copy, delete, edit], several selected items would give [copy, delete]. That file
            // alone would get [copy, delete, edit], while a lone folder still goes through the
            // intersection.
            for (FileItem item: items) {
                List<String> nextList = Arrays.asList(getOperationsForFile(item));
                // a single selected file keeps its own operations
                if (items.size() != 1 || "dir".equals(item.type))
                    previousList = intersectLists(previousList, nextList);
                else
                    previousList = nextList;
            }

            // The list is copied into an array, the form prepareContextMenu iterates.
            filteredOptions = new String[previousList.size()];
            for (int i = 0; i < previousList.size(); i++) {
                filteredOptions[i] = previousList.get(i);
            }

            return filteredOptions;
        }

        // Outside shared-drive mode the selection must not be empty, because the branches below
        // read its first item.
        FileItem first = null;
        if (items.iterator().hasNext())
            first = items.iterator().next();

        // show single select menu for one item selection
        if (items.size() == 1)
            return getOperationsForFile(first);
        else if (first.parentId.equals("s3drive") && first.path.indexOf("/", 1) == -1)
            filteredOptions = getString(StringResources.s3_buckets_multiselect).split(",");
        else if (containsFolder(items))
            filteredOptions = getString(StringResources.folders_multiselect).split(",");
        else
            filteredOptions = getString(StringResources.only_files_multiselect).split(",");

        return filteredOptions;
    }

    /**
     * Uses the username and password saved in the login preferences; if either is missing, the
     * login page is shown at once. A successful login opens the dashboard with the role from the
     * response, or the default_role resource when none is sent. A false success, a parse error or
     * a network error shows the login page through redirectToLogin.
     */
    public void relogin() {
        SharedPreferences loginPref = getSharedPreferences(getString(StringResources.login_pref_name), Context.MODE_PRIVATE);
        final String usernameValue = loginPref.getString("username", null);
        final String passwordValue = loginPref.getString("password", null);

        if (usernameValue != null && passwordValue != null) {
            String url = getString(StringResources.login_service_url);

            JSONObject jsonRequest= new JSONObject();
            try {
                jsonRequest.put("username", usernameValue);
                jsonRequest.put("password", passwordValue);
            } catch (JSONException e) {
                showLoginPage();
            }

            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject jsonResponse = (JSONObject) response;
                    boolean success = false;
                    String role = getString(StringResources.default_role);

                    try {
                        JSONObject json = (JSONObject) jsonResponse.get("result");
                        success = Boolean.parseBoolean(json.getString("success"));
                        role = json.optString("role", role);
                    } catch (JSONException e) {
                        redirectToLogin(FileManagerActivity.this);
                    }

                    if (success) {
                        Intent intent = new Intent(activityContext, getDashboardClass());
                        intent.putExtra("username", usernameValue);
                        intent.putExtra("role", role);
                        startActivity(intent);
                    } else
                        redirectToLogin(FileManagerActivity.this);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    redirectToLogin(FileManagerActivity.this);
                }
            });

            // Login gets 60 seconds and one retry.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
            requestQueue.add(jsonObjectRequest);

        } else
            showLoginPage();
    }

    /**
     * Static path to showLoginPage, for code that holds the activity but not a bound method.
     */
    public static void redirectToLogin(FileManagerActivity fileManagerActivity) {
        fileManagerActivity.showLoginPage();
    }

    /**
     * True as soon as one item has type "dir"; an empty list gives false.
     */
    public boolean containsFolder(ArrayList<FileItem> items) {
        for (FileItem f: items) {
            if (f.type.equals("dir"))
                return true;
        }

        return false;
    }

    /**
     * Replaces the trail with a single Home entry for the current account: path "/", an empty id,
     * the account in sortKey and the provider in parentId. These are the fields loadFiles sends as
     * path, fileId, accountName and view.
     */
    public final void resetBreadcrumbToHome() {
        breadcrumbPath.clear();

        FileItem fileItem = new FileItem();
        fileItem.name = "";
        fileItem.displayName = "Home";
        fileItem.path = "/";
        fileItem.sortKey = accountName;
        fileItem.parentId = provider;

        breadcrumbPath.add(fileItem);
    }

    /**
     * Replaces the trail with one root entry of type searchRoot that keeps the query in name.
     * getCurrentPath then yields an empty string, just as at Home.
     */
    public void setSearchBreadcrumb(String query) {
        breadcrumbPath.clear();

        FileItem fileItem = new FileItem();
        fileItem.type = "searchRoot";
        fileItem.name = query;
        fileItem.displayName = "Search Results";
        breadcrumbPath.add(fileItem);
    }

    /**
     * Compares the text after the last dot with each entry of the pipe-separated
     * editable_file_pattern, without the dot; report.final.txt gives txt. A name with no dot is
     * never editable, and the check is case-sensitive.
     */
    public boolean isEditableFile(FileItem item) {
        String[] extensions = getString(StringResources.editable_file_pattern).split("\\|");
        for (String extension : extensions) {
            int indexOfDot = item.displayName.indexOf(".");
            if (indexOfDot == -1)
                return false;

            String fileExtension = item.displayName.substring(item.displayName.lastIndexOf(".") + 1);
            if (fileExtension.equals(extension))
                return true;
        }

        return false;
    }

    /**
     * Unlike isEditableFile, the extension keeps its dot here: photo.jpg gives .jpg, which is
     * found in imageExtensions.
     */
    public boolean isImageFile(FileItem item) {
        int indexOfDot = item.displayName.indexOf(".");
        if (indexOfDot == -1)
            return false;

        String fileExtension = item.displayName.substring(item.displayName.lastIndexOf("."));
        if (imageExtensions.contains(fileExtension))
            return true;

        return false;
    }

    /**
     * Dispatches an action-mode or context item by its id. Most ids build a dialog or task object
     * from this activity and show it; unknown ids do nothing.
     */
    public void handleSelectionAction(MenuItem item) {
        if (item.getItemId() == ViewIds.selectAll) {
            // Both selections are emptied first. Each setItemChecked call below goes through
            // onItemCheckedStateChanged, which adds the item back.
            selectedPositions.clear();
            selectedFiles.clear();
            ListView filesListView = findViewById(ViewIds.fileList);
            GridView filesGridView = findViewById(ViewIds.filemanagerIconsView);

            // The list container's visibility decides which view gets checked. Both loops count
            // rows with fileListAdapter, which wraps the same files list as the grid adapter.
            if (findViewById(ViewIds.filemanagerListView).getVisibility() == View.VISIBLE) {
                for (int i = 0; i < fileListAdapter.getCount(); i++)
                    filesListView.setItemChecked(i, true);
            } else if (filesGridView.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < fileListAdapter.getCount(); i++)
                    filesGridView.setItemChecked(i, true);
            }

        } else if (item.getItemId() == ViewIds.deselectAll) {
            clearSelection();
            fileListAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == ViewIds.details) {
            FileDetailsModal modal = new FileDetailsModal(this);
            modal.showDetails();
        } else if (item.getItemId() == ViewIds.rename) {
            RenameTask renameTask = new RenameTask(this);
            renameTask.showRenameDialog();
        } else if (item.getItemId() == ViewIds.copy) {
            CopyDialog copyDialog = new CopyDialog(this);
            copyDialog.showCopyDialog();
        } else if (item.getItemId() == ViewIds.move) {
            MoveDialog moveDialog = new MoveDialog(this);
            moveDialog.showMoveDialog();
        } else if (item.getItemId() == ViewIds.delete) {
            RemoveTask task = new RemoveTask(this);
            task.showRemoveModal();
        } else if (item.getItemId() == ViewIds.edit) {
            FileEditModal modal = new FileEditModal(this);
            modal.showEdit();
            // The edit dialog is shown first, and GetContentTask then runs against that dialog.
            new GetContentTask(modal).execute();
        } else if (item.getItemId() == ViewIds.encrypt) {
            EncryptModal encryptModal = new EncryptModal(this);
            encryptModal.showEncryptModal();
        } else if (item.getItemId() == ViewIds.decrypt) {
            DecryptDialog decryptDialog = new DecryptDialog(this);
            decryptDialog.showDecryptDialog();
        } else if (item.getItemId() == ViewIds.download) {
            // Downloads selectedItem alone; a multi-file selection uses downloadAsZip instead.
            downloadFile(selectedItem);
        } else if (item.getItemId() == ViewIds.permissions) {
            PermissionsDialog permDialog = new PermissionsDialog(this);
            permDialog.showPermissionsModal();
            // The permissions dialog is shown first, and GetPermissionsTask then runs against that
            // dialog.
            new GetPermissionsTask(permDialog).execute();
        } else if (item.getItemId() == ViewIds.compress) {
            CompressDialog compressDialog = new CompressDialog(this);
            compressDialog.showCompressModal();
        } else if (item.getItemId() == ViewIds.extract) {
            ExtractModal extractModal = new ExtractModal(this);
            extractModal.showExtractModal();
        } else if (item.getItemId() == ViewIds.downloadAsZip) {
            downloadSelectedAsZip();
        }
    }

    /**
     * Fetches the user's active accounts across all providers and fills the toolbar dropdown. The
     * request goes through a queue made for this call, not through requestQueue.
     */
    public void loadAccountsDropdown(final AppCompatSpinner accountsDropdown) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String serviceURL = getString(StringResources.dashboard_service_url);
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("action", "getActiveAccountsByProvider");
            jsonRequest.put("provider", "all");
            jsonRequest.put("username", username);
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        }

        showProgress();

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceURL, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = (JSONObject) response;
                try {
                    if (!result.getBoolean("success")) {
                        // A Session Expired error logs in again with the saved credentials. Any
                        // other failure only shows a toast and keeps the previous accounts list.
                        if (result.getString("error") != null && result.getString("error").equals("Session Expired"))
                            relogin();
                        else
                            Toast.makeText(FileManagerActivity.this, getString(StringResources.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // accounts is rebuilt only after a success, and rows whose type is not account
                    // are ignored.
                    accounts.clear();
                    JSONArray responseArray = result.getJSONArray("data");
                    int accountCount = 0;

                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject json = (JSONObject) responseArray.get(i);
                        if (json.getString("type").equals("account")) {
                            String providerName = json.getString("provider");

                            if (!showBoxAccounts && "box".equalsIgnoreCase(providerName))
                                continue;

                            AccountItem accountObject = new AccountItem();
                            accountObject.accountName = json.getString("driveName");
                            accountObject.provider = providerName;
                            accountObject.needsReauth = false;

                            switch (providerName) {
                                case "dropbox":
                                    break;
                                case "gdrive":
                                    break;
                                case "onedrive":
                                    break;
                                case "s3drive":
                                    break;
                            }

                            accounts.add(accountObject);
                            ++accountCount;
                        }
                    }

                    // With two or more listed accounts, one more combined entry built from "" and
                    // "allDrives" is appended at the end.
                    if (accountCount > 1)
                        accounts.add(new AccountItem("", "allDrives"));

                    int accountVisibleNameLen = Integer.parseInt(getString(StringResources.ACCOUNT_NAME_VISIBLE_LENGTH));
                    List<String> accountNames = new ArrayList<>();

                    // Names are built in accounts order, so a dropdown position indexes accounts
                    // directly. Multi-account providers show their provider string instead of an
                    // account name, which is why shared-drive mode selects by provider below.
                    for (AccountItem account: accounts) {
                        String accountName = multiAccountProviders.contains(account.provider) ? account.provider : account.accountName;
                        accountNames.add(accountName);
                    }

                    DriveFilterAdapter dataAdapter = new DriveFilterAdapter(FileManagerActivity.this, LayoutRes.dashboard_spinner_item, accountNames, accountVisibleNameLen);
                    accountsDropdown.setAdapter(dataAdapter);
                    if (inSharedDriveMode)
                        accountsDropdown.setSelection(dataAdapter.getPosition(provider));
                    else
                        accountsDropdown.setSelection(dataAdapter.getPosition(accountName));
                } catch (JSONException e) {
                    Log.v("FileManager", "Error: " + e.getMessage());
                } finally {
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("FileManager", "Error: " + (error == null ? "null" : error.getMessage()));
                FileManagerActivity.this.requestQueue.cancelAll(this);
                // A NoConnectionError while a network is present is handled by logging in again.
                // With no network, the user is told there is no internet.
                if (error instanceof NoConnectionError) {
                    if (isNetworkAvailable()) {
                        relogin();
                    } else
                        Toast.makeText(activityContext, getString(StringResources.no_internet_available), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(activityContext, getString(StringResources.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();

                hideProgress();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts a list request for the given folder item, sending its remapped fields: path, name as
     * fileId, size as virtualParentId, sortKey as accountName and parentId as view. The overlay
     * stays up until a response or an error arrives, and every response clears the selection.
     */
    public void loadFiles(FileItem path) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("action", "list");
            jsonRequest.put("username", username);
            jsonRequest.put("path", path.path);
            jsonRequest.put("fileId", path.name);
            jsonRequest.put("virtualParentId", path.size);
            jsonRequest.put("accountName", path.sortKey);
            jsonRequest.put("view", path.parentId);
        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        }

        showProgress();
        String serviceURL = getString(StringResources.filemanager_url);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceURL, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = (JSONObject) response;
                // files is emptied as soon as any response arrives, before the result is checked.
                files.clear();
                try {
                    // A JSON array in result is a listing; a JSON object is a status, handled in
                    // the else branch.
                    if (result.get("result") instanceof JSONArray) {
                        JSONArray responseArray = result.getJSONArray("result");
                        JSONObject json;

                        for (int i = 0; i < responseArray.length(); i++) {
                            json = (JSONObject) responseArray.get(i);
                            // Rows of box accounts are skipped while box is hidden, also in a
                            // combined view.
                            if (!showBoxAccounts && "box".equalsIgnoreCase(json.getString("provider"))) {
                                continue;
                            }

                            // Fields are stored remapped: the row's id in name, size in owner ("0"
                            // when missing), parentId in mimeType, virtualParentId in size,
                            // account in sortKey and provider in parentId. Later requests and
                            // downloads read them back from these same fields.
                            FileItem fileItem = new FileItem();
                            fileItem.name = !json.has("id") ? "" : json.getString("id");
                            fileItem.displayName = json.getString("name");

                            // Dates are parsed as "yyyy-MM-dd HH:mm:ss" and reformatted with the
                            // user's date_format preference, or with the first of the offered
                            // formats while none is stored. A missing date or a parse failure
                            // gives "".
                            String modifiedDate = !json.has("date") ? "" : json.getString("date");
                            if (modifiedDate.equals("")) {
                                fileItem.modified = "";
                            } else {
                                SharedPreferences userPref = getSharedPreferences(getString(StringResources.user_pref_name), Context.MODE_PRIVATE);
                                String dateFormat = userPref.getString("date_format", "MM-dd-yyyy hh:mm:ss");
                                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {
                                    Date parsedDate = parser.parse(modifiedDate);
                                    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                                    fileItem.modified = formatter.format(parsedDate);
                                } catch (ParseException e) {
                                    Log.v("FileManager", e.getMessage());
                                    fileItem.modified = "";
                                }
                            }

                            fileItem.owner = !json.has("size") ? "0" : json.getString("size");
                            fileItem.mimeType = !json.has("parentId") ? "" : json.getString("parentId");
                            fileItem.size =  !json.has("virtualParentId") ? "" : json.getString("virtualParentId");
                            fileItem.type = json.getString("type");
                            // The path is built when the response arrives, from the trail as it is
                            // then. A folder tap calls loadFiles before appending the folder, and
                            // Volley delivers the response on the main thread afterwards, so
                            // children get the new folder in their path. With trail [Home, Docs],
                            // a row named a.txt gets /Docs/a.txt.
                            fileItem.path = getCurrentPath() + "/" + json.getString("name");
                            fileItem.pathInDrive = fileItem.path;

                            // Both ids go into extension; when a row has both, the shared drive id
                            // replaces the shared folder id.
                            if (json.has("sharedFolderId"))
                                fileItem.extension = json.getString("sharedFolderId");

                            if (json.has("sharedDriveId"))
                                fileItem.extension = json.getString("sharedDriveId");

                            if (json.has("sharedDriveName"))
                                fileItem.url = json.getString("sharedDriveName");

                            fileItem.sortKey = json.getString("account");
                            fileItem.parentId = json.getString("provider");

                            files.add(fileItem);
                        }

                        // Both adapters are created anew for every listing and wrap the same files
                        // list.
                        fileListAdapter = createListAdapter(activityContext, files);
                        FileListAdapter2 fileListAdapter2 = new FileListAdapter2(FileManagerActivity.this, files);
                        ListView list = findViewById(ViewIds.fileList);
                        list.setAdapter(fileListAdapter);
                        fileListAdapter.notifyDataSetChanged();

                        GridView gridView = findViewById(ViewIds.filemanagerIconsView);
                        fileGridAdapter = createGridAdapter(FileManagerActivity.this, files);
                        gridView.setAdapter(fileGridAdapter);

                        // The empty-folder message is shown only when the listing has no rows left
                        // after the box filter.
                        if (files.size() != 0)
                            findViewById(ViewIds.emptyFolderMessage).setVisibility(View.GONE);
                        else
                            findViewById(ViewIds.emptyFolderMessage).setVisibility(View.VISIBLE);

                    } else {
                        JSONObject jsonResponse = result.getJSONObject("result");
                        // At the root nothing is popped, so only the toast appears.
                        if (!jsonResponse.getBoolean("success")) {
                            String message = jsonResponse.getString("error");
                            Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show();

                            // go back to the previous folder
                            if (breadcrumbPath.size() > 1) {
                                breadcrumbPath.remove(breadcrumbPath.size() - 1);
                                FileItem previous = breadcrumbPath.get(breadcrumbPath.size() - 1);
                                breadcrumbAdapter.notifyDataSetChanged();
                                loadFiles(previous);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.v("FileManager", "Error: " + e.getMessage());
                } finally {
                    // Runs for every response, including after a parse error. The overlay hides
                    // and any selection is dropped, since its positions refer to the old list.
                    hideProgress();
                    clearSelection();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the overlay is hidden; breadcrumbPath is left as it was.
                requestQueue.cancelAll(this);
                hideProgress();
            }
        });

        // Sent once, with no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the device type, the app's versionName (empty when the package lookup fails) and the
     * stack trace to the crash service. Both callbacks ignore the outcome. Each catch block in
     * this class that reports an error ends here.
     */
    public void reportCrash(String stackTrace) {
        String url = getString(StringResources.crash_report_url);
        String version = "";

        try {
            PackageInfo pInfo = activityContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("deviceType", "android");
            jsonRequest.put("appVersion", version);
            jsonRequest.put("stackTrace", stackTrace);

        } catch (JSONException e) {
            showLoginPage();
        }

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject result = (JSONObject) response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onStop() {
        // Cancels the queued requests whose tag is this activity before the activity stops.
        requestQueue.cancelAll(this);
        super.onStop();
    }

    /**
     * Factory used by loadFiles for the list view.
     */
    public FileListAdapter2 createListAdapter(Activity activity, ArrayList<FileItem> inputArray) {
        return new FileListAdapter2(activity, inputArray);
    }

    /**
     * Factory used by loadFiles for the grid view.
     */
    public FileListAdapter createGridAdapter(Activity activity, ArrayList<FileItem> inputArray) {
        return new FileListAdapter(activity, inputArray);
    }

    /**
     * Returns the entries of the longer list, in its order and without repeats, that the shorter
     * list also contains; on equal sizes the first argument's order is kept. The shorter list is
     * sorted in place. Example: [copy, move, delete] and [delete, copy] swap, the second is sorted
     * to [copy, delete], and walking [copy, move, delete] gives [copy, delete].
     */
    public List<String> intersectLists(List<String> list1, List<String> list2) {
        List<String> list = new ArrayList<>();

        if (list1.size() >= list2.size()) {
            List<String> temp = list1;
            list1 = list2;
            list2 = temp;
        }

        Collections.sort(list1);

        for (int i = 0; i < list2.size(); i++) {
            if (list1.contains(list2.get(i))) {
                if (!list.contains(list2.get(i)))
                    list.add(list2.get(i));
            }
        }

        return list;
    }

    /**
     * The last trail entry. The trail is only ever replaced by a one-entry root and only popped
     * above one entry, so this lookup has an entry to read.
     */
    public FileItem getCurrentFolder() {
        return breadcrumbPath.get(breadcrumbPath.size() - 1);
    }

    public class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so clearSelection can finish the mode later.
            actionMode = mode;
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            try {
                FileItem item = files.get(position);
                if (checked) {
                    selectionMode = true;
                    // The first check switches to selection mode and redraws the list.
                    fileListAdapter.notifyDataSetChanged();
                    selectedFiles.add(item);
                    selectedPositions.put(position, item);
                } else {
                    selectedFiles.remove(item);
                    selectedPositions.remove(position);
                    // Unchecking the last item ends the action mode.
                    if (selectedPositions.size() == 0) {
                        mode.finish();
                        actionMode = null;
                    }
                }

                // When exactly one item is selected it also becomes selectedItem, so single-item
                // actions such as download act on it.
                if (selectedPositions.size() == 1)
                    selectedItem = selectedFiles.get(0);

                Menu menu = mode.getMenu();
                // The menu is rebuilt after every change, since the allowed operations depend on
                // the whole selection. The title shows the count, for example 3 selected.
                prepareContextMenu(menu);
                mode.setTitle(selectedPositions.size() + " selected");
            } catch (Throwable e) {
                Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                reportCrash(errors.toString());
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            handleSelectionAction(item);
            // Returning false leaves the action mode open; the handlers above finish it themselves
            // where needed.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaving the mode drops the selection and redraws the list if an adapter exists.
            clearSelection();
            if (fileListAdapter != null)
                fileListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a tapped folder: the folder's account becomes accountName, the folder is loaded, then
     * appended to the trail and scrolled into view. A tap on a file only sets selectedItem.
     */
    public class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                selectedItem = files.get(position);
                // A folder already in the trail is not pushed again.
                if (selectedItem.type.equals("dir") && !breadcrumbPath.contains(selectedItem)) {
                    accountName = selectedItem.sortKey;

                    loadFiles(selectedItem);
                    breadcrumbPath.add(selectedItem);
                    breadcrumbAdapter.notifyDataSetChanged();
                    breadcrumbNav.smoothScrollToPosition(breadcrumbPath.size() - 1);
                }
            } catch (Throwable e) {
                Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                reportCrash(errors.toString());
            }
        }
    }

    public void hideKeyboard(View v) {
        // Hides the soft keyboard attached to the window of the given view.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Sets the standard notifications icon. Before onCreateOptionsMenu has run there is no menu
     * item, and nothing happens.
     */
    public void updateNotificationIcon() {
        int icon = DrawableResources.ic_notifications_24dp;
        if (notificationsMenuItem != null)
            notificationsMenuItem.setIcon(icon);
    }

    /**
     * Only an active network that is connected counts.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager lConnectivityManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo lActiveNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
        return lActiveNetworkInfo != null && lActiveNetworkInfo.isConnected();
    }

    /**
     * Acts only in selection mode. It removes the highlight from the child views of both list and
     * grid, empties both selection collections and finishes the action mode. Child views are read
     * by index up to the adapter count; rows that are not laid out come back null and are skipped.
     */
    public void clearSelection() {
        try {
            if (selectionMode) {
                ListView filesListView = findViewById(ViewIds.fileList);
                GridView filesGridView = findViewById(ViewIds.filemanagerIconsView);

                for (int i = 0; i < fileListAdapter.getCount(); i++) {
                    LinearLayout child = (LinearLayout) filesListView.getChildAt(i);
                    if (child != null && child.isActivated())
                        child.setActivated(false);

                    LinearLayout gridChild = (LinearLayout) filesGridView.getChildAt(i);
                    if (gridChild != null && gridChild.isActivated())
                        gridChild.setActivated(false);
                }

                selectedFiles.clear();
                selectedPositions.clear();
                // selectionMode is reset before the mode is finished, so the clearSelection call
                // made from onDestroyActionMode finds nothing to do.
                selectionMode = false;
                actionMode.finish();
                actionMode = null;
            }
        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Queues a public download that the media scanner may index and that shows a notification on
     * completion. The MIME type comes from the file name's extension; for example, report.pdf
     * gives application/pdf.
     */
    public final void downloadUrl(String url, String fileName) {
        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        // The file name becomes both the notification title and the name in the public Downloads
        // directory; only its last path segment is used as that name, so the file stays there.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(fileName).getName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));

        request.setMimeType(mimeType);

        // send the stored cookies, the session cookie among them, along with the download
        List<HttpCookie> cookies = ((CookieManager)CookieHandler.getDefault()).getCookieStore().getCookies();
        if (!cookies.isEmpty())
            request.addRequestHeader("Cookie", TextUtils.join("; ", cookies));
        mgr.enqueue(request);
    }

    public void showProgress() {
        if (progressHolder != null) {
            // Brought to the front so the overlay covers sibling views that come after it.
            progressHolder.bringToFront();
            progressHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressHolder != null)
            progressHolder.setVisibility(View.GONE);
    }

    /**
     * Swaps this activity's whole layout for the login layout and its pager, without starting
     * another activity. When the intent's display_login_message extra equals display_login, the
     * pager moves forward one page.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void showLoginPage() {
        try {
            setContentView(LayoutRes.activity_main);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            ViewPager pager = findViewById(ViewIds.horizontalViewPager);
            pager.setAdapter(loginPagerAdapter());

            String determineLoginPage = getIntent().getStringExtra(getString(StringResources.display_login_message));
            if (determineLoginPage != null && determineLoginPage.equals(getString(StringResources.display_login)))
                pager.setCurrentItem(pager.getCurrentItem() + 1);

        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Builds the language picker in a light alert dialog and keeps it in languageDialog so
     * setLanguage can dismiss it.
     */
    public final void showLanguageDialog() {
        try {
            LayoutInflater lInflater = getLayoutInflater();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AppStyles.CustomAlertDialogLight);
            alertDialogBuilder.setTitle(StringResources.select_language);
            View langView = lInflater.inflate(LayoutRes.modal_select_language, contentParent, false);
            // The radio button whose resource entry name equals the saved languageCode is checked;
            // with no saved code that is "en", the language the locale falls back to as well.
            RadioButton lang = langView.findViewById(getResources().getIdentifier(languageCode, "id", getPackageName()));
            lang.setChecked(true);
            alertDialogBuilder.setView(langView);

            languageDialog = alertDialogBuilder.create();
            languageDialog.show();
        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Back first ends a selection, then climbs one folder, and only at the root opens the
     * dashboard.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            clearSelection();
        } else if (breadcrumbPath.size() > 1) {
            // Navigate to the parent folder
            breadcrumbPath.remove(breadcrumbPath.size() - 1);
            FileItem previous = breadcrumbPath.get(breadcrumbPath.size() - 1);
            breadcrumbAdapter.notifyDataSetChanged();
            loadFiles(previous);
        } else {
            // at the top level, open the dashboard
            Intent intent = new Intent(activityContext, getDashboardClass());
            intent.putExtra("username", username);
            intent.putExtra("role", role);
            startActivity(intent);
        }
    }

    /**
     * Click handler for the language radio buttons, where each button's id entry name is its
     * language code. The dialog closes either way; a checked choice is saved under languageCode
     * and the activity is recreated.
     */
    public void setLanguage(View v) {
        try {
            boolean checked = ((RadioButton) v).isChecked();
            int id = v.getId();
            String languageCode = getResources().getResourceEntryName(id);
            languageDialog.dismiss();
            if (checked) {
                SharedPreferences.Editor lEditor = getSharedPreferences(getString(StringResources.lang_pref_name), Context.MODE_PRIVATE).edit();
                lEditor.putString("languageCode", languageCode).apply();
                recreate();
            }
        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Completes the action that asked for storage permission: code 1 a single download, code 2 an
     * archive download, code 3 the upload picker. A denial shows a toast and nothing else runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == 1) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This re-issues the download for the item chosen before the permission
                    // prompt. Request code 1 matches downloadFile, and like it sends the item's
                    // account and provider.
                    String downloadURL = getString(StringResources.filemanager_url) + "?action=download&fileId=" + Uri.encode(selectedItem.name) + "&parentId=" + Uri.encode(selectedItem.mimeType) + "&path=" + Uri.encode(selectedItem.path) + "&size=" + Uri.encode(selectedItem.owner) + "&accountName=" + Uri.encode(selectedItem.sortKey) + "&view=" + Uri.encode(selectedItem.parentId);
                    downloadUrl(downloadURL, selectedItem.displayName);
                    return;
                } else
                    Toast.makeText(this, StringResources.storage_permission, Toast.LENGTH_LONG).show();
            }

            else if (requestCode == 2) {
                // Request code 2 matches downloadSelectedAsZip. This rebuild of the URL sends the
                // account and provider lists with the sizes and a single view=provider.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StringBuilder sbItems = new StringBuilder(), sbFileIds = new StringBuilder(), sbFileSizes = new StringBuilder();

                    for (FileItem f: selectedFiles) {
                        sbItems.append("items=").append(Uri.encode(f.path)).append("&");
                        sbFileIds.append("fileIds=").append(Uri.encode(f.name)).append("&");
                        sbFileSizes.append("fileSizes=").append(Uri.encode(f.owner)).append("&accounts=").append(Uri.encode(f.sortKey)).append("&providers=").append(Uri.encode(f.parentId)).append("&");
                    }

                    sbItems.substring(0, sbItems.length() - 1);
                    sbFileIds.substring(0, sbFileIds.length() - 1);
                    sbFileSizes.substring(0, sbFileSizes.length() - 1);

                    // Same five-digit time name as in downloadSelectedAsZip.
                    String toFileName = String.valueOf(new Date().getTime());
                    toFileName = toFileName.substring(8, 13);
                    toFileName += "-filehub-" + "files.zip";

                    String url = getString(StringResources.filemanager_url) + "?action=downloadMultiple&" + sbItems + "&"
                            + sbFileIds + "&" + sbFileSizes + "&"
                            + "toFilename=" + toFileName + "&view=" + Uri.encode(provider);

                    downloadUrl(url, toFileName);
                    return;
                } else
                    Toast.makeText(this, StringResources.storage_permission, Toast.LENGTH_LONG).show();
            }

            else if (requestCode == 3) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The picker's result comes back to onActivityResult under request code 1.
                    startActivityForResult(Intent.createChooser(intent, "Choose file to upload"), 1);
                    return;
                } else
                    Toast.makeText(this, StringResources.storage_permission_upload, Toast.LENGTH_LONG).show();
            }

        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash("onRequestPermissionsResult\t" + errors.toString());
        }
    }

    /**
     * Collects the URIs of the picked files: several arrive in ClipData, a single one in getData.
     * Other request codes, cancelled picks and null data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Uri> uris = new ArrayList<>();

                if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null)
                    uris.add(data.getData());

                if (uploadEnabled)
                    new UploadDialog(this, uris).showDialog();
            }
        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }
    }

    /**
     * Keeps the menu for the list and icon toggles, fills the accounts dropdown in the toolbar,
     * and wires account switching and search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        getMenuInflater().inflate(MenuResources.filemanager_menu, menu);
        notificationsMenuItem = menu.findItem(ViewIds.notifications);

        MenuItem spinnerItem = menu.findItem(ViewIds.accountsDropdown);
        final AppCompatSpinner accountsDropdown = (AppCompatSpinner) spinnerItem.getActionView();
        loadAccountsDropdown(accountsDropdown);

        accountsDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes accounts because the dropdown names were built in the same
                // order.
                accountName = accounts.get(position).accountName;
                provider = accounts.get(position).provider;

                if (multiAccountProviders.contains(provider))
                    inSharedDriveMode = true;
                else
                    inSharedDriveMode = false;

                // Switching accounts starts over at that account's Home and closes the
                // notifications panel.
                resetBreadcrumbToHome();
                breadcrumbAdapter.notifyDataSetChanged();
                loadFiles(breadcrumbPath.get(0));
                if (inSharedDriveMode) {
                    findViewById(ViewIds.sourceDriveHeaderContainer).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.dateHeaderContainer).setVisibility(View.GONE);
                } else {
                    findViewById(ViewIds.sourceDriveHeaderContainer).setVisibility(View.GONE);
                    findViewById(ViewIds.dateHeaderContainer).setVisibility(View.VISIBLE);
                }

                findViewById(ViewIds.notificationsView).setVisibility(View.GONE);
                findViewById(ViewIds.filemanagerBody).setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        final SearchView searchBar = (SearchView) menu.findItem(ViewIds.searchBar).getActionView();
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFiles(query);
                // Returning false leaves the SearchView to its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    /**
     * Each branch, and the fall-through for unknown ids, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The notifications entry toggles between the panel and the file body, and fetches
            // again each time the panel opens.
            if (id == ViewIds.notifications) {
                View notificationsView = findViewById(ViewIds.notificationsView);
                View filemanagerBody = findViewById(ViewIds.filemanagerBody);
                if (notificationsView.getVisibility() == View.VISIBLE) {
                    notificationsView.setVisibility(View.GONE);
                    filemanagerBody.setVisibility(View.VISIBLE);
                } else {
                    filemanagerBody.setVisibility(View.GONE);
                    notificationsView.setVisibility(View.VISIBLE);
                    new NotificationsManager(this).fetchNotifications();
                }
                return true;
            }
            else if (id == ViewIds.iconView) {
                // The selection is cleared before the view switch. Afterwards only the menu entry
                // for the other view stays visible.
                clearSelection();

                findViewById(ViewIds.notificationsView).setVisibility(View.GONE);
                findViewById(ViewIds.filemanagerListView).setVisibility(View.GONE);
                findViewById(ViewIds.filemanagerBody).setVisibility(View.VISIBLE);
                findViewById(ViewIds.filemanagerIconsView).setVisibility(View.VISIBLE);

                optionsMenu.findItem(ViewIds.listView).setVisible(true);
                optionsMenu.findItem(ViewIds.iconView).setVisible(false);
                return true;
            }
            else if (id == ViewIds.listView) {
                clearSelection();

                findViewById(ViewIds.notificationsView).setVisibility(View.GONE);
                findViewById(ViewIds.filemanagerBody).setVisibility(View.VISIBLE);
                findViewById(ViewIds.filemanagerListView).setVisibility(View.VISIBLE);
                findViewById(ViewIds.filemanagerIconsView).setVisibility(View.GONE);

                optionsMenu.findItem(ViewIds.listView).setVisible(false);
                optionsMenu.findItem(ViewIds.iconView).setVisible(true);
                return true;
            }
            else if (id == ViewIds.changeLang) {
                showLanguageDialog();
                return true;
            }
            else if (id == android.R.id.home) {
                Intent intent = new Intent(activityContext, getDashboardClass());
                intent.putExtra("username", username);
                intent.putExtra("role", role);
                startActivity(intent);
                return true;
            } else if (id == ViewIds.createFolderMenuItem) {
                CreateFolderDialog cfd = new CreateFolderDialog(this);
                cfd.showCreateFolderDialog();
                return true;
            } else if (id == ViewIds.uploadFileMenuItem) {
                // Only asks for read permission here. The picker opens from the code 3 callback,
                // which is also delivered when the permission was already granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);

                return true;
            }
        } catch (Throwable e) {
            Toast.makeText(activityContext, getString(StringResources.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            reportCrash(errors.toString());
        }

        return true;
    }
}
