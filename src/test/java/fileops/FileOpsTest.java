/*
 * Drives the business file manager activity under Robolectric through each file job: create
 * folder, upload, rename, copy, move, delete and edit. Each job starts at a menu tap and goes
 * through its dialog to the folders Backend keeps for each account. Each test seeds an account
 * folder, opens the activity, reaches the dialog through a helper (options menu, rowMenu, select
 * plus action, or chooseForUpload), presses the positive button and then checks both the files
 * list and the disk. Work that goes to the server finishes later, so tests wait with idleUntil.
 * dialog() idles the main looper before reading the latest dialog, so the click that opens a
 * dialog must come before it.
 */
package fileops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Backend;
import testsupport.FileManagerTest;

/** File operations I: each job from the file manager's own menus through its dialog to the stand-in's drive folder. */
public class FileOpsTest extends FileManagerTest {

    /**
     * ONE is the account openOne creates; TWO is only added by tests that need a second drive as a
     * copy destination.
     */
    static final String ONE = "alice@outlook.com", TWO = "alice@dropbox.example";

    /**
     * Disk folder behind ONE's drive, set by openOne, so only tests that call openOne may read it.
     */
    Path root;

    /**
     * A name ending in "/" becomes a directory, any other a file holding "text of " plus its path,
     * e.g. "a.txt" holds "text of a.txt", which later byte comparisons rely on.
     */
    FileManagerActivityBusiness openOne(String... files) throws Exception {
        root = Backend.addAccount(USER, "onedrive", ONE);
        for (String f : files) {
            if (f.endsWith("/")) Files.createDirectories(root.resolve(f));
            else Files.write(root.resolve(f), ("text of " + f).getBytes());
        }
        return open(ONE, "onedrive");
    }

