/*
 * Runs the launch activity PageMain against server.db and checks where start-up leads. It goes to
 * login without a saved account, to home with one, back to login for a suspended member, and to an
 * upgrade prompt for a newer server version; it also covers the offline and failed-update retries.
 * launch() opens PageMain, waits until it finishes and returns the class of the activity it
 * started. Tests switch connectivity through the shadow ConnectivityManager, or route background
 * tasks through ShadowPausedAsyncTask's executor, to control timing. Idling the main looper by ten
 * seconds fires delayed retries.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    /**
     * Opens PageMain with no intent and reports where it went once it has finished.
     */
    private String launch() throws Exception {
        PageMain main = open(PageMain.class, null);
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutSavedAccountEndsOnLogin() throws Exception {
        // Besides routing to login, start-up must fill the local database. That means 18
        // districts, three news rows and the stored last-update time.
        assertEquals(PageLogin.class.getName(), launch());
        DatabaseQuery db = new DatabaseQuery(RuntimeEnvironment.getApplication());
        waitFor(() -> db.allDistrictCode().size() == 18 && db.getAllNews().size() == 3);
        assertEquals("2026-12-01 09:00:00", db.checkDBLastUpdate());
    }

    @Test
    public void withSavedAccountSignsInAndEndsOnHome() throws Exception {
        signedIn("amy", "1234");
        assertEquals(PageHome.class.getName(), launch());
    }

    @Test
    public void savedAccountOfASuspendedMemberGoesOnToLoginWithoutIt() throws Exception {
        signedIn("amy", "1234");
        // The member is suspended on the server after the account was saved, so the sign-in at
        // launch is refused.
        server.db.member("amy").put("Mem_Status", "SUSPEND");
        PageMain main = open(PageMain.class, null);
        waitFor(() -> latestDialog() != null && screen(latestDialog()).contains("你的帳號已被暫停使用"));
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(main::isFinishing);
        assertFalse(latestDialog().isShowing());
        // Confirming the notice must also clear the saved account, so sys_getac on the next
        // activity gives null.
        assertNull(new F().sys_getac(follow(main)));
    }

    @Test
    public void offlineShowsTheRetryHintAndReloadGoesOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PageMain main = open(PageMain.class, null);
        assertTrue(screen(main).contains("無法連線網絡, 10秒後重新嘗試"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reload).getVisibility());
        // The network is restored before the reload tap, so the retry goes on to login.
        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.reload).performClick();
        waitFor(main::isFinishing);
        assertEquals(PageLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerServerVersionShowsTheUpgradeDialog() throws Exception {
        // Setting user_version to 2.0 on the server makes start-up show the upgrade prompt instead
        // of going on.
        server.db.app().put("user_version", "2.0");
        PageMain main = open(PageMain.class, null);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(screen(latestDialog()).contains("家務快有新版本，請更新後再使用。"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button must open upgrade_url with ACTION_VIEW and finish PageMain.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(server.db.app().getString("upgrade_url"), store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedLastUpdateRetriesAndCarriesOn() throws Exception {
        // Without lastupdate the check fails and the offline hint shows. PageMain stays open until
        // the ten-second retry, then still goes on to login.
        server.db.app().remove("lastupdate");
        PageMain main = open(PageMain.class, null);
        waitFor(() -> screen(main).contains("無法連線網絡"));
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(main::isFinishing);
        assertEquals(PageLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startDoesNotWaitForTheStoreVersion() throws Exception {
        // storeAnswers holds each background task back, and startWaited records whether the
        // ten-second wait ran out.
        CountDownLatch storeAnswers = new CountDownLatch(1);
        boolean[] startWaited = {false};
        // a slow store page: it is read once the test lets it, or after ten seconds
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                startWaited[0] = !storeAnswers.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupted thread drops its task without running it.
                return;
            }
            task.run();
        }).start());
        PageMain main = open(PageMain.class, null);
        storeAnswers.countDown();
        assertFalse(startWaited[0]);
        waitFor(main::isFinishing);
    }

    @Test
    public void offlineRetryRunsOnceAndEndsWithTheScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PageMain main = open(PageMain.class, null);
        // Two reload taps while offline, then one retry period with the network back, must start
        // login exactly once. The second getNextStartedActivity being null proves that.
        click(main, R.id.reload);
        click(main, R.id.reload);
        shadowOf(cm).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(PageLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A PageMain destroyed while offline must start nothing when the network returns and the
        // retry time passes.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<PageMain> left = Robolectric.buildActivity(PageMain.class).setup();
        left.destroy();
        shadowOf(cm).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void userDistrictMissingFromTheDistrictTableIsLeftOut() {
        LocalDatabase local = new LocalDatabase(RuntimeEnvironment.getApplication());
        // The user district CW01 is stored locally with no matching row in the district table, and
        // userDistrictDetails must then be empty.
        local.insertStorage("storage", "userdistrict", "1", "CW01", "", "", "");
        local.close();
        assertTrue(new DatabaseQuery(RuntimeEnvironment.getApplication()).userDistrictDetails().isEmpty());
    }
}
