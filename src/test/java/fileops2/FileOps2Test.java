/*
 * Tests the encrypt, decrypt, compress, extract and permissions actions, chosen from the
 * long-press action mode on a gdrive account that Backend keeps on disk. open is overridden to
 * wait for the extra reload that follows selecting the account. choose checks rows and opens the
 * action's dialog. submit clears the error, presses OK and waits until the dialog closes or shows
 * a new error, so assertions after it see a settled dialog. requests counts queued Volley
 * requests, which lets tests prove that a refusal happened before anything was sent.
 */
package fileops2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import testsupport.FileManagerTest;

/** File operations II of the business file manager, chosen from the long-press action mode. */
public class FileOps2Test extends FileManagerTest {

    /** Opens the account and waits until the reload that selecting it in the accounts dropdown starts is done. */
    @Override
    protected FileManagerActivityBusiness open(String accountName, String provider) throws Exception {
        FileManagerActivityBusiness a = super.open(accountName, provider);
        Spinner accounts = (Spinner) a.optionsMenu.findItem(R.id.accountsDropdown).getActionView();
        idleUntil(() -> accounts.getAdapter() != null);
        // Advancing the clock a second lets any delayed work from the dropdown's selection start,
        // so the next wait sees the reload's progress end rather than the state before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> a.progressHolder.getVisibility() == View.GONE);
        return a;
    }

    /** Long-presses the named rows and chooses the action from the action mode's menu. */
    static AlertDialog choose(FileManagerActivityBusiness a, int action, String... names) {
        ListView list = a.findViewById(R.id.fileList);
        for (String name : names)
            for (int i = 0; i < a.files.size(); i++)
                if (a.files.get(i).displayName.equals(name) && !list.isItemChecked(i)) list.setItemChecked(i, true);
        // Fails early if the action is not offered for this selection.
        assertTrue(a.actionMode.getMenu().findItem(action).isVisible());
        a.actionMode.getMenu().performIdentifierAction(action, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(AlertDialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Presses the positive button and waits until the dialog closes or shows an error. */
    static void submit(AlertDialog d) {
        // Clearing first keeps an earlier error from satisfying the wait at once.
        type(d, R.id.errorMessage, "");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !d.isShowing() || !text(d, R.id.errorMessage).isEmpty());
    }

    /** Counts the requests the activity queues from now on. */
    static AtomicInteger requests(FileManagerActivityBusiness a) {
        AtomicInteger queued = new AtomicInteger();
        // Only requests queued after this registration are counted, so loads done while opening
        // are excluded.
        a.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
        });
        return queued;
    }

    @Test
    public void encryptThenDecryptGivesBackTheOriginalBytesAndAWrongKeyShowsTheError() throws Exception {
        Path root = Backend.addAccount(USER, "gdrive", "My Drive");
        byte[] original = "secret notes".getBytes();
        Files.write(root.resolve("notes.txt"), original);
        FileManagerActivityBusiness a = open("My Drive", "gdrive");

        AlertDialog encrypt = choose(a, R.id.encrypt, "notes.txt");
        // The proposed name is the source name plus ".enc".
        assertEquals("notes.txt.enc", text(encrypt, R.id.newName));
        type(encrypt, R.id.encryptKey, "k3y");
        submit(encrypt);
        assertFalse(encrypt.isShowing());
        idleUntil(() -> a.files.size() == 2);
        assertFalse(new String(Files.readAllBytes(root.resolve("notes.txt.enc"))).contains("secret notes"));
        // Deleting the original proves that the notes.txt found later was written by decrypt.
        Files.delete(root.resolve("notes.txt"));

        AlertDialog decrypt = choose(a, R.id.decrypt, "notes.txt.enc");
        type(decrypt, R.id.decryptKey, "wrong");
        submit(decrypt);
        assertTrue(text(decrypt, R.id.errorMessage).startsWith("Wrong key"));
        // A wrong key shows the error and writes no output file.
        assertFalse(Files.exists(root.resolve("notes.txt")));
        type(decrypt, R.id.decryptKey, "k3y");
        submit(decrypt);
        assertFalse(decrypt.isShowing());
        assertArrayEquals(original, Files.readAllBytes(root.resolve("notes.txt")));
    }

    @Test
    public void blankKeysAndArchiveNamesAreRefusedBeforeAnyRequest() throws Exception {
        Path root = Backend.addAccount(USER, "gdrive", "My Drive");
        Files.write(root.resolve("notes.txt"), "x".getBytes());
        Files.write(root.resolve("other.txt"), "y".getBytes());
        FileManagerActivityBusiness a = open("My Drive", "gdrive");
        AtomicInteger queued = requests(a);

        AlertDialog encrypt = choose(a, R.id.encrypt, "notes.txt");
        // Whitespace counts as blank.
        type(encrypt, R.id.encryptKey, "   ");
        submit(encrypt);
        assertEquals(a.getString(R.string.encrypt_key_cannot_be_blank), text(encrypt, R.id.errorMessage));
        encrypt.dismiss();

        AlertDialog decrypt = choose(a, R.id.decrypt, "notes.txt");
        submit(decrypt);
        assertEquals(a.getString(R.string.decrypt_key_cannot_be_blank), text(decrypt, R.id.errorMessage));
        assertTrue(decrypt.isShowing());
        decrypt.dismiss();

        AlertDialog compress = choose(a, R.id.compress, "other.txt");
        // Compress proposes no name, so submitting as is hits the invalid filename check.
        assertEquals("", text(compress, R.id.newName));
        submit(compress);
        assertEquals(a.getString(R.string.error_invalid_filename), text(compress, R.id.errorMessage));
        // None of the three refusals queued a request.
        assertEquals(0, queued.get());
    }

