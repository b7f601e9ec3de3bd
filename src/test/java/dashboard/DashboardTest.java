/*
 * Robolectric tests drive the business dashboard activity against Backend, which holds the users,
 * drive accounts, sessions and preferences that the screens read and change. Most tests go through
 * open(). It seeds accounts for USER, calls the inherited login(), starts the activity with
 * username and role extras, and waits for the accounts adapter. The tests then read the adapter's
 * order with names() or the laid-out rows with row(). JUnit builds a new instance for each test,
 * so the activity and list fields never carry over between tests. After every test, two @After
 * methods check that no crash toast or crash report appeared, and they put night mode back to day,
 * since that setting is process-wide. A few tests exercise the file-grid and group adapters on
 * their own. The static login-gate helper is reused by the two tests that end on a login page.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import app.dashboard.adapter.AccountItem;
import app.dashboard.adapter.DropboxGroup;
import app.dashboard.adapter.DropboxGroupAdapter;
import app.dashboard.adapter.FileItem;
import app.dashboard.adapter.FileListAdapter;
import app.subscription.ui.BusinessLoginPagerAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.opal.MainActivityBusiness;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;
import com.mivinex.syndoclib.ui.main.MainWebview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accounts.AccountAccessTest;
import standin.Backend;
import testsupport.BackendTest;

/** The business dashboard (on a tall screen, so that every account row is laid out): accounts list, banner, sort, rename, remove, open, combined views, menus, re-login. */
@Config(qualifiers = "h1000dp")
public class DashboardTest extends BackendTest {

    /**
     * Set by start(), or directly by the logout test. The list's adapter stays null until the
     * accounts answer has been applied, so it must not be read before open() or an equivalent
     * wait.
     */
    DashboardActivityBusiness activity;
    ListView list;

