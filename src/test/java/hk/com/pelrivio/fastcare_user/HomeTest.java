/*
 * Drives PageHome under Robolectric as a signed-in user and checks four things: its four tabs, how
 * the "home" intent extra routes to the orders tab and picks its page, how an activity result
 * reaches the settings tab, and the home tab's news list, advert slider and booking buttons. Most
 * tests begin with home(), which signs in and opens the activity. They then act on views by
 * resource id and assert on what is shown, started or stored. server.db is edited mid-test to
 * change what later loads return, and asynchronous work is awaited with waitFor or by idling the
 * main looper before asserting.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import hk.com.pelrivio.fastcare_user.views.booking.PageBook2;
import hk.com.pelrivio.fastcare_user.views.booking.pageSkill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PageHome: its tabs and the home extra, and the home tab's news, ad slider and booking entry. */
public class HomeTest extends AppTestBase {

    /**
     * Signs amy in before the intent is built, so PageHome opens logged in. A non-null extra also
     * adds var1 to var3 with the same fixed values for every case. For example, home("booking")
     * sends home=booking plus those three extras, while home(null) sends a bare intent.
     */
    private PageHome home(String extra) throws Exception {
        signedIn("amy", "1234");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PageHome.class);
        if (extra != null) {
            in.putExtra("home", extra).putExtra("var1", "標題").putExtra("var2", "內容").putExtra("var3", "JobX");
        }
        return open(PageHome.class, in);
    }

    @Test
    public void fourTabsOpenAndSwitch() throws Exception {
        PageHome home = home(null);
        // The home tab is the one selected on open. The following tab(...) calls check the
        // fragment class that each tag resolves to.
        assertEquals("home", home.mTabHost.getCurrentTabTag());
        assertTrue(tab(home, "record") instanceof FragmentTabRecord2);
        assertTrue(tab(home, "settings") instanceof FragmentTabSettings);
        assertTrue(tab(home, "more") instanceof FragMore_MaidStyle);
        // home was asked for last, so it is expected to be visible, while "more", asked for just
        // before it, must be hidden.
        assertTrue(tab(home, "home").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("more").isVisible());
    }

    @Test
    public void homeExtraOpensOrdersTabWithItsArgument() throws Exception {
        // Each row holds the home extra, the fromHome argument the record fragment must receive,
        // and the pager page it must land on. For example, toConfirm must give fromHome
        // confirmTab_picked_helper on page 1.
        String[][] cases = {{"booking", "pendingTab", "0"}, {"toConfirm", "confirmTab_picked_helper", "1"},
                {"toComplete", "completeTab", "2"}, {"backfromchat", "confirmTab", "1"},
                {"fromJobCancel", "confirmTab_fromJobCancel", "2"}, {"fromJobAccept", "confirmTab_fromJobAccept", "0"},
                {"fromJobReminder", "confirmTab_fromJobReminder", "0"}};
        for (String[] c : cases) {
            PageHome home = home(c[0]);
            // Idling the main looper lets the posted tab switch and pager move run before they are
            // read.
            ShadowLooper.idleMainLooper();
            assertEquals(c[0], "record", home.mTabHost.getCurrentTabTag());
            Bundle args = home.getSupportFragmentManager().findFragmentByTag("record").getArguments();
            assertEquals(c[1], args.getString("fromHome"));
            // Only the fromJob... extras carry var2 into the fragment arguments. fromJobAccept
            // expects 內容, while booking or toComplete expect null.
            assertEquals(c[0].startsWith("fromJob") ? "內容" : null, args.getString("var2"));
            // pager is a static field of FragmentTabRecord2, so it is read right after each new
            // home opens and reflects that activity's routing.
            assertEquals(c[0], Integer.parseInt(c[2]), FragmentTabRecord2.pager.getCurrentItem());
        }
    }

    @Test
    public void activityResultReachesTheTabThatAskedForIt() throws Exception {
        PageHome home = home(null);
        tab(home, "settings");
        // Enters the settings edit mode, then taps the address field, which starts a search
        // activity for a result.
        home.findViewById(R.id.edit_set).performClick();
        home.findViewById(R.id.edit_adrs).performClick();
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        // The result is fed back through the activity, so the name only reaches edit_adrs if
        // PageHome forwards it to the settings fragment.
        shadowOf(home).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("name", "太古城").putExtra("latLng", new LatLng(22.286, 114.218)));
        assertEquals("太古城", ((TextView) home.findViewById(R.id.edit_adrs)).getText().toString());
    }

    @Test
    public void newsListShowsTitlesAndIconsOpensItemAndRefreshes() throws Exception {
        PageHome home = home(null);
        ListView news = home.findViewById(R.id.news_listView);
        // The adapter fills asynchronously, and three is the number of news rows present before
        // any are added.
        waitFor(() -> news.getAdapter().getCount() == 3);
        // populateItems lays the rows out so that getChildAt returns real row views.
        shadowOf(news).populateItems();
        View row = news.getChildAt(0);
        assertEquals("聖誕及新年服務安排", ((TextView) row.findViewById(R.id.news_event)).getText().toString());
        ImageView pic = row.findViewById(R.id.news_pic);
        // The icon is identified by the drawable resource it was created from, not by comparing
        // bitmaps.
        assertEquals(R.drawable.key_message, shadowOf(pic.getDrawable()).getCreatedFromResId());

        // Tapping a row opens a dialog with its title and content, and the confirm button must
        // close it.
        row.findViewById(R.id.ll_news).performClick();
        String shown = screen(latestDialog());
        assertTrue(shown, shown.contains("聖誕及新年服務安排") && shown.contains("十二月二十五日至一月一日照常提供服務"));
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        assertFalse(latestDialog().isShowing());

        // A fourth news row is added on the server side. onRefresh must fetch again and reach four
        // rows rather than keep the earlier three.
        server.db.add("news", new JSONObject().put("SID", 5).put("UserType", "User").put("NewsType", "快潔")
                .put("NewsTitle", "大掃除優惠").put("NewsDisplay", "全月八折").put("NewsContent", ""));
        ((FragmentTabHome) home.getSupportFragmentManager().findFragmentByTag("home")).onRefresh();
        waitFor(() -> news.getAdapter().getCount() == 4);
    }

    @Test
    public void newsRowsTappedWhileReloadingOpenTheirItem() throws Exception {
        signedIn("amy", "1234");
        // Built directly instead of through home(), so the controller is kept for the pause and
        // resume below.
        ActivityController<PageHome> c = Robolectric.buildActivity(PageHome.class).setup();
        ListView news = c.get().findViewById(R.id.news_listView);
        waitFor(() -> news.getAdapter().getCount() == 3);
        shadowOf(news).populateItems();
        // Two reload paths run in turn: the fragment's pull-to-refresh, and a pause followed by a
        // resume of the activity.
        for (Runnable reload : new Runnable[]{((FragmentTabHome) tab(c.get(), "home"))::onRefresh, () -> c.pause().resume()}) {
            reload.run();
            // the screen is drawn again before the news come back, and the user taps what it shows
            shadowOf(news).populateItems();
            // Taps every row still drawn while the reload is in flight. None of these clicks may
            // throw.
            for (int i = 0; i < news.getChildCount(); i++) {
                news.getChildAt(i).findViewById(R.id.ll_news).performClick();
            }
            waitFor(() -> news.getAdapter().getCount() == 3);
            shadowOf(news).populateItems();
            // Once the reload lands, the first row must still open its own news item.
            news.getChildAt(0).findViewById(R.id.ll_news).performClick();
            assertTrue(latestDialog().isShowing() && screen(latestDialog()).contains("聖誕及新年服務安排"));
            // Dismissed so the next pass starts with no dialog showing.
            latestDialog().dismiss();
        }
    }

    @Test
    public void newsNotDoubledAfterSwitchingBackToHomeTab() throws Exception {
        PageHome home = home(null);
        waitFor(() -> ((ListView) home.findViewById(R.id.news_listView)).getAdapter().getCount() == 3);
        // Leaving and returning to the home tab triggers loading again. The sleep and idle give a
        // duplicate load time to land, and the count must stay at three, not six.
        tab(home, "more");
        tab(home, "home");
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ListView) home.findViewById(R.id.news_listView)).getAdapter().getCount());
    }

    @Test
    public void sliderCyclesTheSixAdverts() throws Exception {
        SliderLayout slider = home(null).findViewById(R.id.slider);
        // mRes is private in BaseSliderView and is read by reflection to learn the drawable each
        // slide was built from.
        Field res = BaseSliderView.class.getDeclaredField("mRes");
        res.setAccessible(true);
        int[] adverts = {R.drawable.adv0001, R.drawable.adv0002, R.drawable.adv0003, R.drawable.adv0004,
                R.drawable.adv0005, R.drawable.adv0006};
        int start = slider.getCurrentPosition();
        // Waiting for the position to step by one, modulo six, proves auto-cycling runs. For
        // example, a start of 5 waits for position 0.
        waitFor(() -> slider.getCurrentPosition() == (start + 1) % adverts.length);
        // Stops auto-cycling so that the manual moves below are not raced by the timer.
        slider.stopAutoCycle();
        for (int i = 0; i < adverts.length; i++) {
            // The slide at position p must show adverts[p], checked across one full cycle of six.
            assertEquals(adverts[slider.getCurrentPosition()], res.getInt(slider.getCurrentSlider()));
            slider.moveNextPosition(false);
        }
    }

    @Test
    public void bookingButtonsOpenSkillPickerInstantAfterAsking() throws Exception {
        PageHome home = home(null);
        // imageButton3 starts pageSkill straight away with type booking.
        home.findViewById(R.id.imageButton3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(pageSkill.class.getName(), next.getComponent().getClassName());
        assertEquals("booking", next.getStringExtra("type"));

        // instant_day is static on PageBook2 and is cleared so the final assertion sees only what
        // this flow writes.
        PageBook2.instant_day = "";
        home.findViewById(R.id.imageButton2).performClick();
        // The instant button asks first, so nothing may start until the dialog is answered.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) latestDialog();
        assertTrue(screen(ask).contains("你選擇了即刻配服務!"));
        // Confirming must open pageSkill in instant mode and set instant_day to 今日.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("instant", ((pageSkill) follow(home)).type());
        assertEquals("今日", PageBook2.instant_day);
    }
}
