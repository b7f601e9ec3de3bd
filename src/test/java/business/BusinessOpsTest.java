/*
 * Exercises the file operations of the business file manager against accounts created through
 * Backend, each test writing real files into an account folder and then checking the folder's
 * contents. Operations are started either through fromRowMenu, which clicks a row's menu arrow and
 * picks from the popup window, or through choose, which checks rows and calls the selection
 * handler with an action-mode item. Some tests build the media dialogs directly instead. Most
 * dialogs are driven through submit, which types a name, presses the positive button and waits for
 * the dialog to close or show an error. Results are then checked on disk and in the listing, with
 * image formats read from the file content.
 */
package business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

import app.filemanager.modal.ConvertDialog;
import app.filemanager.modal.ExportDialog;
import app.filemanager.modal.ShrinkModal;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import testsupport.FileManagerTest;

/** The business file operations, chosen from a row's menu arrow or the action mode a long-press starts, against the stand-in. */
public class BusinessOpsTest extends FileManagerTest {

    /**
     * Two account emails; tests that need two drives add A under Google Drive and B under
     * OneDrive, so shard parts can land on different accounts.
     */
    static final String A = "a@example.com", B = "b@example.com";

    /** Presses the row's menu arrow and picks the item from the popup menu it shows. */
    static void fromRowMenu(FileManagerActivityBusiness a, String name, int menuId) {
        ListView list = a.findViewById(R.id.fileList);
        // Idling first lets the list lay out its rows; getChildAt counts from the first visible
        // row, so a file at index 5 with row 2 first visible is child 3.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(a.files.indexOf(find(a, name)) - list.getFirstVisiblePosition()).findViewById(R.id.showMenuArrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup opens as its own window, taken to be the last registered window view, and its
        // ListView is found by searching that window's tree.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        int pos = -1;
        // Every entry is scanned and the last position with a matching item id is kept; -1 means
        // the id is absent, which fails the assertion below.
        for (int i = 0; i < menu.getCount(); i++) if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == menuId) pos = i;
        assertTrue("not in the menu", pos >= 0);
        menu.performItemClick(null, pos, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the view itself when it is a ListView, else the first ListView
     * among its descendants, else null.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (listIn(((ViewGroup) v).getChildAt(i)) != null) return listIn(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** Checks the named rows, as long-presses do, and picks the item from the action mode's menu. */
    static void choose(FileManagerActivityBusiness a, int menuId, String... names) {
        ListView list = a.findViewById(R.id.fileList);
        // List positions match indexes into a.files; a name not found gives indexOf(null), which
        // is -1.
        for (String name : names) list.setItemChecked(a.files.indexOf(find(a, name)), true);
        // a.actionMode is read only after the rows are checked, so it must exist by then.
        MenuItem item = a.actionMode.getMenu().findItem(menuId);
        assertTrue(item.isVisible());
        // The handler is called directly rather than through a menu click, and idling then runs
        // the work it posts.
        a.handleSelectionAction(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static app.dashboard.adapter.FileItem find(FileManagerActivityBusiness a, String name) {
        // Matches the display name exactly and returns the first hit, or null when no file has
        // that name.
        return a.files.stream().filter(f -> f.displayName.equals(name)).findFirst().orElse(null);
    }

    static AlertDialog dialog() {
        // The cast is unchecked, so this throws if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog just opened, once its show listener has set up its buttons. */
    static AlertDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }

    static String error(AlertDialog d) {
        // The error view's text, empty while the dialog shows no error.
        return ((TextView) d.findViewById(R.id.errorMessage)).getText().toString();
    }

    /** Types the new name, presses the positive button and waits for the dialog to close or show an error. */
    static void submit(AlertDialog d, String newName) {
        // A null name leaves the name the dialog proposed.
        if (newName != null) ((EditText) d.findViewById(R.id.newName)).setText(newName);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends either when the dialog closes after success or when it shows a nonempty
        // error.
        idleUntil(() -> !d.isShowing() || !error(d).isEmpty());
    }

    static Path image(Path dir, String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Each pixel's colour depends on x and y, so the image is not uniform; pixel (1,1) gets
        // 0x30507 + 0x1109 = 0x31610, and TYPE_INT_RGB ignores bits above the low 24.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, x * 0x30507 + y * 0x1109);
        ImageIO.write(img, "png", dir.resolve(name).toFile());
        return dir.resolve(name);
    }

    static String format(Path p) throws Exception {
        try (var in = ImageIO.createImageInputStream(p.toFile())) {
            // The format comes from the file's bytes via the first ImageIO reader that accepts
            // them, not from the extension; next() throws when no reader accepts them.
            return ImageIO.getImageReaders(in).next().getFormatName().toLowerCase();
        }
    }

    @Test
    public void shardThenUnshardGivesTheOriginalBytes() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A), b = Backend.addAccount(USER, "onedrive", B);
        // An odd length of 10,001 bytes means the two parts cannot be equal halves, and the fixed
        // seed makes the data the same on every run.
        byte[] data = new byte[10_001];
        new Random(1).nextBytes(data);
        Files.write(a.resolve("data.bin"), data);
        FileManagerActivityBusiness act = open(A, "gdrive");

        fromRowMenu(act, "data.bin", R.id.shard);
        submit(dialog(), null);
        assertTrue(Files.exists(a.resolve("data.bin.1of2.shard")));
        // Part 1 stays on the account the file was on, and part 2 goes to the other account.
        assertTrue(Files.exists(b.resolve("data.bin.2of2.shard")));
        idleUntil(() -> find(act, "data.bin.1of2.shard") != null);

        // With the original deleted, the rebuilt file can only come from the two shards.
        Files.delete(a.resolve("data.bin"));
        fromRowMenu(act, "data.bin.1of2.shard", R.id.unshard);
        AlertDialog d = dialog();
        submit(d, "whole.bin");
        assertEquals("", error(d));
        assertArrayEquals(data, Files.readAllBytes(a.resolve("whole.bin")));
    }

    @Test
    public void checksumShownIsTheDigestOfTheBytes() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        Files.writeString(a.resolve("report.pdf"), "some report bytes");
        FileManagerActivityBusiness act = open(A, "gdrive");
        fromRowMenu(act, "report.pdf", R.id.checksum);
        TextView text = dialog().findViewById(R.id.checksumModalText);
        // MD5 of the file as 32 lowercase hex digits; %032x restores the leading zeros that
        // BigInteger drops.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(a.resolve("report.pdf")))));
        idleUntil(() -> text.getText().toString().equals(expected));
    }

    @Test
    public void previewShowsTheImageAndNextShowsNotAnImage() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        image(a, "Q1 pic&1.png", 64, 48);
        Files.writeString(a.resolve("notes.bin"), "not an image");
        image(a, "gone.png", 8, 8);
        FileManagerActivityBusiness act = open(A, "gdrive");
        // Three rows are previewed in order: an image whose name has a space and &, a text file,
        // then an image deleted later; the positive button steps to the next item.
        choose(act, R.id.preview, "Q1 pic&1.png", "notes.bin", "gone.png");
        AlertDialog d = dialog();
        ImageView preview = d.findViewById(R.id.preview);
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());
        assertEquals("", error(d));

        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second item is text, so the error is set synchronously, without a wait.
        assertEquals(act.getString(R.string.not_an_image), error(d));