    /**
     * Runs after each test. It fails if the app's crash-error toast was shown at any point, or if
     * Backend recorded any crash report; the reports' text becomes the failure message.
     */
    @After
    public void noCrash() {
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.app_crash_error)));
        assertTrue(Backend.crashReports().toString(), Backend.crashReports().isEmpty());
    }

    /**
     * The default night mode is static AppCompatDelegate state shared by the whole process, so the
     * preferences test that switches it to night would otherwise leak into later tests.
     */
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Seeds two Google Drive accounts and a Dropbox one. */
    void seed() throws Exception {
        // Two accounts with provider "gdrive" and one with "dropbox". Because "dropbox" sorts
        // before "gdrive", beta comes first when the sort test orders by type.
        Backend.addAccount(USER, "gdrive", "alpha");
        Backend.addAccount(USER, "dropbox", "beta");
        Backend.addAccount(USER, "gdrive", "gamma");
    }

    /** Starts the dashboard as the business app does after a login. */
    void start() {
        // The dashboard takes the user and plan from these extras. The role "platinum" is expected
        // again in the banner text and in every intent forwarded to the file manager.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivityBusiness.class)
                .putExtra("username", USER).putExtra("role", "platinum");
        // setup() takes the activity through create, start, resume and visible, so views and the
        // options menu exist before findViewById. The accounts still arrive later, through the
        // main looper.
        activity = Robolectric.buildActivity(DashboardActivityBusiness.class, intent).setup().get();
        list = activity.findViewById(R.id.accountsListView);
    }

    /** Seeds, starts and waits until the accounts are listed. */
    void open() throws Exception {
        // login() comes before start() so the dashboard's first requests run for a logged-in user.
        // The expired-session tests instead call Backend.expireSessions() between these two steps.
        seed();
        login();
        start();
        // A non-null adapter is the signal that the accounts have been listed. names() and row()
        // would throw on a null adapter before that point.
        idleUntil(() -> list.getAdapter() != null);
    }

    /**
     * Follows the adapter's data order, which changes after sorting, rather than what is laid out.
     * Each item is cast to AccountItem, so the adapter must hold only account items.
     */
    List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((AccountItem) list.getAdapter().getItem(i)).accountName);
        return out;
    }

    /**
     * Idles the main looper first so pending layout passes finish. It then searches only the
     * laid-out children by the text in their accountName view, so rows not laid out are not found;
     * this is why the class runs on a tall screen. When nothing matches, it fails and lists the
     * adapter's names to aid diagnosis.
     */
    View row(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.accountName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Only VISIBLE counts as shown. INVISIBLE and GONE both count as hidden, and the parent's
     * visibility is not checked.
     */
    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * getNextStartedActivity consumes the intent, so successive calls return successive starts,
     * and null once none is left.
     */
    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks every extra the file manager needs. Combined views pass an empty accountName and use
     * a provider value such as "allDrives" in place of a real provider.
     */
    void assertFileManager(Intent intent, String accountName, String provider) {
        assertEquals(FileManagerActivityBusiness.class.getName(), intent.getComponent().getClassName());
        assertEquals(USER, intent.getStringExtra("username"));
        assertEquals("platinum", intent.getStringExtra("role"));
        assertEquals(accountName, intent.getStringExtra("accountName"));
        assertEquals(provider, intent.getStringExtra("provider"));
    }

    /**
     * gamma is marked expired before login and start, so the very first accounts listing already
     * reports it as expired.
     */
    @Test
    public void listsTheDriveAccountsWithExpiredOnesToReauthenticate() throws Exception {
        seed();
        Backend.account(USER, "gamma").expired = true;
        login();
        start();
        idleUntil(() -> list.getAdapter() != null);
        // Expired accounts are still listed. They differ only in which row buttons are visible.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), names());
        assertTrue(row("gamma").findViewById(R.id.reauthenticateAccount).getVisibility() == View.VISIBLE);
        assertTrue(row("gamma").findViewById(R.id.openAccount).getVisibility() == View.GONE);
        assertTrue(row("alpha").findViewById(R.id.openAccount).getVisibility() == View.VISIBLE);
        // only one live Google Drive account left: its combined view is off
        assertFalse(activity.findViewById(R.id.allGdrive).hasOnClickListeners());
        // alpha (gdrive) and beta (dropbox) are still live, so the all-drives view keeps its click
        // listener.
        assertTrue(activity.findViewById(R.id.allDrives).hasOnClickListeners());
    }

    @Test
    public void bannerShowsTheDashboardMessage() throws Exception {
        open();
        TextView banner = activity.findViewById(R.id.dashboardMessage);
        // The banner arrives separately from the accounts list, so the test waits for the banner
        // itself to become visible before reading its text.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(banner.getText().toString(), banner.getText().toString().contains("platinum plan with 3 drive account(s)"));
    }

    @Test
    public void sortsByTypeAndNameHeadersAndIcons() throws Exception {
        open();
        click(R.id.accountType);
        assertEquals(Arrays.asList("beta", "alpha", "gamma"), names());
        click(R.id.accountName);
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), names());
        assertTrue(shown(R.id.sortNameDesc));
        click(R.id.sortNameDesc);
        assertEquals(Arrays.asList("gamma", "beta", "alpha"), names());
        assertTrue(shown(R.id.sortNameAsc));
    }

    @Test
    public void renamesAnAccount() throws Exception {
        open();
        View row = row("alpha");
        row.findViewById(R.id.editDisplayName).performClick();
        ((TextView) row.findViewById(R.id.accountName)).setText("delta");
        row.findViewById(R.id.editConfirm).performClick();
        // The rename is applied asynchronously, so the test waits for the adapter to hold "delta"
        // before looking up the row and checking that Backend kept the provider under the new
        // name.
        idleUntil(() -> names().contains("delta"));
        row("delta");
        assertEquals("gdrive", Backend.account(USER, "delta").provider);
        // The edit flag must be cleared after a successful rename; otherwise the next row bind
        // would still treat the list as being edited.
        assertFalse(activity.isEditingAccountName);
    }

    /**
     * Renaming alpha to gamma, a name already taken, is refused by the server. Its message is
     * shown as the error of the row's input layout, and alpha stays in Backend unchanged.
     */
    @Test
    public void renameRefusedByTheServerShowsItsMessage() throws Exception {
        open();
        View row = row("alpha");
        row.findViewById(R.id.editDisplayName).performClick();
        ((TextView) row.findViewById(R.id.accountName)).setText("gamma");
        row.findViewById(R.id.editConfirm).performClick();
        TextInputLayout layout = row.findViewById(R.id.accountNameLayout);
        idleUntil(() -> layout.getError() != null);
        assertEquals("Another account already has this name", layout.getError().toString());
        assertEquals("gdrive", Backend.account(USER, "alpha").provider);
    }

    /**
     * Binding the edited row to position 1 imitates recycling. The row must come out of edit mode,
     * so its edit button is visible again, and clicking it must reach the confirm button once
     * more.
     */
    @Test
    public void aRowRecycledWhileEditingCanBeEditedAgain() throws Exception {
        open();
        View row = row("alpha");
        row.findViewById(R.id.editDisplayName).performClick();
        // the row scrolls off and is bound to another account
        activity.accountsAdapter.getView(1, row, list);
        assertTrue(row.findViewById(R.id.editDisplayName).isShown());
        row.findViewById(R.id.editDisplayName).performClick();
        assertTrue(row.findViewById(R.id.editConfirm).isShown());
    }

    @Test
    public void removeWhileRenamingRemovesTheListedAccount() throws Exception {
        open();
        View row = row("alpha");
        row.findViewById(R.id.editDisplayName).performClick();
        ((TextView) row.findViewById(R.id.accountName)).setText("delta");
        row.findViewById(R.id.removeAccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> Backend.account(USER, "alpha") == null);
    }

    @Test
    public void fileGridScrollsOverFilesAddedAfterItWasAttached() {
        ArrayList<FileItem> files = new ArrayList<>();
        FileListAdapter adapter = new FileListAdapter(RuntimeEnvironment.getApplication(), files);
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 40; i++) {
            FileItem file = new FileItem();
            file.displayName = "file" + i;
            file.type = "file";
            files.add(file);
            if (i == 1) grid.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        // A fixed 480 by 800 pixel measure and layout give the grid real bounds, so scrolling by
        // 700 pixels can move past the first rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.scrollListBy(700);
        // If the grid still counted only the first two files, nothing could scroll and the first
        // visible position would stay at 0.
        assertTrue(grid.getFirstVisiblePosition() > 2);
    }

    @Test
    public void dropboxGroupRowsShowTheirOwnTicks() {
        ArrayList<DropboxGroup> groups = new ArrayList<>();
        for (String label : new String[] {"sales", "staff"}) {
            DropboxGroup group = new DropboxGroup();
            group.label = label;
            groups.add(group);
        }
        DropboxGroupAdapter adapter = new DropboxGroupAdapter(RuntimeEnvironment.getApplication(), groups);
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        row.findViewById(R.id.dropboxGroupCheckbox).performClick();
        assertTrue(groups.get(0).selected);
        // the row scrolls off and shows the other group
        adapter.getView(1, row, null);
        // After the row is rebound to the other group, the box must show that group's unselected
        // state rather than keep the earlier tick.
        assertFalse(((CheckBox) row.findViewById(R.id.dropboxGroupCheckbox)).isChecked());
    }

    @Test
    public void removesAnAccountAfterConfirming() throws Exception {
        open();
        row("beta").findViewById(R.id.removeAccount).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("alpha", "gamma"), names());
        assertNull(Backend.account(USER, "beta"));
    }

    @Test
    public void opensAnAccountInTheFileManager() throws Exception {
        open();
        row("beta").findViewById(R.id.openAccount).performClick();
        assertFileManager(started(), "beta", "dropbox");
    }

    @Test
    public void combinedViewsOpenTheFileManagerOverSeveralAccounts() throws Exception {
        open();
        click(R.id.allDrives);
        assertFileManager(started(), "", "allDrives");
        click(R.id.allGdrive);
        assertFileManager(started(), "", "allGdrive");
        assertFalse(activity.findViewById(R.id.allDropbox).hasOnClickListeners());
        assertTrue(shown(R.id.allBox));
    }

    @Test
    public void profileSettingsShowAndSaveTheDetails() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.updateSettingsMenuItem);
        assertTrue(shown(R.id.updateSettings));
        assertFalse(shown(R.id.accountSummary));
        TextView name = activity.findViewById(R.id.EditName);
        // The name field is filled asynchronously, so the test waits for it before reading the
        // email field or changing anything.
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("alice@example.com", ((TextView) activity.findViewById(R.id.EditEmail)).getText().toString());
        name.setText("Alice A.");
        ((TextView) activity.findViewById(R.id.EditOldPassword)).setText(PASSWORD);
        ((TextView) activity.findViewById(R.id.EditNewPassword)).setText("newsecret1");
        click(R.id.updateSettingsButton);
        TextView message = activity.findViewById(R.id.updateSettingsMessage);
        idleUntil(() -> message.getText().length() > 0);
        assertEquals(activity.getString(R.string.update_settings_success_message), message.getText().toString());
        assertEquals("newsecret1", Backend.user(USER).password);
        assertEquals("Alice A.", Backend.user(USER).name);
    }

    @Test
    public void settingsRefuseAShortOldPasswordBeforeAskingAndAWrongOne() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.updateSettingsMenuItem);
        TextView name = activity.findViewById(R.id.EditName);
        idleUntil(() -> name.getText().length() > 0);
        ((TextView) activity.findViewById(R.id.EditOldPassword)).setText("short");
        click(R.id.updateSettingsButton);
        TextInputLayout oldLayout = activity.findViewById(R.id.TextInputLayout_editOldPassword);
        // String.valueOf turns a null error into "null", so a missing error fails with a readable
        // comparison instead of a NullPointerException.
        assertEquals(activity.getString(R.string.invalid_password), String.valueOf(oldLayout.getError()));
        assertFalse(shown(R.id.progressBarHolder));

        ((TextView) activity.findViewById(R.id.EditOldPassword)).setText("wrongpassword");
        click(R.id.updateSettingsButton);
        TextView message = activity.findViewById(R.id.updateSettingsMessage);
        idleUntil(() -> message.getText().length() > 0);
        assertEquals(activity.getString(R.string.update_settings_incorrect_password), message.getText().toString());
        assertEquals(PASSWORD, Backend.user(USER).password);
    }

    @Test
    public void preferencesShowAndSaveWithNightMode() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.updatePreferencesMenuItem);
        assertTrue(shown(R.id.updatePreferences));
        TextView compress = activity.findViewById(R.id.EditCompressExtension);
        idleUntil(() -> compress.getText().length() > 0);
        // With no change made, the date-format spinner shows the format the server returned.
        assertEquals("yyyy-MM-dd HH:mm:ss", ((Spinner) activity.findViewById(R.id.EditDateFormat)).getSelectedItem());
        compress.setText(".7z");
        ((Spinner) activity.findViewById(R.id.EditDarkTheme)).setSelection(0);
        click(R.id.updatePreferencesButton);
        // one task at a time: the night mode is checked before the activity recreate it posts runs
        for (long end = System.currentTimeMillis() + 10_000; AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES; Thread.sleep(5)) {
            // Bounds the task-by-task loop to ten seconds, so a night mode that never switches
            // fails the test instead of hanging it. The 5 ms sleep lets background answers reach
            // the looper.
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // The saved values are read back from Backend and the local preferences only after night
        // mode has switched.
        assertEquals("true", Backend.user(USER).preferences.get("dark_theme"));
        assertEquals(".7z", Backend.user(USER).preferences.get("compress_extension"));
        assertEquals(".7z", activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE)
                .getString("compress_extension", null));
    }

    @Test
    public void preferencesRefuseAnEmptyExtensionBeforeAsking() throws Exception {
        open();
        TextView encrypt = activity.findViewById(R.id.EditEncryptExtension);
        idleUntil(() -> encrypt.getText().length() > 0);
        // A single space must count as empty. Validation then stops before any request, so the
        // progress overlay stays hidden and Backend keeps ".enc".
        encrypt.setText(" ");
        click(R.id.updatePreferencesButton);
        assertEquals(activity.getString(R.string.invalid_encrypt_extension),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.TextInputLayout_editEncryptExtension)).getError()));
        assertFalse(shown(R.id.progressBarHolder));
        assertEquals(".enc", Backend.user(USER).preferences.get("encrypt_extension"));
    }

    @Test
    public void panelsSwitchAndDoubleBackExits() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.updatePreferencesMenuItem);
        shadowOf(activity).clickMenuItem(R.id.accountSummaryMenuItem);
        assertTrue(shown(R.id.accountSummary));
        assertFalse(shown(R.id.updatePreferences));
        shadowOf(activity).clickMenuItem(R.id.updateSettingsMenuItem);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(R.id.accountSummary));
        assertFalse(shown(R.id.updateSettings));
        assertEquals(activity.getString(R.string.prompt_to_exit), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Logs a free user in on the login page shown, then the platinum user: only the platinum one reaches the business dashboard. */
    static void onlyPlatinumPassesTheGate(Activity a) {
        // A user on the free plan is stopped by the subscription dialog and no activity is
        // started. The platinum USER is then let through to the dashboard.
        Backend.addUser("carol", "carol@example.com", "carolpass", "free");
        AccountAccessTest.logIn(a, "carol", "carolpass");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.monthlySubscription).isShown());
        assertNull(shadowOf(a).getNextStartedActivity());
        AccountAccessTest.logIn(a, USER, PASSWORD);
        // peekNextStartedActivity leaves the intent in place, so the next line's
        // getNextStartedActivity still reads the same intent.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DashboardActivityBusiness.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsPrefsAndLeadsToTheLauncherLoginBehindTheGate() throws Exception {
        seed();
        MainActivityBusiness launcher = AccountAccessTest.launcher(1);
        AccountAccessTest.logIn(launcher, USER, PASSWORD);
        idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(DashboardActivityBusiness.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(activity).clickMenuItem(R.id.logout);
        // Logging out removes the stored username and empties the user preferences before the
        // launcher is started.
        assertNull(activity.getSharedPreferences(activity.getString(R.string.login_pref_name), Context.MODE_PRIVATE).getString("username", null));
        assertTrue(activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE).getAll().isEmpty());
        Intent intent = started();
        assertEquals(MainActivityBusiness.class.getName(), intent.getComponent().getClassName());
        MainActivityBusiness main = Robolectric.buildActivity(MainActivityBusiness.class, intent).setup().get();
        // The launcher reopened by logout shows page 1 of its pager. The gate helper then logs in
        // on that page.
        assertEquals(1, main.viewPager.getCurrentItem());
        onlyPlatinumPassesTheGate(main);
    }

    @Test
    public void feedbackAndWebsiteOpenTheirPages() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.feedback);
        Intent feedback = started();
        assertEquals(MainWebview.class.getName(), feedback.getComponent().getClassName());
        assertEquals(activity.getString(R.string.feedback), feedback.getStringExtra("url"));
        shadowOf(activity).clickMenuItem(R.id.openWebsite);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void expiredSessionLogsInSilentlyAndReopensTheDashboard() throws Exception {
        seed();
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.login_pref_name), Context.MODE_PRIVATE)
                .edit().putString("username", USER).putString("password", PASSWORD).commit();
        login();
        Backend.expireSessions();
        start();
        // A one-element array is used because the lambda can only capture effectively final
        // locals. It keeps the intent that started() consumed inside the wait, since a second call
        // would return the next start or null.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = started()) != null);
        assertEquals(DashboardActivityBusiness.class.getName(), next[0].getComponent().getClassName());
        assertEquals(USER, next[0].getStringExtra("username"));
        assertEquals("platinum", next[0].getStringExtra("role"));
    }

    @Test
    public void expiredSessionWithoutSavedCredentialsShowsTheLoginPager() throws Exception {
        seed();
        login();
        Backend.expireSessions();
        start();
        idleUntil(() -> activity.findViewById(R.id.loginUsername) != null);
        // the accounts and the message both find the session expired; on a device the second answer comes after the
        // first login page is laid out, which the stand-in's quick answers don't leave time for here
        activity.showLogin();
        idleUntil(() -> true);
        // The pager opens on the sign-up page. Moving it to item 1 brings up the login form.
        assertTrue(activity.findViewById(R.id.signupUsername).isShown());
        ViewPager pager = activity.findViewById(R.id.horizontalViewPager);
        assertTrue(pager.getAdapter() instanceof BusinessLoginPagerAdapter);
        pager.setCurrentItem(1);
        idleUntil(() -> true);
        assertTrue(activity.findViewById(R.id.loginUsername).isShown());
        onlyPlatinumPassesTheGate(activity);
    }
}
