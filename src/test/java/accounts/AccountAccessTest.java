/*
 * Runs MainActivityBusiness under Robolectric against the Backend server that BackendTest
 * provides. A test opens the launcher on a pager page, fills fields through type, clicks a form's
 * button and waits with idleUntil for the asynchronous answer, then checks error texts, started
 * intents, dialogs, toasts and the users Backend holds. The page, slide and finishedRequests
 * helpers reach into the fragment managers for a page's live fragment, a slide by its index and
 * each form's Volley queue.
 */
package accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import app.signup.ForgotPasswordFragment;
import app.signup.ImageSlideFragment;
import app.signup.LoginFragment;
import app.signup.ResetPasswordFragment;
import app.signup.SignupFragment;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;

import com.mivinex.opal.MainActivityBusiness;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;
import com.mivinex.syndoclib.ui.main.MainWebview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import testsupport.BackendTest;

/** Sign up, log in, forgot and reset password, slides and About us, crash reports: from the launcher's pager. */
public class AccountAccessTest extends BackendTest {

    /** The launcher, turned to the given page of its pager. */
    public static MainActivityBusiness launcher(int page) {
        // setup() runs create, start and resume, so the pager and its first pages exist before it
        // is turned.
        MainActivityBusiness a = Robolectric.buildActivity(MainActivityBusiness.class).setup().get();
        a.viewPager.setCurrentItem(page);
        // The condition holds at once, so this call is made only for its idling, which lets the
        // new page attach its views before fields on it are looked up.
        idleUntil(() -> true);
        return a;
    }

    /** Types into a field as a user does: it gets the focus first. */
    public static void type(Activity a, int id, String text) {
        // Activity.findViewById searches the whole window, so a field on any attached page is
        // found, not only one on the page shown.
        TextView field = a.findViewById(id);
        // Focusing is what makes the signup form look up the error view for a refusal, as the
        // crash test shows by setting text without it.
        field.requestFocus();
        field.setText(text);
    }

    /** Logs in on page 1 of the launcher. */
    public static void logIn(Activity a, String username, String password) {
        type(a, R.id.loginUsername, username);
        type(a, R.id.loginPassword, password);
        a.findViewById(R.id.loginImageButton).performClick();
    }

    static View page(MainActivityBusiness a, Class<?> type) {
        // Only the activity's top-level fragments are searched, which is where the pager's pages
        // sit; a page not yet created fails the test instead of yielding null.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type + " is not on the pager");
    }

    static CharSequence error(MainActivityBusiness a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    static void signUp(MainActivityBusiness a, String email, String username, String password) {
        type(a, R.id.signupEmail, email);
        type(a, R.id.signupUsername, username);
        type(a, R.id.signupPassword, password);
        a.findViewById(R.id.signupImageButton).performClick();
    }

    @Test
    public void signUpCreatesAFreeUserWhoGoesToTheSubscriptionDialog() {
        MainActivityBusiness a = launcher(0);
        // A new user is stored as free and shown the subscription dialog; no started activity
        // means the dashboard was not opened.
        signUp(a, "bob@example.com", "bob", "password1");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("free", Backend.user("bob").role);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.monthlySubscription).isShown());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signUpChecksTheFormAndShowsTheRefusalOfATakenUsername() {
        MainActivityBusiness a = launcher(0);
        // bob@example fails the email check and the five-letter short fails the password check,
        // each before any request, since bob is still unknown to Backend afterwards.
        signUp(a, "bob@example", "bob", "password1");
        assertEquals(a.getString(R.string.incorrect_email), error(a, R.id.signupTextInputLayoutSignupEmail));
        signUp(a, "bob@example.com", "bob", "short");
        assertEquals(a.getString(R.string.invalid_password), error(a, R.id.signupTextInputLayoutSignupPassword));
        assertNull(Backend.user("bob"));

        signUp(a, "other@example.com", USER, "password1");
        View error = a.findViewById(R.id.signupTextView2);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("alice@example.com", Backend.user(USER).email);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logInRemembersThePlatinumUserAndOpensTheBusinessDashboard() {
        MainActivityBusiness a = launcher(1);
        logIn(a, USER, PASSWORD);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivityBusiness.class.getName(), next.getComponent().getClassName());
        assertEquals(USER, next.getStringExtra("username"));
        assertEquals(PASSWORD, a.getSharedPreferences(a.getString(R.string.login_pref_name), 0).getString("password", null));
    }