        // a file removed since the listing: its failed download is shown, not left loading
        Files.delete(a.resolve("gone.png"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> act.getString(R.string.generic_error).equals(error(d)));
        // After the failure the progress holder is hidden again.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.progressBarHolder).getVisibility());
    }

    @Test
    public void playPreparesThePlayerWithTheStreamFromTheStandIn() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        Files.writeString(a.resolve("R&D clip.mp4"), "not really a video");
        FileManagerActivityBusiness act = open(A, "gdrive");
        fromRowMenu(act, "R&D clip.mp4", R.id.play);
        idleUntil(() -> dialog() != null && dialog().isShowing());
        AlertDialog d = dialog();
        // the sharing link the cast MediaInfo is built from was asked for
        assertTrue(Backend.account(USER, A).links.containsValue("view|/R&D clip.mp4"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.mediaRouteButton).getVisibility());

        PlayerView playerView = d.findViewById(R.id.playerView);
        // The player is taken before the click so the same instance is inspected after it.
        Player player = playerView.getPlayer();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button loads a media item; its URI is opened here and must yield exactly
        // the file's bytes.
        String uri = player.getCurrentMediaItem().playbackProperties.uri.toString();
        try (InputStream in = new URL(uri).openStream()) {
            assertArrayEquals(Files.readAllBytes(a.resolve("R&D clip.mp4")), in.readAllBytes());
        }

