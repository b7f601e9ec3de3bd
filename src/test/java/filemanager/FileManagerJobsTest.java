/*
 * Robolectric tests run the business file manager's jobs through its own list clicks, options
 * menu, action-mode items and dialogs. These jobs are browsing, switching accounts, sorting, grid
 * view, search, notifications, language, downloads and details. Most tests call openDrive(), which
 * writes folders and files under the on-disk folder Backend returns for a new account. It then
 * opens the activity through the inherited open() and waits for the initial listings to settle;
 * root, a and list hold that state for the test. Listings are compared as comma-joined display
 * names read straight from the adapters. Downloads are checked by reading the request queued on
 * the shadow DownloadManager and fetching its URL with only that request's own headers.
 */
package filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import testsupport.FileManagerTest;

/** The file manager's jobs (issue 7) through its own views, menus and action-mode items. */
public class FileManagerJobsTest extends FileManagerTest {

    /**
     * Folder of the opened gdrive account. Files written here appear in the drive's listings.
     */
    private Path root;
    private FileManagerActivityBusiness a;
    private ListView list;

    /** Opens a drive with two levels of folders and a few files (dates: Docs 2017, top R&D.pdf 2019, b.csv 2020). */
    private void openDrive() throws Exception {
        root = Backend.addAccount(USER, "gdrive", "work@example.com");
        Files.createDirectories(root.resolve("Docs/2020"));
        Files.writeString(root.resolve("Docs/2020/old.txt"), "old notes");
        // 2048 zero bytes, shown as "2.0 kB" (2048 / 1024 = 2.0) in the details test.
        Files.write(root.resolve("Docs/a.txt"), new byte[2048]);
        Files.write(root.resolve("top R&D.pdf"), "%PDF-1.4 top".getBytes());
        Files.writeString(root.resolve("b.csv"), "x,y");
        // The timestamps are set after all writes, because adding Docs' children would otherwise
        // change Docs' own time. The three values increase, so sorting by date gives Docs, then
        // the pdf, then b.csv.
        Files.setLastModifiedTime(root.resolve("Docs"), FileTime.fromMillis(1_500_000_000_000L));
        Files.setLastModifiedTime(root.resolve("top R&D.pdf"), FileTime.fromMillis(1_560_000_000_000L));
        Files.setLastModifiedTime(root.resolve("b.csv"), FileTime.fromMillis(1_600_000_000_000L));
        a = open("work@example.com", "gdrive");
        list = a.findViewById(R.id.fileList);
        // the accounts dropdown loads, and its first selection lists Home again: let that settle
        AdapterView<?> drives = (AdapterView<?>) a.optionsMenu.findItem(R.id.accountsDropdown).getActionView();
        idleUntil(() -> drives.getAdapter() != null);
        // The wait needs at least 500 ms and no progress overlay at that moment. A bare overlay
        // check could pass in the gap before the dropdown's own Home listing starts.
        long quiet = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > quiet && a.progressHolder.getVisibility() == View.GONE);
    }

    /** The rows an adapter view shows, in order. */
    private static String rows(AdapterView<?> view) {
        // FileItem rows contribute their display name. Any other item, such as a dropdown entry,
        // is printed with String.valueOf; the parts are joined with bare commas.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            out.add(item instanceof app.dashboard.adapter.FileItem ? ((app.dashboard.adapter.FileItem) item).displayName : String.valueOf(item));
        }
        return String.join(",", out);
    }

    /** Long-presses the rows (as the list does: checks them in the action mode) and taps an action-mode item. */
    private void actionItem(int id, int... positions) {
        // Checking a row starts the list's action mode, as a long press would. With no positions
        // it reuses the current selection, so an action mode must already be open.
        for (int p : positions) list.setItemChecked(p, true);
        Menu menu = a.actionMode.getMenu();
        // The item must be offered for this selection. performIdentifierAction then runs the same
        // handler a tap would.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Request queued with that id on the shadow DownloadManager. Ids count from 0 in the order the
     * downloads were enqueued.
     */
    private DownloadManager.Request download(long id) {
        return shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    /** Fetches a download as DownloadManager would: its URL with only its own headers. */
    private static byte[] fetch(DownloadManager.Request request) throws Exception {
        // The default CookieHandler is cleared for the request, so HttpURLConnection adds nothing
        // from the test's cookie store and only the request's own headers are sent. The finally
        // block restores the handler even if the fetch fails.
        CookieHandler cookies = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
            for (Pair<String, String> h : shadowOf(request).getRequestHeaders()) c.setRequestProperty(h.first, h.second);
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            CookieHandler.setDefault(cookies);
        }
    }

    private SearchView searchBar() {
        return (SearchView) a.optionsMenu.findItem(R.id.searchBar).getActionView();
    }

    @Test
    public void browseOpensFoldersAndBreadcrumbAndBackGoUp() throws Exception {
        openDrive();
        assertEquals("Docs,b.csv,top R&D.pdf", rows(list));
        shadowOf(list).performItemClick(0);
        idleUntil(() -> rows(list).equals("2020,a.txt"));
        shadowOf(list).performItemClick(0);
        idleUntil(() -> rows(list).equals("old.txt"));

        RecyclerView crumbs = a.findViewById(R.id.breadcrumbNav);
        assertEquals("Home", ((TextView) crumbs.getChildAt(0).findViewById(R.id.breadcrumbText)).getText().toString());
        crumbs.getChildAt(1).findViewById(R.id.breadcrumbText).performClick();
        idleUntil(() -> rows(list).equals("2020,a.txt"));
        assertEquals(2, crumbs.getAdapter().getItemCount());

        a.onBackPressed();
        idleUntil(() -> rows(list).equals("Docs,b.csv,top R&D.pdf"));
        a.onBackPressed();
        Intent dashboard = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivityBusiness.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(USER, dashboard.getStringExtra("username"));
    }

    @Test
    public void accountsDropdownSwitchesAccountAndCombinedViewsSortBySourceDrive() throws Exception {
        Files.writeString(Backend.addAccount(USER, "dropbox", "zed@example.com").resolve("zed.txt"), "z");
        Files.writeString(Backend.addAccount(USER, "dropboxbusiness", "team@example.com").resolve("team.txt"), "t");
        openDrive();
        AppCompatSpinner drives = (AppCompatSpinner) a.optionsMenu.findItem(R.id.accountsDropdown).getActionView();
        assertEquals("zed@example.com,team@example.com,work@example.com,allDropbox,allDrives", rows(drives));
        assertEquals(2, drives.getSelectedItemPosition());

        drives.setSelection(0);
        idleUntil(() -> rows(list).equals("zed.txt"));
        drives.setSelection(3);
        idleUntil(() -> rows(list).equals("zed.txt,team.txt"));
        drives.setSelection(4);
        idleUntil(() -> rows(list).equals("zed.txt,team.txt,Docs,b.csv,top R&D.pdf"));
        // Only combined views show the source-drive column header.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sourceDriveHeaderContainer).getVisibility());
        a.findViewById(R.id.sourceDrive).performClick();
        // Sorting by source drive orders rows by their account's name. That puts the
        // dropboxbusiness account's file first and the dropbox account's file last, with the
        // gdrive rows between them.
        assertEquals("team.txt,Docs,b.csv,top R&D.pdf,zed.txt", rows(list));
    }

    @Test
    public void sortByNameAndDateListGridAndSelectAll() throws Exception {
        openDrive();
        a.findViewById(R.id.fileName).performClick();
        assertEquals("b.csv,Docs,top R&D.pdf", rows(list));
        a.findViewById(R.id.fileName).performClick();
        assertEquals("top R&D.pdf,Docs,b.csv", rows(list));
        a.findViewById(R.id.fileDate).performClick();
        assertEquals("Docs,top R&D.pdf,b.csv", rows(list));

        shadowOf(a).clickMenuItem(R.id.iconView);
        GridView grid = a.findViewById(R.id.filemanagerIconsView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.filemanagerListView).getVisibility());
        assertEquals("Docs,top R&D.pdf,b.csv", rows(grid));

        // Checking one grid item opens the action mode. Select all then checks all three, and
        // deselect all empties the selection and closes the action mode, leaving actionMode null.
        grid.setItemChecked(0, true);
        a.actionMode.getMenu().performIdentifierAction(R.id.selectAll, 0);
        assertEquals(3, grid.getCheckedItemCount());
        assertEquals(3, a.selectedFiles.size());
        a.actionMode.getMenu().performIdentifierAction(R.id.deselectAll, 0);
        assertEquals(0, a.selectedFiles.size());
        assertEquals(null, a.actionMode);

        shadowOf(a).clickMenuItem(R.id.listView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.filemanagerListView).getVisibility());
    }

    @Test
    public void searchBarListsHitsUnderSearchCrumbOrSaysNoResults() throws Exception {
        openDrive();
        searchBar().setQuery("TXT", true);
        idleUntil(() -> "searchRoot".equals(a.breadcrumbPath.get(0).type) && a.files.size() == 2);
        // TreeSets compare the hits as sorted sets, because the order in which hits come back is
        // not fixed.
        assertEquals("[a.txt, old.txt]", new TreeSet<>(List.of(rows(list).split(","))).toString());
        assertEquals("[/Docs/2020/old.txt, /Docs/a.txt]", new TreeSet<>(List.of(a.files.get(0).path, a.files.get(1).path)).toString());
        assertEquals(1, a.breadcrumbPath.size());
        assertEquals("Search Results", a.breadcrumbPath.get(0).displayName);

        searchBar().setQuery("nothing-like-this", true);
        idleUntil(() -> a.files.isEmpty());
        // A query with no hits empties the file list and shows the no-results message instead.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noSearchResultsMessage).getVisibility());
    }

    @Test
    public void notificationsListTheServersAndClearAllEmptiesThem() throws Exception {
        openDrive();
        Backend.user(USER).notifications.add(new JSONObject().put("title", "Copy").put("message", "Copy finished: /b.csv").put("date", "2024-05-01 10:00:00"));
        shadowOf(a).clickMenuItem(R.id.notifications);
        ListView notes = a.findViewById(R.id.notificationListView);
        idleUntil(() -> notes.getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.notificationsView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.filemanagerBody).getVisibility());
        // The row is built straight from the adapter, so its title can be read without waiting for
        // layout.
        View row = notes.getAdapter().getView(0, null, notes);
        assertEquals("Copy", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        a.findViewById(R.id.clearAllNotifications).performClick();
        idleUntil(() -> notes.getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.noNotifications).getVisibility());
        assertTrue(Backend.user(USER).notifications.isEmpty());
    }

    @Test
    public void changeLanguageSavesTheCodeAndRecreatesInIt() throws Exception {
        // the login saves "en" as the language before the user gets here
        android.content.SharedPreferences lang = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.lang_pref_name), Context.MODE_PRIVATE);
        // The language code is written before the activity opens, so the dialog starts with "en"
        // checked.
        lang.edit().putString("languageCode", "en").commit();
        openDrive();
        try {
            shadowOf(a).clickMenuItem(R.id.changeLang);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((RadioButton) dialog.findViewById(R.id.en)).isChecked());
            dialog.findViewById(R.id.de).performClick();
            // The chosen code is saved as soon as its radio button is clicked, before the activity
            // is recreated.
            assertEquals("de", lang.getString("languageCode", null));
            shadowOf(Looper.getMainLooper()).idle();
            // Idling the looper lets the recreate run, which destroys this instance and sets the
            // JVM default locale to German.
            assertTrue(a.isDestroyed());
            assertEquals("de", Locale.getDefault().getLanguage());
        } finally {
            // The default locale is JVM-wide, so it is reset even when an assertion fails.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void withNoDateFormatOrLanguageStoredTheListingShowsDatesAndTheLanguageDialogOpens() throws Exception {
        Backend.user(USER).preferences.remove("date_format");
        openDrive();
        assertTrue(a.files.get(1).modified, a.files.get(1).modified.matches("09-1[34]-2020 \\d\\d:\\d\\d:\\d\\d"));
        shadowOf(a).clickMenuItem(R.id.changeLang);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.en)).isChecked());
    }

    @Test
    public void downloadSendsTheSessionCookieWhereverItIsStoredAndNoCookieWhenNoneIs() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CookieStore cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
        cookies.add(URI.create("http://localhost:8765/"), new HttpCookie("theme", "light"));
        openDrive();
        actionItem(R.id.download, 2);
        assertArrayEquals(Files.readAllBytes(root.resolve("top R&D.pdf")), fetch(download(0)));
        cookies.removeAll();
        actionItem(R.id.download);
        assertTrue(shadowOf(download(1)).getRequestHeaders().isEmpty());
    }

    @Test
    public void downloadInTheCombinedViewIsSentOnceGrantedFromTheRowsDrive() throws Exception {
        Files.writeString(Backend.addAccount(USER, "gdrive", "me@example.com").resolve("g.txt"), "in drive");
        Files.writeString(Backend.addAccount(USER, "dropbox", "me@example.com").resolve("d.txt"), "in dropbox");
        a = open("", "allDrives");
        list = a.findViewById(R.id.fileList);
        actionItem(R.id.download, List.of(rows(list).split(",")).indexOf("d.txt"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("in dropbox", new String(fetch(download(0))));
    }

    @Test
    public void downloadRequestsTheFileWithTheSessionCookie() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openDrive();
        actionItem(R.id.download, 2);
        DownloadManager.Request request = download(0);
        assertEquals("top R&D.pdf", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getRequestHeaders().get(0).second.startsWith("SID="));
        assertArrayEquals(Files.readAllBytes(root.resolve("top R&D.pdf")), fetch(request));
    }

    @Test
    public void downloadAsZipRequestsOneZipOfTheSelection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openDrive();
        actionItem(R.id.downloadAsZip, 1, 2);
        DownloadManager.Request request = download(0);
        assertTrue(shadowOf(request).getTitle().toString().endsWith("-filehub-files.zip"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch(request)))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) entries.add(e.getName());
        }
        assertEquals("[b.csv, top R&D.pdf]", new TreeSet<>(entries).toString());
    }

    @Test
    public void detailsShowTheSelectedFile() throws Exception {
        openDrive();
        shadowOf(list).performItemClick(0);
        idleUntil(() -> rows(list).equals("2020,a.txt"));
        actionItem(R.id.details, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("a.txt", text(d, R.id.fileName));
        assertEquals("/Docs/a.txt", text(d, R.id.filePath));
        assertEquals("2.0 kB", text(d, R.id.fileSize));
        assertEquals(a.files.get(1).modified, text(d, R.id.fileDate));
        assertEquals("work@example.com", text(d, R.id.fileAccount));
        assertEquals("gdrive", text(d, R.id.fileProvider));
    }

    @Test
    public void openingAFolderGoneFromTheDriveShowsTheServerErrorAndStaysInTheParent() throws Exception {
        openDrive();
        Files.delete(root.resolve("Docs/2020/old.txt"));
        Files.delete(root.resolve("Docs/2020"));
        Files.delete(root.resolve("Docs/a.txt"));
        Files.delete(root.resolve("Docs"));
        shadowOf(list).performItemClick(0);
        idleUntil(() -> rows(list).equals("b.csv,top R&D.pdf"));
        assertEquals("\"/Docs\" was not found in work@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.breadcrumbPath.size());
    }

    @Test
    public void downloadsAskForStorageFirstAndAreSentOnceGranted() throws Exception {
        openDrive();
        actionItem(R.id.download, 2);
        actionItem(R.id.downloadAsZip, 1);
        assertEquals(0, shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        a.onRequestPermissionsResult(1, storage, granted);
        a.onRequestPermissionsResult(2, storage, granted);
        assertArrayEquals(Files.readAllBytes(root.resolve("top R&D.pdf")), fetch(download(0)));
        assertTrue(fetch(download(1)).length > 0);
    }

    @Test
    public void searchWithAnExpiredSessionSaysSo() throws Exception {
        openDrive();
        Backend.expireSessions();
        searchBar().setQuery("txt", true);
        idleUntil(() -> a.findViewById(R.id.sessionExpiredMessage).getVisibility() == View.VISIBLE);
        assertTrue(a.files.isEmpty());
    }
}
