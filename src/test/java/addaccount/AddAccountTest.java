/*
 * Each test signs in, opens DashboardActivityBusiness for USER with role platinum and waits for
 * the accounts list. It then presses an add-drive button and plays the provider's part: it answers
 * the started sign-in through receiveResult, drives DashboardWebView, sets Dropbox's
 * AuthActivity.result, or pauses and resumes the dashboard. activeRow then waits for a matching
 * active row and checks the same account at Backend, whose stored provider can differ from the
 * row's. reauthenticate seeds one expired account and presses its row's reauthenticate button.
 */
package addaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.syndoclib.ui.dashboard.DashboardWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.dashboard.adapter.AccountItem;
import standin.Backend;
import testsupport.BackendTest;

/** Adding and re-authenticating drive accounts from the business dashboard's add-drive buttons and rows. */
public class AddAccountTest extends BackendTest {

    private ActivityController<DashboardActivityBusiness> controller;
    private DashboardActivityBusiness dashboard;

    @After
    public void forgetDropboxSignIn() {
        // AuthActivity.result is static and is read when the dashboard resumes, so a value left
        // here would reach the next test's dashboard.
        AuthActivity.result = null;
    }

    private void openDashboard() throws Exception {
        login();
        // an activity the manifest does not declare can't be started, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The extras match the username and role that MainActivity's routeAfterLogin puts on the
        // dashboard Intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivityBusiness.class)
                .putExtra("username", USER).putExtra("role", "platinum");
        controller = Robolectric.buildActivity(DashboardActivityBusiness.class, intent).setup();
        dashboard = controller.get();
        idleUntil(() -> list().getAdapter() != null);
    }

    private ListView list() {
        return dashboard.findViewById(R.id.accountsListView);
    }

    /**
     * The add button is taken as the first child of the given layout.
     */
    private void clickFab(int layoutId) {
        ((ViewGroup) dashboard.findViewById(layoutId)).getChildAt(0).performClick();
    }