    @Test
    public void compressWithAPasswordMakesAnEncryptedZipThatExtractsOnlyWithThatPassword() throws Exception {
        Path root = Backend.addAccount(USER, "gdrive", "My Drive");
        Files.write(root.resolve("a.txt"), "alpha".getBytes());
        Files.write(root.resolve("b.txt"), "beta".getBytes());
        FileManagerActivityBusiness a = open("My Drive", "gdrive");

        AlertDialog compress = choose(a, R.id.compress, "a.txt", "b.txt");
        type(compress, R.id.newName, "both.zip");
        type(compress, R.id.zipPassword, "pw");
        submit(compress);
        assertFalse(compress.isShowing());
        // Three entries: a.txt, b.txt and both.zip.
        idleUntil(() -> a.files.size() == 3);
        try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(root.resolve("both.zip").toFile())) {
            assertTrue(zip.isEncrypted());
        }

        AlertDialog extract = choose(a, R.id.extract, "both.zip");
        // Extract proposes the archive name without ".zip" as the target folder.
        assertEquals("both", text(extract, R.id.newName));
        type(extract, R.id.zipPassword, "wrong");
        submit(extract);
        assertEquals("Wrong password: \"both.zip\" could not be extracted", text(extract, R.id.errorMessage));
        assertFalse(Files.exists(root.resolve("both")));
        type(extract, R.id.zipPassword, "pw");
        submit(extract);
        assertFalse(extract.isShowing());
        assertEquals("alpha", new String(Files.readAllBytes(root.resolve("both/a.txt"))));
        assertEquals("beta", new String(Files.readAllBytes(root.resolve("both/b.txt"))));
        // The extracted folder "both" makes a fourth entry.
        idleUntil(() -> a.files.size() == 4);
    }

    @Test
    public void permissionsRefuseAnApplyWithNothingToSendOrANewUserWithoutAccess() throws Exception {
        Files.write(Backend.addAccount(USER, "gdrive", "My Drive").resolve("report.txt"), "q".getBytes());
        FileManagerActivityBusiness a = open("My Drive", "gdrive");
        AlertDialog d = choose(a, R.id.permissions, "report.txt");
        // Counting starts after the shared list has loaded, so its request is not counted.
        idleUntil(() -> ((ListView) d.findViewById(R.id.sharedWithListView)).getAdapter() != null);
        AtomicInteger queued = requests(a);

        submit(d);
        // Applying with no change and no added user is refused.
        assertEquals(a.getString(R.string.error_no_ids_added), text(d, R.id.errorMessage));
        // An added user with neither permission box checked is refused too.
        d.findViewById(R.id.addUserButton).performClick();
        AlertDialog enterId = (AlertDialog) ShadowDialog.getLatestDialog();
        type(enterId, R.id.id, "dave");
        enterId.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submit(d);
        assertEquals(a.getString(R.string.error_no_permission_selected), text(d, R.id.errorMessage));
        assertEquals(0, queued.get());
    }

    @Test
    public void permissionsShowTheSharedRowsAndTheSharingLinkAndApplyChangedAndAddedUsers() throws Exception {
        byte[] report = "quarterly".getBytes();
        Files.write(Backend.addAccount(USER, "gdrive", "My Drive").resolve("report.txt"), report);
        // Insertion order puts carol in row 1; the same map is read back below to see what was
        // applied.
        Map<String, JSONObject> shared = new java.util.LinkedHashMap<>();
        shared.put("bob", new JSONObject().put("userId", "bob").put("permissionId", "p1").put("canonicalId", "bob").put("permission", "readOnly"));
        shared.put("carol", new JSONObject().put("userId", "carol").put("permissionId", "p2").put("canonicalId", "carol").put("permission", "edit"));
        Backend.account(USER, "My Drive").permissions.put("/report.txt", shared);
        FileManagerActivityBusiness a = open("My Drive", "gdrive");

        AlertDialog d = choose(a, R.id.permissions, "report.txt");
        ListView rows = d.findViewById(R.id.sharedWithListView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // In a row, child 0 shows the user id and child 2 is the box that carol's "edit"
        // permission checks.
        ViewGroup carol = (ViewGroup) rows.getAdapter().getView(1, null, rows);
        assertEquals("carol", ((TextView) carol.getChildAt(0)).getText().toString());
        assertTrue(((CheckBox) carol.getChildAt(2)).isChecked());

        d.findViewById(R.id.getSharingLink).performClick();
        idleUntil(() -> !text(d, R.id.sharingLink).isEmpty());
        // The link serves the file's own bytes.
        try (InputStream in = new URL(text(d, R.id.sharingLink)).openStream()) {
            assertArrayEquals(report, in.readAllBytes());
        }

        ((CheckBox) carol.getChildAt(2)).setChecked(false);
        d.findViewById(R.id.addUserButton).performClick();
        AlertDialog enterId = (AlertDialog) ShadowDialog.getLatestDialog();
        type(enterId, R.id.id, "dave");
        enterId.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) d.findViewById(R.id.addUserRead)).setChecked(true);
        // Pressed directly rather than through submit, since success here is shown by the
        // backend's map, not by the dialog.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !d.isShowing() && shared.containsKey("dave"));
        // Unchecking carol's box lowers her to readOnly, dave is added read-only, and bob stays
        // unchanged.
        idleUntil(() -> "readOnly".equals(shared.get("carol").optString("permission")));
        assertEquals("readOnly", shared.get("dave").optString("permission"));
        assertEquals("readOnly", shared.get("bob").optString("permission"));
    }
}