    @Test
    public void logInRefusesAShortPasswordBeforeAskingAndAWrongOneAfter() {
        MainActivityBusiness a = launcher(1);
        // secret fails the form's own password check, and the progress holder staying GONE shows
        // that no request went out; wrongpass passes that check and is refused by the server.
        logIn(a, USER, "secret");
        assertEquals(a.getString(R.string.invalid_password), error(a, R.id.loginTextInputLayoutPassword));
        assertEquals(View.GONE, a.findViewById(R.id.progressBarHolder).getVisibility());

        logIn(a, USER, "wrongpass");
        View error = a.findViewById(R.id.loginTextView2);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotAndResetPasswordLetTheNewPasswordLogIn() throws Exception {
        MainActivityBusiness a = launcher(2);
        type(a, R.id.forgotEmail, "alice@example.com");
        type(a, R.id.forgotUsername, USER);
        // The forgot and reset layouts both use the id send_link, so the button is taken from the
        // wanted fragment's view; a window-wide lookup could return the other page's button.
        page(a, app.signup.ForgotPasswordFragment.class).findViewById(R.id.send_link).performClick();
        idleUntil(() -> a.viewPager.getCurrentItem() == 3);
        // Sending the link for USER's registered email and name makes Backend keep a reset code
        // and moves the pager to page 3; the test reads the code straight from Backend.
        String code = Backend.resetCode(USER);

        idleUntil(() -> true);
        type(a, R.id.resetCode, code);
        type(a, R.id.resetNewPassword, "newsecret1");
        type(a, R.id.resetConfirmPassword, "newsecret1");
        page(a, app.signup.ResetPasswordFragment.class).findViewById(R.id.send_link).performClick();
        idleUntil(() -> a.viewPager.getCurrentItem() == 1);
        assertEquals("newsecret1", Backend.user(USER).password);

        idleUntil(() -> true);
        // The old PASSWORD is now refused, and only newsecret1 opens the business dashboard.
        logIn(a, USER, PASSWORD);
        View error = a.findViewById(R.id.loginTextView2);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        logIn(a, USER, "newsecret1");
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DashboardActivityBusiness.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesAMismatchAndResetRefusesUnequalPasswords() {
        MainActivityBusiness a = launcher(2);
        type(a, R.id.forgotEmail, "mallory@example.com");
        type(a, R.id.forgotUsername, USER);
        page(a, app.signup.ForgotPasswordFragment.class).findViewById(R.id.send_link).performClick();
        View error = a.findViewById(R.id.forgot_password_textview2);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(2, a.viewPager.getCurrentItem());
        assertNull(Backend.resetCode(USER));

        a.viewPager.setCurrentItem(3);
        idleUntil(() -> true);
        type(a, R.id.resetCode, "123456");
        type(a, R.id.resetNewPassword, "newsecret1");
        type(a, R.id.resetConfirmPassword, "newsecret2");
        page(a, app.signup.ResetPasswordFragment.class).findViewById(R.id.send_link).performClick();
        assertEquals(a.getString(R.string.invalid_confirm_password), error(a, R.id.resetTextInputLayoutConfirmPassword));
    }

    @Test
    public void slideTapsOpenAboutUsAndGoBackToTheSignupForm() {
        MainActivityBusiness a = launcher(0);
        androidx.viewpager2.widget.ViewPager2 slides = a.findViewById(R.id.verticalViewPager);
        // Passing false for smoothScroll jumps straight to the slide, so the wait covers only its
        // fragment being created and given a view.
        slides.setCurrentItem(1, false);
        idleUntil(() -> slide(a, 1) != null && slide(a, 1).getView() != null);
        slide(a, 1).getView().findViewById(R.id.imageView).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(MainWebview.class.getName(), about.getComponent().getClassName());
        // The started Intent is replayed into a MainWebview; its WebView is the only child of the
        // content frame because it was set as the content view.
        MainWebview web = Robolectric.buildActivity(MainWebview.class, about).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.about_us), shadowOf(view).getLastLoadedUrl());

        slides.setCurrentItem(2, false);
        idleUntil(() -> slide(a, 2) != null && slide(a, 2).getView() != null);
        // Tapping slide 2's image scrolls the slides back to 0, where the signup form is.
        slide(a, 2).getView().findViewById(R.id.imageView).performClick();
        assertEquals(0, slides.getCurrentItem());
    }

    static ImageSlideFragment slide(MainActivityBusiness a, int index) {
        // Slides sit in the child fragment managers of the top-level fragments. The index is
        // matched because several slides can be alive at once, and null means the slide is not
        // created yet, which callers wait out.
        for (Fragment wrapper : a.getSupportFragmentManager().getFragments())
            for (Fragment f : wrapper.getChildFragmentManager().getFragments())
                if (f instanceof ImageSlideFragment && ((ImageSlideFragment) f).index == index) return (ImageSlideFragment) f;
        return null;
    }

    @Test
    public void aCrashInTheSignupAnswerIsReportedToTheServer() throws Exception {
        // A fresh process: no field has had the focus, so the refusal's error view was never looked up.
        SignupFragment.errorView = null;
        MainActivityBusiness a = launcher(0);
        ((TextView) a.findViewById(R.id.signupEmail)).setText("other@example.com");
        ((TextView) a.findViewById(R.id.signupUsername)).setText(USER);
        ((TextView) a.findViewById(R.id.signupPassword)).setText("password1");
        // With no error view, handling the refusal of USER's name throws a NullPointerException,
        // which is reported with the tag register and a tab before the trace, while the crash
        // toast is shown and progress hidden.
        a.findViewById(R.id.signupImageButton).performClick();
        idleUntil(() -> !Backend.crashReports().isEmpty());
        JSONObject report = Backend.crashReports().get(0);
        assertEquals("android", report.getString("deviceType"));
        assertTrue(report.getString("stackTrace").startsWith("register\tjava.lang.NullPointerException"));
        assertEquals(a.getString(R.string.app_crash_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.progressBarHolder).isShown());
    }