    /** Waits for an active row of the provider named name (any name if null); checks the account at the stand-in. */
    private AccountItem activeRow(String provider, String name, String providerAtStandIn) {
        // A one-element array lets the lambda hand back the row, since a lambda may only capture
        // effectively final locals; if several rows match, the last one wins.
        AccountItem[] found = new AccountItem[1];
        idleUntil(() -> {
            Adapter adapter = list().getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                AccountItem item = (AccountItem) adapter.getItem(i);
                if (item.provider.equals(provider) && !item.needsReauth && (name == null || name.equals(item.accountName)))
                    found[0] = item;
            }
            return found[0] != null;
        });
        // The row's accountName is the key at Backend, where the account must carry the expected
        // provider and must not be expired.
        Backend.Account account = Backend.account(USER, found[0].accountName);
        assertEquals(providerAtStandIn, account.provider);
        assertFalse(account.expired);
        return found[0];
    }

    /** The sign-in activity the dashboard started for a result, answered with the given result. */
    private Intent answer(int resultCode, Intent result) {
        // getNextStartedActivityForResult takes the intent off the queue, so each answer consumes
        // one started sign-in; receiveResult delivers the result to onActivityResult under that
        // intent's request code.
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        shadowOf(dashboard).receiveResult(started.intent, resultCode, result);
        return started.intent;
    }

    /**
     * The result Intent Google's sign-in activity returns, as GoogleSignIn.getSignedInAccountFromIntent reads it:
     * the account (made by the library's own JSON reader) with the server auth code, and the status.
     */
    private static Intent googleSignIn(String serverAuthCode) throws Exception {
        // email and serverAuthCode get the same value, so the expected row name holds whichever of
        // them the dashboard shows; the expiration lies far enough ahead that the sign-in stays
        // valid.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("email", serverAuthCode)
                .put("serverAuthCode", serverAuthCode).put("expirationTime", String.valueOf(Long.MAX_VALUE / 1000))
                .put("obfuscatedIdentifier", "1").put("grantedScopes", new JSONArray().put("https://www.googleapis.com/auth/drive")).toString());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** The provider's sign-in page is gone and the dashboard is back in front. */
    private void backFromSignIn() {
        // Pausing and then resuming runs the dashboard's onResume again, which is where the Box
        // and Dropbox flows pick up their sign-in.
        controller.pause().resume();
    }

    @Test
    public void googleDriveButtonAddsTheSignedInAccount() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabGDrive);
        answer(Activity.RESULT_OK, googleSignIn("bob@gmail.com"));
        activeRow("gdrive", "bob@gmail.com", "gdrive");
    }

    @Test
    public void gSuiteButtonAddsTheAccountAtTheGSuiteService() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabGDriveBusiness);
        // The G Suite button's account shows as a gdrive row but is stored as gsuite at Backend.
        answer(Activity.RESULT_OK, googleSignIn("team@corp.example"));
        activeRow("gdrive", "team@corp.example", "gsuite");
        // the personal button afterwards adds a personal account
        clickFab(R.id.layoutFabGDrive);
        answer(Activity.RESULT_OK, googleSignIn("bob@gmail.com"));
        activeRow("gdrive", "bob@gmail.com", "gdrive");
    }

    @Test
    public void oneDriveButtonAddsTheAccountFromTheWebViewRedirect() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabOneDrive);
        // peek leaves the started intent queued, so answer can still consume it once the WebView
        // has produced its result.
        Intent signIn = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        assertEquals(DashboardWebView.class.getName(), signIn.getComponent().getClassName());
        DashboardWebView web = Robolectric.buildActivity(DashboardWebView.class, signIn).setup().get();
        WebView view = web.findViewById(app.resources.ViewIds.onedriveWebView);
        assertEquals(signIn.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        // Only a URL containing code= is taken over. The login page loads normally, while the
        // redirect finishes the activity with that URL as result data, and its code, carol, names
        // the account.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8765/oauth/login"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:8765/oauth/redirect?code=carol"));
        assertTrue(web.isFinishing());
        answer(shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        activeRow("onedrive", "carol", "onedrive");
    }

    @Test
    public void cancelledSignInsShowTheGenericError() throws Exception {
        openDashboard();
        String error = dashboard.getString(R.string.generic_error);
        clickFab(R.id.layoutFabGDrive);
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        clickFab(R.id.layoutFabOneDrive);
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled Google result and a OneDrive result with no data each show generic_error
        // once, and no account is stored.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.user(USER).accounts.size());
    }

    @Test
    public void oneDriveBusinessButtonAddsTheAccountFromTheCodeParameter() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabOneDriveBusiness);
        // The code is read even when another parameter comes before it, so dave names the account.
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("http://localhost:8765/oauth/redirect?state=s&code=dave")));
        activeRow("onedrivebusiness", "dave", "onedrivebusiness");
    }

    @Test
    public void dropboxButtonAddsTheAccountOfTheReturnedToken() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabDropbox);
        assertEquals(AuthActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // The Dropbox answer goes through AuthActivity.result rather than an activity result, and
        // the account is named after the value passed as the access secret.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "dropbox-token").putExtra(AuthActivity.EXTRA_UID, "42");
        backFromSignIn();
        Intent relaunch = shadowOf(dashboard).getNextStartedActivity();
        // Taking the token on resume relaunches the dashboard with dropboxAuthSuccessBusiness set.
        assertTrue(relaunch.getBooleanExtra("dropboxAuthSuccessBusiness", false));
        activeRow("dropbox", "dropbox-token", "dropbox");
        // back on this dashboard later: the token is not posted again, nor the dashboard relaunched
        backFromSignIn();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void dropboxBusinessButtonAddsTheAccountFromTheCodeParameter() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabDropboxBusiness);
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("http://localhost:8765/oauth/redirect?code=erin")));
        activeRow("dropboxbusiness", "erin", "dropboxbusiness");
    }

    @Test
    public void boxButtonsPostTheSessionTokensOnResume() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabBox);
        // The Box buttons need no answer: each account appears after the dashboard resumes.
        backFromSignIn();
        String box = activeRow("box", null, "box").accountName;
        clickFab(R.id.layoutFabBoxBusiness);
        backFromSignIn();
        idleUntil(() -> dashboard.accounts.size() == 2);
        // The test expects each new account to be appended to dashboard.accounts, so the second is
        // the business one and the third the later plain one.
        assertEquals("boxbusiness", Backend.account(USER, dashboard.accounts.get(1).accountName).provider);
        assertNotNull(Backend.account(USER, box));
        // the plain Box button afterwards adds a plain Box account
        clickFab(R.id.layoutFabBox);
        backFromSignIn();
        idleUntil(() -> dashboard.accounts.size() == 3);
        assertEquals("box", Backend.account(USER, dashboard.accounts.get(2).accountName).provider);
    }

    @Test
    public void s3FormRefusesAMissingKeyOrRegionThenAddsTheAccount() throws Exception {
        openDashboard();
        clickFab(R.id.layoutFabS3Drive);
        // no access key: refused before any request
        dashboard.findViewById(R.id.submitButton).performClick();
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) dashboard.findViewById(R.id.TextInputLayout_addAccessKey)).getError());
        // no region: refused before any request, on the region field
        ((TextView) dashboard.findViewById(R.id.EditAccessKey)).setText("AKIAEXAMPLE");
        ((TextView) dashboard.findViewById(R.id.EditSecretKey)).setText("secret");
        // With the key and secret filled, only the missing region is left to refuse, with the
        // invalid_region text.
        dashboard.findViewById(R.id.submitButton).performClick();
        assertEquals(dashboard.getString(R.string.invalid_region),
                ((com.google.android.material.textfield.TextInputLayout) dashboard.findViewById(R.id.TextInputLayout_addRegion)).getError().toString());
        assertEquals(0, Backend.user(USER).accounts.size());
        ((TextView) dashboard.findViewById(R.id.EditRegion)).setText("eu-west-1");
        dashboard.findViewById(R.id.submitButton).performClick();
        // Once a region is given the account is added, named after its access key.
        activeRow("s3drive", "AKIAEXAMPLE", "s3drive");
    }

    private void reauthenticate(String provider, String name) throws Exception {
        Backend.addAccount(USER, provider, name);
        Backend.account(USER, name).expired = true;
        openDashboard();
        // The seeded account is the only one, so it is row 0 and must be flagged for
        // reauthentication.
        AccountItem row = dashboard.accounts.get(0);
        assertTrue(row.needsReauth);
        // getView builds the row for position 0 directly, so the click does not depend on the
        // ListView having laid out its children.
        list().getAdapter().getView(0, null, list()).findViewById(R.id.reauthenticateAccount).performClick();
    }

    @Test
    public void businessSignInsTheServerCannotTakeEndTheProgressAndTheReauthentication() throws Exception {
        reauthenticate("dropboxbusiness", "erin");
        // With the server stopped, the request for the sign-in result fails; the progress holder
        // must still go back to GONE and the reauthenticate flag must be cleared.
        backend.stop();
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("http://localhost:8765/oauth/redirect?code=erin")));
        View progress = dashboard.findViewById(R.id.progressBarHolder);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertFalse(dashboard.reauthenticate);
        // The OneDrive business path, with the server still stopped, must end its progress the
        // same way.
        clickFab(R.id.layoutFabOneDriveBusiness);
        answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("http://localhost:8765/oauth/redirect?state=s&code=dave")));
        idleUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void unixRowReauthenticatesTheMivinexAccount() throws Exception {
        reauthenticate("unix", USER);
        // A unix row needs no sign-in step: pressing its button alone makes it active again.
        activeRow("unix", USER, "unix");
    }

    @Test
    public void expiredRowButtonMakesTheAccountActiveAgain() throws Exception {
        reauthenticate("box", "frank@box.example");
        backFromSignIn();
        // Box reauthentication completes on resume and updates the existing account, leaving one
        // row.
        activeRow("box", "frank@box.example", "box");
        assertEquals(1, dashboard.accounts.size());
    }
}
