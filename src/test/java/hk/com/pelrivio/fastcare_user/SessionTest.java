/*
 * Checks how PageHome watches the sign-in. signedIn followed by open gives a home page with a
 * saved account. ShadowLooper moves the main looper's clock by 30 minutes to fire the timed check,
 * and a play_timer broadcast to PlayReceiver asks for the same check at once. savedToken reads
 * index 2 of F.sys_getac, so a changed token shows a renewed session and null shows a logout.
 * forcedLogout waits for the dialog carrying a given message, confirms it, and asserts that
 * PageLogin follows.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The half-hourly session check of PageHome, the play_timer broadcast, and log out. */
public class SessionTest extends AppTestBase {

    private PageHome home() throws Exception {
        signedIn("amy", "1234");
        return open(PageHome.class, null);
    }

    private String savedToken() {
        String[] ac = new F().sys_getac(RuntimeEnvironment.getApplication());
        // sys_getac gives null once the account is removed, so null is returned instead of
        // indexing into it.
        return ac == null ? null : ac[2];
    }

    /** Confirms the forced-logout dialog showing that message: PageLogin opens and the account is gone. */
    private void forcedLogout(PageHome home, String message) throws Exception {
        // The dialog is looked up again on each poll, because it appears only after the server has
        // answered.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && screen(latestDialog()).contains(message));
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(home.isFinishing());
        assertEquals(PageLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(savedToken());
    }

    @Test
    public void halfHourlyCheckRenewsTheToken() throws Exception {
        home();
        // Advances the main looper's clock by exactly 30 minutes, running the delayed tasks that
        // fall due in that time.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        // The wait ends once the saved token is no longer "token-amy". The new token must then
        // equal the Token held by server.db.
        waitFor(() -> !"token-amy".equals(savedToken()));
        assertEquals(server.db.member("amy").getString("Token"), savedToken());
    }

    @Test
    public void signInElsewhereForcesLogoutAtTheNextCheck() throws Exception {
        PageHome home = home();
        // Changing the server's token makes the next check find a sign-in from elsewhere.
        server.db.member("amy").put("Token", "of-a-later-sign-in");
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        forcedLogout(home, "你的帳號已在其他裝置登入，請重新登入。");
    }

    @Test
    public void playTimerBroadcastChecksTheSessionToo() throws Exception {
        PageHome home = home();
        Intent playTimer = new Intent(home, PlayReceiver.class).putExtra("msg", "play_timer");
        home.sendBroadcast(playTimer);
        waitFor(() -> !"token-amy".equals(savedToken()));
        assertEquals(server.db.member("amy").getString("Token"), savedToken());
        server.db.member("amy").put("Mem_Status", "SUSPEND");
        // The second check calls onReceive directly and runs against the member now marked
        // SUSPEND.
        new PlayReceiver().onReceive(home, playTimer);
        forcedLogout(home, "你的帳號已被暫停使用");
    }

    @Test
    public void logoutFromSettingsClearsTheAccountAndStopsTheCheck() throws Exception {
        PageHome home = home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("settings");
        // Idling lets the settings tab build its view before btn_logout is looked up.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(screen(dialog).contains("確定登出?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertEquals(PageLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(savedToken());
        // The Runnable is held in a private field, so reflection reads it to ask the handler
        // whether it is still queued. None queued means the logout stopped the periodic check.
        Field timer = CheckLoginStatusFunction.class.getDeclaredField("updateTimer");
        timer.setAccessible(true);
        CheckLoginStatusFunction check = home.checkLoginStatusFunction;
        assertFalse(check.handler.hasCallbacks((Runnable) timer.get(check)));
    }
}