    /** Counts the requests of the pager's forms that are answered or dropped. */
    static AtomicInteger finishedRequests(MainActivityBusiness a) {
        AtomicInteger done = new AtomicInteger();
        // A copy is filled while the top-level list is iterated, adding each fragment's children
        // so that forms inside a page's child fragment manager are reached too.
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) all.addAll(f.getChildFragmentManager().getFragments());
        for (Fragment f : all) {
            RequestQueue q = f instanceof SignupFragment ? ((SignupFragment) f).requestQueue
                    : f instanceof LoginFragment ? ((LoginFragment) f).requestQueue
                    : f instanceof ForgotPasswordFragment ? ((ForgotPasswordFragment) f).requestQueue
                    : f instanceof ResetPasswordFragment ? ((ResetPasswordFragment) f).requestQueue : null;
            // Listeners catch only requests that finish after they are added, so this runs before
            // any form is submitted; fragments that are not one of the four forms give null and
            // are skipped.
            if (q != null) q.addRequestFinishedListener(r -> done.incrementAndGet());
        }
        return done;
    }

    @Test
    public void answersArrivingAfterThePagerIsClosedAreDropped() {
        Backend.addUser("bob", "bob@example.com", "password1", "free");
        // bob makes the forgot-password request valid, and the code 123456 matches the one the
        // later reset sends.
        Backend.user(USER).resetCode = "123456";
        ActivityController<MainActivityBusiness> c = Robolectric.buildActivity(MainActivityBusiness.class).setup();
        MainActivityBusiness a = c.get();
        // With page 1 shown, ViewPager's default of one page on each side keeps pages 0 and 2
        // attached, so signup, login and forgot can all be submitted from here.
        a.viewPager.setCurrentItem(1);
        idleUntil(() -> true);
        AtomicInteger sent = finishedRequests(a);
        synchronized (backend) { // the stand-in answers once the pager is gone
            signUp(a, "carol@example.com", "carol", "password1");
            logIn(a, USER, PASSWORD);
            type(a, R.id.forgotEmail, "bob@example.com");
            type(a, R.id.forgotUsername, "bob");
            page(a, ForgotPasswordFragment.class).findViewById(R.id.send_link).performClick();
            c.pause().stop().destroy();
        }
        idleUntil(() -> sent.get() == 3);

        c = Robolectric.buildActivity(MainActivityBusiness.class).setup();
        MainActivityBusiness b = c.get();
        // A new launcher on page 3 repeats the check for the reset form alone.
        b.viewPager.setCurrentItem(3);
        idleUntil(() -> true);
        AtomicInteger reset = finishedRequests(b);
        synchronized (backend) {
            type(b, R.id.resetCode, "123456");
            type(b, R.id.resetNewPassword, "newsecret1");
            type(b, R.id.resetConfirmPassword, "newsecret1");
            page(b, ResetPasswordFragment.class).findViewById(R.id.send_link).performClick();
            c.pause().stop().destroy();
        }
        idleUntil(() -> reset.get() == 1);
    }

    @Test
    public void turningThePagesStartsNoFurtherRequestWorkers() {
        MainActivityBusiness a = launcher(2);
        // NetworkDispatcher threads are Volley's request workers; their count must be the same
        // before and after the pages are turned.
        long workers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        // Going to 3 drops page 1 out of the one-page offscreen range and coming back to 2
        // rebuilds its view, so a form making a new queue with each view would add workers.
        for (int page : new int[] {3, 2, 3, 2}) {
            a.viewPager.setCurrentItem(page);
            idleUntil(() -> true);
        }
        assertEquals(workers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void aSlideKeepsItsImageWhenTheLauncherIsRecreated() {
        ActivityController<MainActivityBusiness> c = Robolectric.buildActivity(MainActivityBusiness.class).setup();
        ((androidx.viewpager2.widget.ViewPager2) c.get().findViewById(R.id.verticalViewPager)).setCurrentItem(1, false);
        idleUntil(() -> slide(c.get(), 1) != null && slide(c.get(), 1).getView() != null);
        // recreate destroys and rebuilds the launcher from saved state; slide() finds the restored
        // slide by index, so the index must come back with it, as well as the image.
        c.recreate();
        idleUntil(() -> true);
        ImageSlideFragment restored = slide(c.get(), 1);
        assertNotNull(restored);
        assertNotNull(((android.widget.ImageView) restored.getView().findViewById(R.id.imageView)).getDrawable());
    }
}