    @Test
    public void createFolderFromOptionsMenu() throws Exception {
        FileManagerActivityBusiness a = openOne("a.txt");
        shadowOf(a).clickMenuItem(R.id.createFolderMenuItem);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.newFolderName)).setText("Reports");
        positive(d);
        // The new folder reaches files only after the request returns and the listing reloads, so
        // the check waits instead of reading right after the click.
        idleUntil(() -> names(a).contains("Reports"));
        assertTrue(Files.isDirectory(root.resolve("Reports")));
        assertFalse(d.isShowing());
    }

    @Test
    public void createTeamFolderAtDropboxBusinessRootGrantsTheChosenGroups() throws Exception {
        Path team = Backend.addAccount(USER, "dropboxbusiness", "team@corp.example");
        Files.createDirectory(team.resolve("Shared"));
        // Two groups give the dialog's group list exactly two rows, which the wait below counts.
        Backend.account(USER, "team@corp.example").groups.put("g1", "Sales");
        Backend.account(USER, "team@corp.example").groups.put("g2", "Legal");
        FileManagerActivityBusiness a = open("team@corp.example", "dropboxbusiness");
        shadowOf(a).clickMenuItem(R.id.createFolderMenuItem);
        AlertDialog d = dialog();
        ListView groups = d.findViewById(R.id.dropboxGroupsListView);
        // The group list loads asynchronously; its adapter stays null until the answer arrives.
        idleUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((EditText) d.findViewById(R.id.newFolderName)).setText("Team");
        positive(d);
        // With no group checked the dialog stays open and shows no_groups_selected synchronously,
        // with no idling needed.
        assertEquals(a.getString(R.string.no_groups_selected), error(d));
        ((CheckBox) groups.getAdapter().getView(1, null, groups).findViewById(R.id.dropboxGroupCheckbox)).performClick();
        positive(d);
        idleUntil(() -> names(a).contains("Team") && !d.isShowing());
        assertTrue(Files.isDirectory(team.resolve("Team")));
        // Backend records granted groups per team folder, keyed by its path with a leading slash.
        assertEquals(Arrays.asList("g2"), Backend.account(USER, "team@corp.example").teamFolderGroups.get("/Team"));
        // opened again while the backend cannot be reached: the error shows and the progress goes
        backend.stop();
        shadowOf(a).clickMenuItem(R.id.createFolderMenuItem);
        AlertDialog again = dialog();
        // The error text only appears once the group request fails, so the wait is for non-empty
        // text, after which the progress holder must be hidden again.
        idleUntil(() -> !error(again).isEmpty());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.progressBarHolder).getVisibility());
    }

    @Test
    public void uploadChosenFilesIntoCurrentFolder() throws Exception {
        FileManagerActivityBusiness a = openOne("a.txt");
        // "a.txt" already exists in root, so its part of the upload is refused by the server while
        // the other two go through.
        AlertDialog d = chooseForUpload(a, "one.txt", "two.bin", "a.txt");
        ListView list = d.findViewById(R.id.uploadList);
        // The upload list shows the picked files in the order chosen, so row 1 is "two.bin".
        assertEquals("two.bin", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        positive(d);
        idleUntil(() -> names(a).containsAll(Arrays.asList("one.txt", "two.bin")));
        // a.txt is there already and overwrite is off: the server's refusal is shown, not "Upload done."
        assertEquals("An item named \"a.txt\" already exists there", ShadowToast.getTextOfLatestToast());
        // The dialog closes even though one file was refused; the toast carries the server's
        // message.
        assertFalse(d.isShowing());
        assertEquals("text of one.txt", new String(Files.readAllBytes(root.resolve("one.txt"))));
        assertEquals("text of two.bin", new String(Files.readAllBytes(root.resolve("two.bin"))));
    }

    @Test
    public void uploadSendsTheRestWhenOneFileCannotBeOpened() throws Exception {
        FileManagerActivityBusiness a = openOne("a.txt");
        AlertDialog d = chooseForUpload(a, "gone.txt", "one.txt", "two.txt");
        // no stream for gone.txt: the resolver asks the provider, which has no files to open
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://fileops.picked/gone.txt"), () -> null);
        // Threads alive before the upload; the last wait looks only for new threads named with the
        // default executor prefix "pool-", so unrelated threads don't matter.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        positive(d);
        idleUntil(() -> !d.isShowing());
        assertEquals("text of one.txt", new String(Files.readAllBytes(root.resolve("one.txt"))));
        assertEquals("text of two.txt", new String(Files.readAllBytes(root.resolve("two.txt"))));
        // the upload's pool threads end with it
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }

    @Test
    public void uploadAtS3RootIsRefusedBeforeAnyRequest() throws Exception {
        Path s3 = Backend.addAccount(USER, "s3drive", "AKIAEXAMPLE");
        // A top-level entry gives the s3drive account a listing; the activity stays at its root,
        // where uploading is refused.
        Files.createDirectory(s3.resolve("bucket"));
        FileManagerActivityBusiness a = open("AKIAEXAMPLE", "s3drive");
        AlertDialog d = chooseForUpload(a, "one.txt");
        positive(d);
        // Read straight after the click with no idling: the refusal is local, and the dialog stays
        // open.
        assertEquals(a.getString(R.string.upload_s3drive_root_error_message), error(d));
        assertTrue(d.isShowing());
    }

    @Test
    public void renameFromRowMenu() throws Exception {
        FileManagerActivityBusiness a = openOne("a.txt");
        rowMenu(a, "a.txt", R.id.rename);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.newName)).setText("b.txt");
        positive(d);
        idleUntil(() -> names(a).contains("b.txt"));
        // After the rename, the old name must be gone from disk, not merely from the list.
        assertTrue(Files.exists(root.resolve("b.txt")));
        assertFalse(Files.exists(root.resolve("a.txt")));
    }

    @Test
    public void copyUnderANewNameIntoCurrentFolder() throws Exception {
        FileManagerActivityBusiness a = openOne("a.txt");
        rowMenu(a, "a.txt", R.id.copy);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.newName)).setText("a copy.txt");
        positive(d);
        idleUntil(() -> names(a).containsAll(Arrays.asList("a.txt", "a copy.txt")));
        // The copy holds the source's bytes, proving content was copied rather than an empty file
        // being created.
        assertEquals("text of a.txt", new String(Files.readAllBytes(root.resolve("a copy.txt"))));
    }

    @Test
    public void moveSelectionIntoFolderOpenedInPicker() throws Exception {
        // "Archive/" becomes the only directory, so the picker's first row can open it.
        FileManagerActivityBusiness a = openOne("Archive/", "a.txt", "b.txt");
        select(a, "a.txt", "b.txt");
        action(a, R.id.move);
        AlertDialog d = dialog();
        AlertDialog picker = picker(a, d);
        ListView folders = picker.findViewById(R.id.modalFileList);
        // Archive is empty, so a listing with no rows is the sign that the picker has opened it.
        shadowOf(folders).performItemClick(0);
        idleUntil(() -> folders.getAdapter().getCount() == 0);
        picker.findViewById(R.id.selectThisFolder).performClick();
        // Choosing the folder writes its path, with a leading slash, into the transfer dialog
        // before anything is sent.
        assertEquals("/Archive", ((TextView) d.findViewById(R.id.selectedPath)).getText().toString());
        positive(d);
        idleUntil(() -> !names(a).contains("a.txt") && !d.isShowing());
        // Both moved files leave the current listing, and the finished action also ends selection
        // mode.
        assertEquals(Arrays.asList("Archive"), names(a));
        assertTrue(Files.exists(root.resolve("Archive/a.txt")) && Files.exists(root.resolve("Archive/b.txt")));
        assertFalse(a.selectionMode);
    }

    @Test
    public void pickerSwitchesAccountForACopyAcrossDrives() throws Exception {
        Path other = Backend.addAccount(USER, "dropbox", TWO);
        Files.createDirectory(other.resolve("Inbox"));
        FileManagerActivityBusiness a = openOne("a.txt");
        // Three entries: the two accounts plus the combined view of all drives, which the next
        // test selects as the last entry.
        idleUntil(() -> a.accounts.size() == 3);
        rowMenu(a, "a.txt", R.id.copy);
        AlertDialog d = dialog();
        AlertDialog picker = picker(a, d);
        Spinner accounts = picker.findViewById(R.id.destinationAccountSpinner);
        // The spinner is set by the account name's position in its adapter, so the test does not
        // depend on the order of accounts.
        accounts.setSelection(((android.widget.ArrayAdapter<String>) accounts.getAdapter()).getPosition(TWO));
        ListView folders = picker.findViewById(R.id.modalFileList);
        // Switching account reloads the listing (TWO holds only Inbox) and updates selectedAccount
        // in the transfer dialog; both must have happened.
        idleUntil(() -> folders.getAdapter().getCount() == 1 && ((TextView) d.findViewById(R.id.selectedAccount)).getText().toString().equals(TWO));
        shadowOf(folders).performItemClick(0);
        idleUntil(() -> folders.getAdapter().getCount() == 0);
        picker.findViewById(R.id.selectThisFolder).performClick();
        positive(d);
        idleUntil(() -> !d.isShowing());
        assertEquals("text of a.txt", new String(Files.readAllBytes(other.resolve("Inbox/a.txt"))));
        // Copy leaves the source in place.
        assertTrue(Files.exists(root.resolve("a.txt")));
    }

    @Test
    public void closingThePickerKeepsTheDestinationItShows() throws Exception {
        Backend.addAccount(USER, "dropbox", TWO);
        FileManagerActivityBusiness a = openOne("a.txt");
        idleUntil(() -> a.accounts.size() == 3);
        rowMenu(a, "a.txt", R.id.copy);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.newName)).setText("a2.txt");
        AlertDialog picker = picker(a, d);
        Spinner accounts = picker.findViewById(R.id.destinationAccountSpinner);
        accounts.setSelection(((android.widget.ArrayAdapter<String>) accounts.getAdapter()).getPosition(TWO));
        idleUntil(() -> ((TextView) d.findViewById(R.id.selectedAccount)).getText().toString().equals(TWO));
        // Cancelling the picker puts the transfer dialog back on ONE, dropping the spinner choice,
        // so the copy below lands beside the source.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ONE, ((TextView) d.findViewById(R.id.selectedAccount)).getText().toString());
        positive(d);
        idleUntil(() -> names(a).contains("a2.txt"));
        assertTrue(Files.exists(root.resolve("a2.txt")));
        // the same in the combined view of all drives
        ((Spinner) a.optionsMenu.findItem(R.id.accountsDropdown).getActionView()).setSelection(a.accounts.size() - 1);
        idleUntil(() -> a.inSharedDriveMode && a.progressHolder.getVisibility() == View.GONE);
        rowMenu(a, "a.txt", R.id.copy);
        AlertDialog d2 = dialog();
        ((EditText) d2.findViewById(R.id.newName)).setText("a3.txt");
        AlertDialog picker2 = picker(a, d2);
        Spinner accounts2 = picker2.findViewById(R.id.destinationAccountSpinner);
        accounts2.setSelection(((android.widget.ArrayAdapter<String>) accounts2.getAdapter()).getPosition(TWO));
        idleUntil(() -> ((TextView) d2.findViewById(R.id.selectedAccount)).getText().toString().equals(TWO));
        picker2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ONE, ((TextView) d2.findViewById(R.id.selectedAccount)).getText().toString());
        positive(d2);
        // In the combined view, cancelling still sends the copy to ONE's folder.
        idleUntil(() -> Files.exists(root.resolve("a3.txt")));
    }

    @Test
    public void deleteSelectedFileAndFolder() throws Exception {
        FileManagerActivityBusiness a = openOne("Docs/", "a.txt", "b.txt");
        // A file inside Docs checks that a non-empty folder is deleted along with its contents.
        Files.write(root.resolve("Docs/inner.txt"), "x".getBytes());
        select(a, "Docs", "a.txt");
        action(a, R.id.delete);
        positive(dialog());
        // Only b.txt remains in the list, in list order.
        idleUntil(() -> names(a).equals(Arrays.asList("b.txt")));
        assertFalse(Files.exists(root.resolve("Docs")) || Files.exists(root.resolve("a.txt")));
    }

    @Test
    public void editTextFileLoadsAndSavesItsContent() throws Exception {
        FileManagerActivityBusiness a = openOne("notes.txt");
        rowMenu(a, "notes.txt", R.id.edit);
        AlertDialog d = dialog();
        EditText content = d.findViewById(R.id.content);
        // The editor fills its content asynchronously from the file's bytes.
        idleUntil(() -> content.getText().toString().equals("text of notes.txt"));
        content.setText("new text");
        positive(d);
        idleUntil(() -> !d.isShowing());
        assertEquals("new text", new String(Files.readAllBytes(root.resolve("notes.txt"))));
    }

    @Test
    public void refusalsBeforeAnyRequestAndFromTheServerShowInTheDialog() throws Exception {
        FileManagerActivityBusiness a = openOne("a.txt", "b.txt");
        String invalid = a.getString(R.string.error_invalid_filename);
        shadowOf(a).clickMenuItem(R.id.createFolderMenuItem);
        AlertDialog d = dialog();
        // An empty name is refused locally, before any request.
        positive(d);
        assertEquals(invalid, error(d));
        ((EditText) d.findViewById(R.id.newFolderName)).setText("a.txt");
        positive(d);
        assertEquals(invalid, error(d));
        // "Late" is created on disk only, so the local check, which sees only the loaded listing,
        // lets it through and the server refuses it instead.
        Files.createDirectory(root.resolve("Late"));
        ((EditText) d.findViewById(R.id.newFolderName)).setText("Late");
        positive(d);
        idleUntil(() -> error(d).equals("An item named \"Late\" already exists there"));
        d.dismiss();

        rowMenu(a, "a.txt", R.id.rename);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.newName)).setText("b.txt");
        positive(rename);
        assertEquals(invalid, error(rename));
        rename.dismiss();

        rowMenu(a, "a.txt", R.id.copy);
        AlertDialog copy = dialog();
        ((EditText) copy.findViewById(R.id.newName)).setText("b.txt");
        positive(copy);
        assertEquals(invalid, error(copy));
        copy.dismiss();

        rowMenu(a, "a.txt", R.id.move);
        AlertDialog move = dialog();
        positive(move);
        // Move without choosing a new destination targets the item's own path and is refused
        // locally, leaving both files untouched.
        assertEquals(a.getString(R.string.error_cannot_move_same_path), error(move));
        assertTrue(Files.exists(root.resolve("a.txt")) && Files.exists(root.resolve("b.txt")));
        move.dismiss();

        // refused by the server, then pressed again
        Files.write(root.resolve("Late.txt"), "late".getBytes());
        rowMenu(a, "a.txt", R.id.rename);
        AlertDialog rename2 = dialog();
        ((EditText) rename2.findViewById(R.id.newName)).setText("Late.txt");
        // After the server's refusal the same dialog accepts a new name on the next press.
        positive(rename2);
        idleUntil(() -> error(rename2).equals("An item named \"Late.txt\" already exists there"));
        ((EditText) rename2.findViewById(R.id.newName)).setText("c.txt");
        positive(rename2);
        idleUntil(() -> !rename2.isShowing());
        assertTrue(Files.exists(root.resolve("c.txt")));

        rowMenu(a, "b.txt", R.id.delete);
        AlertDialog remove = dialog();
        // b.txt vanishes after the dialog opened, so the server reports it missing, naming the
        // path and the account.
        Files.delete(root.resolve("b.txt"));
        positive(remove);
        idleUntil(() -> error(remove).equals("\"/b.txt\" was not found in " + ONE));
        // Putting the file back lets the second press of the same dialog succeed.
        Files.write(root.resolve("b.txt"), "back".getBytes());
        positive(remove);
        idleUntil(() -> !remove.isShowing());
        assertFalse(Files.exists(root.resolve("b.txt")));
    }

    @Test
    public void expiredSessionLeadsToLoginInsteadOfAnError() throws Exception {
        FileManagerActivityBusiness a = openOne("a.txt");
        Backend.expireSessions();
        rowMenu(a, "a.txt", R.id.delete);
        AlertDialog d = dialog();
        positive(d);
        // Instead of an error, the dialog closes and the login screen, found by
        // horizontalViewPager, is shown; the file stays on disk.
        idleUntil(() -> !d.isShowing());
        assertNotNull(a.findViewById(R.id.horizontalViewPager));
        assertTrue(Files.exists(root.resolve("a.txt")));
    }

    // ---- helpers ----

    /** Describes the files the content chooser hands back, as a document provider does; their bytes are registered with the resolver. */
    public static class Picked extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself, so the test hands the folder
         * over through this field.
         */
        static Path dir;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File f = dir.resolve(uri.getLastPathSegment()).toFile();
            // Gives name and size, whatever projection is asked, as a single row per query.
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {f.getName(), f.length()});
            return c;
        }

        /**
         * Only query is used by the upload path; the other operations answer with null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Upload menu, storage permission granted, and the content chooser's answer with the given files. */
    AlertDialog chooseForUpload(FileManagerActivityBusiness a, String... files) throws Exception {
        Picked.dir = data.newFolder("picked").toPath();
        // The authority matches the URIs built below, so resolver queries for them reach Picked.
        Robolectric.setupContentProvider(Picked.class, "fileops.picked");
        ClipData picked = null;
        for (String name : files) {
            Files.write(Picked.dir.resolve(name), ("text of " + name).getBytes());
            Uri uri = Uri.parse("content://fileops.picked/" + name);
            // The supplier opens a new stream on each call, so the file can be read more than
            // once.
            shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return Files.newInputStream(Picked.dir.resolve(name));
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
            // The first URI starts the ClipData and later ones are added as items, so all picked
            // files arrive in order in one result.
            if (picked == null) picked = ClipData.newRawUri("", uri);
            else picked.addItem(new ClipData.Item(uri));
        }
        shadowOf(a).clickMenuItem(R.id.uploadFileMenuItem);
        // The upload item first asks for storage permission with request code 3; the test answers
        // by calling the activity's result callback itself.
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(3, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Granting starts a chooser for a result, which is then answered with the prepared
        // ClipData.
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        return dialog();
    }

    static AlertDialog dialog() {
        // Idling first lets a pending show() run; otherwise the previous dialog would be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void positive(AlertDialog d) {
        // Clicks without idling, so checks right after it see only what the click did
        // synchronously.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String error(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.errorMessage)).getText().toString();
    }

    static List<String> names(FileManagerActivityBusiness a) {
        List<String> out = new ArrayList<>();
        // Display names in list order, used by the row helpers to map a name to its list position.
        a.files.forEach(f -> out.add(f.displayName));
        return out;
    }

    /** Opens the destination picker of a transfer dialog and waits for its first listing. */
    static AlertDialog picker(FileManagerActivityBusiness a, AlertDialog transfer) {
        // The picker opens as a new dialog over the transfer dialog, which stays open to receive
        // the chosen destination.
        transfer.findViewById(R.id.changeDestinationButton).performClick();
        AlertDialog picker = dialog();
        ListView folders = picker.findViewById(R.id.modalFileList);
        // A non-null adapter marks the first folder listing as arrived.
        idleUntil(() -> folders.getAdapter() != null);
        return picker;
    }

    /** Long-press selection: checks the rows, which starts the action mode. */
    static void select(FileManagerActivityBusiness a, String... rows) {
        ListView list = a.findViewById(R.id.fileList);
        // A name missing from the list gives index -1.
        for (String row : rows) list.setItemChecked(names(a).indexOf(row), true);
    }

    static void action(FileManagerActivityBusiness a, int itemId) {
        // select must run first, since checking rows is what creates actionMode.
        a.actionMode.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Taps a row's menu arrow and the given entry of the popup menu it opens. */
    static void rowMenu(FileManagerActivityBusiness a, String row, int itemId) {
        ListView list = a.findViewById(R.id.fileList);
        // The adapter builds a fresh row view, and the click on its arrow still reaches the
        // activity's row menu handler.
        list.getAdapter().getView(names(a).indexOf(row), null, list).findViewById(R.id.showMenuArrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu is the newest window added, so it is the last view the window manager
        // holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Popup entries are MenuItems, so they are matched by item id rather than by title.
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                menu.performItemClick(items.getView(i, null, menu), i, i);
                return;
            }
        }
        throw new AssertionError("no such menu entry");
    }

    static ListView findList(View v) {
        // Depth-first search returning the first ListView found, or null when the view tree has
        // none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
