package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bookingserver.BookingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in booking server of stubs/, reloaded from its seed
 * before each test, on a free port of 127.0.0.1. Volley answers on its own threads, so tests wait with {@link #waitFor}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        // a free port of this machine for the stand-in, so that runs side by side don't meet
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            URL.United_BASE_URL_Volley = "http://127.0.0.1:" + socket.getLocalPort() + "/";
            URL.United_BASE_URL_Volley_Dashboard = URL.United_BASE_URL_Volley;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected BookingServer server;

    @Before
    public void startServer() throws Exception {
        server = BookingServer.start();
        server.reset();
    }

    /** Lets the answers to what the test left in flight come in, so that none of them reaches the next test. */
    @After
    public void settle() throws Exception {
        waitFor(() -> !server.busy(300));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met in time");
    }

    /** A saved session of that member, as a sign-in leaves it. */
    protected void signedIn(String id, String password) throws Exception {
        String token = "token-" + id;
        server.db.member(id).put("Token", token);
        new F().sys_saveac(RuntimeEnvironment.getApplication(), id, password, token, "2026-12-17 09:00:00");
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity that the given one started last (null when none). */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(cls, next);
    }

    /** Clicks the view with that id under root and runs what the click posted. */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Touches root where the text shows, as a finger does, and runs what the touch posted. */
    protected static void touch(View root, String text) {
        View label = labelled(root, text);
        int[] at = new int[2], origin = new int[2];
        label.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        float x = at[0] - origin[0] + label.getWidth() / 2f, y = at[1] - origin[1] + label.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static View labelled(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses a dialog's button (DialogInterface.BUTTON_POSITIVE and so on). */
    protected static void press(Dialog d, int which) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Switches PageHome to the tab of that tag ("home", "record", "settings", "more") and returns its fragment. */
    protected static Fragment tab(PageHome home, String tag) {
        home.mTabHost.setCurrentTabByTag(tag);
        ShadowLooper.idleMainLooper();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the snackbar on screen shows that text. */
    protected static boolean snackbarShows(String text) {
        return SnackbarManager.getCurrentSnackbar() != null && text.contentEquals(SnackbarManager.getCurrentSnackbar().getText());
    }

    /** The texts of the visible views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static String screen(Activity a) {
        return String.join("\n", texts(a.getWindow().getDecorView()));
    }

    protected static String screen(Dialog d) {
        return String.join("\n", texts(d.getWindow().getDecorView()));
    }
}
