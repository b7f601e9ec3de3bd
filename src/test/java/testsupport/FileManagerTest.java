package testsupport;

import android.content.Intent;

import com.mivinex.opal.ui.filemanager.FileManagerActivityBusiness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Backend;

/** Base of the file manager tests: starts FileManagerActivityBusiness as the business dashboard does. */
@Config(shadows = ShadowCastContext.class, instrumentedPackages = "com.google.android.gms.cast.framework")
public abstract class FileManagerTest extends BackendTest {

    /** Logs in and opens the given account, waiting until its root is listed. */
    protected FileManagerActivityBusiness open(String accountName, String provider) throws Exception {
        login();
        // The dashboard keeps the user's preferences from the server; the file manager reads them.
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getString(com.mivinex.opal.R.string.user_pref_name), android.content.Context.MODE_PRIVATE).edit();
        Backend.user(USER).preferences.forEach(prefs::putString);
        // commit writes the preferences before it returns, so the activity built below already
        // finds them.
        prefs.commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivityBusiness.class)
                .putExtra("username", USER).putExtra("role", "platinum")
                .putExtra("accountName", accountName).putExtra("provider", provider);
        FileManagerActivityBusiness activity = Robolectric.buildActivity(FileManagerActivityBusiness.class, intent).setup().get();
        // This wait has to come first, because the count below calls requestQueue.
        idleUntil(() -> activity.fileListAdapter != null && activity.requestQueue != null && !activity.files.isEmpty());
        // Start-up is over once the accounts dropdown is filled and the reload its first selection starts has answered:
        // that answer ends any selection made before it.
        idleUntil(() -> {
            int[] inFlight = {0};
            // The filter only counts. ++inFlight[0] stays positive, so the filter answers false
            // for every request and nothing is cancelled; inFlight ends as the number of requests
            // still queued. inFlight is an array because a lambda can change one of its elements
            // but not a captured local.
            activity.requestQueue.cancelAll(request -> ++inFlight[0] < 0);
            return !activity.accounts.isEmpty() && inFlight[0] == 0;
        });
        return activity;
    }
}
