package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

/**
 * Base of the tests that talk to the stand-in backend: starts it on the port the URL strings name
 * (inside the Robolectric sandbox, so the test and the app share its state), with a user who can
 * log in, and stops it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * These credentials are registered in startBackend and used by login().
     */
    protected static final String USER = "alice";
    protected static final String PASSWORD = "secret123";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A fresh temporary folder per test keeps files from carrying over between tests.
        backend = Backend.start(Backend.DEFAULT_PORT, data.getRoot().toPath());
        Backend.addUser(USER, "alice@example.com", PASSWORD, "platinum");
        // A new default cookie store per test drops earlier sessions. HttpURLConnection stores
        // login's session cookie here.
        CookieHandler.setDefault(new CookieManager());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Logs in at the stand-in as the app does, so the session cookie is held for the app's requests. */
    protected void login() throws Exception {
        // The port must be the one Backend.start is given.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/api/login_service_url").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", USER).put("password", PASSWORD).toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request and stores its cookie. An error status throws
        // here, so a failed login fails the test.
        c.getInputStream().close();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there), for at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check so callbacks already posted run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is still checked once after the last idle before the timeout.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // Gives Volley's worker threads time to post their answers to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
