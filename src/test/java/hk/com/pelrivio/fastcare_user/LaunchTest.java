package hk.com.pelrivio.fastcare_user;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    private String launch() throws Exception {
        PageMain main = open(PageMain.class, null);
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutSavedAccountEndsOnLogin() throws Exception {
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
}