        View frame = d.findViewById(R.id.playerFrame);
        // The first fullscreen press moves the player view out of its frame, and the second puts
        // it back.
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
        assertNotSame(frame, playerView.getParent());
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
        assertSame(frame, playerView.getParent());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // closing with the back key releases the player as Cancel does
        fromRowMenu(act, "R&D clip.mp4", R.id.play);
        // The condition excludes d because the latest dialog may still be the old one until the
        // new dialog shows.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog() != d && dialog().isShowing());
        // The playback looper's thread ends once the player is released, which is what the back
        // key must trigger.
        Thread playback = ((ExoPlayer) ((PlayerView) dialog().findViewById(R.id.playerView)).getPlayer()).getPlaybackLooper().getThread();
        dialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most five seconds for the playback thread to finish.
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void convertWritesTheImageAtTheStandIn() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        image(a, "pic.png", 64, 48);
        FileManagerActivityBusiness act = open(A, "gdrive");
        fromRowMenu(act, "pic.png", R.id.convert);
        submit(dialog(), "pic-high.jpg");
        // The check reads the content, so a .jpg name holding PNG bytes would fail.
        assertEquals("jpeg", format(a.resolve("pic-high.jpg")));
        idleUntil(() -> find(act, "pic-high.jpg") != null);
    }

    @Test
    public void convertShrinkAndExportTakeSeveralItems() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        image(a, "a.png", 64, 48);
        image(a, "b.png", 64, 48);
        FileManagerActivityBusiness act = open(A, "gdrive");
        ListView list = act.findViewById(R.id.fileList);
        // Rerun before each dialog so that both rows are checked when it opens.
        Runnable both = () -> {
            list.setItemChecked(act.files.indexOf(find(act, "a.png")), true);
            list.setItemChecked(act.files.indexOf(find(act, "b.png")), true);
        };
        both.run();
        // shown() idles so the show listener has set up the buttons before submit presses one.
        new ConvertDialog(act).showConvertModal();
        submit(shown(), null);
        // Waiting for b's output, the second item, before moving on; the default names add "-high"
        // with .jpg, add the size keeping .png, or only change the extension.
        idleUntil(() -> find(act, "b-high.jpg") != null);
        both.run();
        new ShrinkModal(act).showShrinkModal();
        submit(shown(), null);
        idleUntil(() -> find(act, "b-1920x1080.png") != null);
        both.run();
        new ExportDialog(act).showModal();
        submit(shown(), null);
        idleUntil(() -> find(act, "b.jpg") != null);
        assertEquals("jpeg", format(a.resolve("a-high.jpg")));
        assertEquals("png", format(a.resolve("a-1920x1080.png")));
        assertEquals("jpeg", format(a.resolve("a.jpg")));
    }

    @Test
    public void mediaDialogsOpenForNamesWithoutAKnownExtension() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        image(a, "scan", 64, 48);
        image(a, "photo.PNG", 64, 48);
        FileManagerActivityBusiness act = open(A, "gdrive");
        for (String name : new String[] {"scan", "photo.PNG"}) {
            // selectedItem is set directly, and names with no extension or an upper-case one still
            // get the defaults High, 1920x1080 and jpg.
            act.selectedItem = find(act, name);
            new ConvertDialog(act).showConvertModal();
            assertEquals("High", ((Spinner) dialog().findViewById(R.id.mediaFormat)).getSelectedItem());
            new ShrinkModal(act).showShrinkModal();
            assertEquals("1920x1080", ((Spinner) dialog().findViewById(R.id.mediaFormat)).getSelectedItem());
            new ExportDialog(act).showModal();
            assertEquals("jpg", ((Spinner) dialog().findViewById(R.id.mediaFormat)).getSelectedItem());
        }
        // Only the last dialog opened, the export for photo.PNG, is submitted.
        submit(shown(), "photo.jpg");
        assertEquals("jpeg", format(a.resolve("photo.jpg")));
    }

    @Test
    public void shrinkWritesASmallerImage() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        // A 400x300 source shrunk to 320x240 keeps the 4:3 ratio, so the exact size can be
        // checked.
        image(a, "big.png", 400, 300);
        FileManagerActivityBusiness act = open(A, "gdrive");
        fromRowMenu(act, "big.png", R.id.shrink);
        AlertDialog d = dialog();
        ((Spinner) d.findViewById(R.id.mediaFormat)).setSelection(4); // 320x240
        submit(d, "small.png");
        BufferedImage small = ImageIO.read(a.resolve("small.png").toFile());
        assertEquals(320, small.getWidth());
        assertEquals(240, small.getHeight());
        idleUntil(() -> find(act, "small.png") != null);
    }

    @Test
    public void exportWritesTheImageAsAnotherType() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        image(a, "pic.png", 64, 48);
        FileManagerActivityBusiness act = open(A, "gdrive");
        fromRowMenu(act, "pic.png", R.id.export);
        AlertDialog d = dialog();
        ((Spinner) d.findViewById(R.id.mediaFormat)).setSelection(2); // gif
        submit(d, "pic.gif");
        assertEquals("", error(d));
        assertEquals("gif", format(a.resolve("pic.gif")));
        idleUntil(() -> find(act, "pic.gif") != null);
    }

    @Test
    public void withNoCompressExtensionStoredZipIsTheOneUsed() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        Files.writeString(a.resolve("notes.txt"), "n");
        Files.write(a.resolve("old.zip"), new byte[0]);
        // With the compress_extension preference removed, the proposed names use zip: notes.txt
        // gets .zip appended and old.zip loses it.
        Backend.user(USER).preferences.remove("compress_extension");
        FileManagerActivityBusiness act = open(A, "gdrive");
        fromRowMenu(act, "notes.txt", R.id.compress);
        assertEquals("notes.txt.zip", ((EditText) dialog().findViewById(R.id.newName)).getText().toString());
        dialog().dismiss();
        fromRowMenu(act, "old.zip", R.id.extract);
        assertEquals("old", ((EditText) dialog().findViewById(R.id.newName)).getText().toString());
        dialog().dismiss();
        // Edit only has to open without throwing; nothing about it is asserted.
        fromRowMenu(act, "notes.txt", R.id.edit);
    }

    @Test
    public void namesAreCheckedBeforeAnyRequest() throws Exception {
        Path a = Backend.addAccount(USER, "onedrive", A);
        image(a, "pic.png", 64, 48);
        FileManagerActivityBusiness act = open(A, "onedrive");
        fromRowMenu(act, "pic.png", R.id.shard);
        AlertDialog d = dialog();
        // A blank name is refused in the dialog itself.
        submit(d, " ");
        assertEquals(act.getString(R.string.error_invalid_filename), error(d));
        d.dismiss();
        // outside Google Drive a name already in the destination folder is refused
        fromRowMenu(act, "pic.png", R.id.export);
        AlertDialog e = dialog();
        // On OneDrive, exporting pic.png as pic.png collides with the file already there.
        submit(e, "pic.png");
        assertEquals(act.getString(R.string.error_invalid_filename), error(e));
        // Only pic.png remains, so neither refused operation wrote anything to the folder.
        try (var files = Files.list(a)) {
            assertEquals(1, files.count());
        }
    }

    @Test
    public void videoConversionAndUnshardWithAMissingPartAreRefusedWithTheErrorShown() throws Exception {
        Path a = Backend.addAccount(USER, "gdrive", A);
        Files.writeString(a.resolve("clip.mp4"), "not really a video");
        // Only part 1 of 2 exists, so part 2 is on no drive.
        Files.writeString(a.resolve("clip.mp4.1of2.shard"), "half");
        FileManagerActivityBusiness act = open(A, "gdrive");
        fromRowMenu(act, "clip.mp4", R.id.convert);
        AlertDialog d = dialog();
        // 1080p is the default format proposed for a video.
        assertEquals("1080p", ((Spinner) d.findViewById(R.id.mediaFormat)).getSelectedItem());
        submit(d, "clip-1080p.mp4");
        // The dialog stays open and shows the error naming the refused file.
        assertTrue(d.isShowing());
        assertEquals("Videos cannot be processed here (clip.mp4)", error(d));
        d.dismiss();

        // an unshard with a part on none of the drives
        fromRowMenu(act, "clip.mp4.1of2.shard", R.id.unshard);
        AlertDialog u = dialog();
        submit(u, "clip.mp4");
        assertEquals("Shard 2 of 2 (clip.mp4.2of2.shard) is on none of the drives", error(u));
    }
}
