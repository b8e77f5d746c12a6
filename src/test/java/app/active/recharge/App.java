package app.active.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import app.active.recharge.Activity.Dashboard;
import app.active.recharge.Login.Login;

/** Test helper: the backend stand-in, logging in through the app's own form, and waiting for answers. */
public class App {

    /** Starts the backend stand-in once for this JVM and puts its state back to the seed. */
    public static void freshBackend() throws Exception {
        backend.Backend.startOnce();
        control("reset");
    }

    /** Makes the backend stand-in answer the next requests with HTTP 503, as a backend that is down would. */
    public static void backendDown(int requests) throws Exception {
        control("outage?requests=" + requests);
    }

    /**
     * Scrolls the list to its end while the backend is down, waits until the failed page's loading row is hidden,
     * then scrolls up a little and to the end again, as a user trying once more. The caller waits for the new page.
     */
    public static void pageFailsThenScrollAgain(RecyclerView list, View loadingRow) throws Exception {
        backendDown(1);
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, loadingRow.getVisibility());
        waitFor(() -> loadingRow.getVisibility() != View.VISIBLE);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
    }

    private static void control(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18089/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.close();
        assertTrue(connection.getResponseCode() == 200);
        connection.disconnect();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen to change");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns the intent it used. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Logs in through Login's form and opens the Dashboard that Login starts. Login forwards a session
     * that is still logged in to its Dashboard at once, so a test logs out before logging in again.
     */
    public static Dashboard login(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNull("Login forwarded the session still logged in", shadowOf(login).peekNextStartedActivity());
        ((EditText) login.findViewById(R.id.Username)).setText(mobile);
        ((EditText) login.findViewById(R.id.pswd)).setText(password);
        login.findViewById(R.id.submit_login).performClick();
        Intent next = nextStarted(login);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** The fragment that Dashboard (or Browse_Plans) shows in R.id.frame. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(android.support.v4.app.FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
