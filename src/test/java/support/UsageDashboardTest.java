/*
 * Checks the usage dashboard against the backend: drives are registered with files and quotas, the
 * activity is started for the logged-in user, and the test waits on the main looper for each
 * answer. Choosing a spinner entry reloads the usage list with the totals for that choice. The
 * second test shows that a refused reload raises an error toast, hides the progress view and keeps
 * the list that was already shown.
 */
package support;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.usage.UsageDashboardActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import testsupport.BackendTest;

/** Usage dashboard (business dashboard menu R.id.usageSummary): pick a drive, see its used / total space. */
public class UsageDashboardTest extends BackendTest {

    @Test
    public void choosingADriveShowsItsUsedAndTotalSpace() throws Exception {
        login();
        Path work = Backend.addAccount(USER, "gdrive", "allen@example.com");
        // The two files add up to 1000 + 500 = 1500 used bytes on this drive.
        Files.write(work.resolve("a.txt"), new byte[1000]);
        Files.createDirectories(work.resolve("docs"));
        Files.write(work.resolve("docs/b.txt"), new byte[500]);
        Backend.account(USER, "allen@example.com").quota = 10_000;
        Backend.addAccount(USER, "gdrive", "home@example.com");
        Backend.account(USER, "home@example.com").quota = 5_000;

        UsageDashboardActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.activeAccountsSpinner);
        ListView usage = activity.findViewById(R.id.usageChartListView);
        // On start the list holds one row, for the first drive only.
        idleUntil(() -> usage.getAdapter().getCount() == 1);
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("All GDrive", ((TextView) spinner.getAdapter().getView(2, null, spinner)).getText().toString());
        View row = usage.getAdapter().getView(0, null, usage);
        assertEquals("allen@example.com", ((TextView) row.findViewById(R.id.driveName)).getText().toString());
        // With 1000 bytes to a kB, 1500 / 1000 gives "1.5 kB" used and 10000 gives "10.0 kB"
        // total.
        assertEquals("1.5 kB/10.0 kB used", ((TextView) row.findViewById(R.id.usageText)).getText().toString());
        // Progress is used over total as a percentage: 1500 / 10000 × 100 = 15.
        assertEquals(15, ((ProgressBar) row.findViewById(R.id.stats_progressbar)).getProgress());

        spinner.setSelection(2);
        // Waiting on the item's name, not the row count, because the combined result is also a
        // single row.
        idleUntil(() -> activity.usageItems.get(0).name.equals("allGdrive"));
        row = usage.getAdapter().getView(0, null, usage);
        // The combined total is 10000 + 5000 = 15000 bytes, shown as 15.0 kB; the second drive is
        // empty, so the used amount stays 1.5 kB.
        assertEquals("1.5 kB/15.0 kB used", ((TextView) row.findViewById(R.id.usageText)).getText().toString());
    }

    @Test
    public void usageRefusedAfterTheSessionExpiredIsShown() throws Exception {
        login();
        Backend.addAccount(USER, "dropbox", "work");
        Backend.addAccount(USER, "gdrive", "home");
        UsageDashboardActivity activity = start();
        ListView usage = activity.findViewById(R.id.usageChartListView);
        idleUntil(() -> usage.getAdapter().getCount() == 1);

        // After this, the next usage request is refused.
        Backend.expireSessions();
        ((Spinner) activity.findViewById(R.id.activeAccountsSpinner)).setSelection(1);
        String error = activity.getString(R.string.drive_usage_error);
        // (Robolectric's spinner fires a selection twice: wait for both answers)
        idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()) && activity.progressHolder.getVisibility() == View.GONE);
        // The failed reload leaves the earlier first row in place.
        assertEquals("work", activity.usageItems.get(0).name);
    }

    /**
     * Opens the dashboard with the same extras the other tests pass, and runs it through setup so
     * its first request is sent.
     */
    private UsageDashboardActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsageDashboardActivity.class)
                .putExtra("username", USER).putExtra("role", "platinum");
        return Robolectric.buildActivity(UsageDashboardActivity.class, intent).setup().get();
    }
}
