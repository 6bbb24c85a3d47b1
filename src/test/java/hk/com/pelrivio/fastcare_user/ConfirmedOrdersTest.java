/*
 * Robolectric tests drive the home activity's orders tab against the test server's tables,
 * covering the confirmed-orders page (pager item 1) and the history page (pager item 2). Each test
 * reaches a page through page(), which signs in and opens the home activity on its first call and
 * only switches the pager item on later calls. Rows are found by their visible texts through
 * row(), which polls, so tests can act before the lists finish loading. Extra orders are seeded
 * with order() before a page opens or before onRefresh(). Results are checked both in the server
 * tables and in the app's LocalDatabase through local(). The class-level Sdk28Toast shadow applies
 * to every test, and one test adds PlatformLog.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nispok.snackbar.SnackbarManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import hk.com.pelrivio.fastcare_user.model.LocalDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab's 已確認 (FragTabRec2_live) and 已完成/取消 (FragTabRec3_FastCompleted) pages, seeded with S701 and S702. */
@Config(shadows = ConfirmedOrdersTest.Sdk28Toast.class)
public class ConfirmedOrdersTest extends AppTestBase {
    /**
     * Null until the first page() call of a test; JUnit builds a new instance for each test
     * method, so each test signs in again.
     */
    private PageHome home;

    /** amy opens the orders tab (once) and its sub-tab item; the page once its view is there. */
    private <T extends Fragment> T page(Class<T> cls, int item) throws Exception {
        // Sign-in and opening happen once per test, so a later page() call for the other pager
        // item reuses the same activity, session and fragments.
        if (home == null) {
            signedIn("amy", "1234");
            home = open(PageHome.class, null);
            home.mTabHost.setCurrentTabByTag("record");
            // pager is read through the class, so the wait ensures the record tab has built its
            // pager before setCurrentItem is called on it.
            waitFor(() -> FragmentTabRecord2.pager != null);
        }
        FragmentTabRecord2.pager.setCurrentItem(item);
        // A one-element array lets the polling lambda hand its result out, since captured locals
        // must be effectively final.
        Object[] found = new Object[1];
        waitFor(() -> {
            // Scans the record tab's child fragments and keeps the last instance of cls whose view
            // exists; the pager can hold fragments whose views are not yet created.
            for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("record").getChildFragmentManager().getFragments()) {
                found[0] = cls.isInstance(f) && f.getView() != null ? f : found[0];
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /** The shown row whose texts include all of these, once it shows them. */
    private View row(Fragment f, String... shows) throws Exception {
        ExpandableListView lv = f.getView().findViewById(R.id.lv_today);
        View[] found = new View[1];
        waitFor(() -> {
            // Cleared on each poll so that a row recycled to show another order since the last
            // poll is not returned; the last matching child wins.
            found[0] = null;
            for (int i = 0; i < lv.getChildCount(); i++) {
                // containsAll needs every wanted string to equal one of the row's texts, so a
                // partial text such as a bare order number does not match.
                found[0] = texts(lv.getChildAt(i)).containsAll(java.util.Arrays.asList(shows)) ? lv.getChildAt(i) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Reads the list once without waiting, so it is only meaningful after the change it checks has
     * already been waited for.
     */
    private static boolean shown(Fragment f, String order) {
        return texts(f.getView().findViewById(R.id.lv_today)).contains(order);
    }

    /** An order of amy on one day, with a helper's link in the given state (none when maid is null). */
    private JSONObject order(int id, String status, String code, String day, String maid, String maidStatus) throws Exception {
        // Copies the seeded S702 by reparsing its JSON text, so the new order shares S702's other
        // fields without editing S702 itself. It gets a 09:00–12:00 slot on the given day and its
        // own Extra_Detail "要求<id>", which lets the details dialog show which order it belongs to.
        JSONObject s = new JSONObject(server.db.first("services", "Serv_ID", "S702").toString()).put("_ID", "" + id)
                .put("Serv_ID", "S" + id).put("Serv_Sub_ID", "S" + id).put("Serv_Status", status).put("Skill1_Code", code)
                .put("DateTime_From", day + " 09:00:00").put("DateTime_To", day + " 12:00:00").put("Extra_Detail", "要求" + id)
                .put("lmdate", now());
        server.db.add("services", s);
        // Adds one service date; callers may add more afterwards, as the first test does to make
        // S703 span two days.
        server.db.add("service_dates", new JSONObject().put("Serv_ID", "S" + id).put("Serv_Date", day)
                .put("DateTime_From", day + " 09:00:00").put("DateTime_To", day + " 12:00:00"));
        // With a null helper no service_maids row is written, as for the cancelled S704 in the
        // history test.
        if (maid != null) {
            server.db.add("service_maids", new JSONObject().put("Serv_ID", "S" + id).put("Maid_ID", maid)
                    .put("Maid_Status", maidStatus).put("favourite", "0").put("lmdate", now()));
        }
        // The chat test sets Serv_Type on this returned object after it has been added to the
        // table.
        return s;
    }

    private static String now() {
        // Locale.US keeps the digits ASCII whatever the default locale is, matching the lmdate
        // format of the seeded rows.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    private void photo(String memId) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all zero pixels, so this writes an 8x8 black PNG; Base64
        // turns it into text for the member's Mem_ProfilePic.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.db.member(memId).put("Mem_ProfilePic", Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    private static boolean hasPhoto(View row) {
        // A null drawable counts as no photo; a drawable that is not a BitmapDrawable would make
        // the cast throw.
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_maid_icon)).getDrawable();
        return icon != null && icon.getBitmap() != null;
    }

    private void clickPositive() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Fills the rating dialog once it shows (stars null: the bar is left as it is) and submits it. */
    private void rate(Float stars, String comment) throws Exception {
        // The rating dialog shows only after the confirm step, so the wait also requires the
        // dialog to hold the rating bar.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.rtb_score) != null);
        Dialog d = latestDialog();
        // Null keeps the bar untouched, which is how the score sent for an unrated bar is checked.
        if (stars != null) ((RatingBar) d.findViewById(R.id.rtb_score)).setRating(stars);
        ((EditText) d.findViewById(R.id.et_comment)).setText(comment);
        d.findViewById(R.id.btn_submit).performClick();
    }

    private String local(String servId, String column) {
        // Reads the app's own local service table by s_serviceid; null when no row exists, which
        // the purge check relies on.
        Cursor c = new LocalDatabase(RuntimeEnvironment.getApplication()).getSpecificItem("service", "s_serviceid", servId);
        return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
    }

    @Test
    public void confirmedOrdersShowTheirHelperAndDatesAndRefresh() throws Exception {
        // The photo is stored before the page opens so the first load fetches it.
        photo("maid01");
        FragTabRec2_live f = page(FragTabRec2_live.class, 1);
        // One service date shows as the date, "1天" and the time span all in one text.
        row(f, "單號： 701", "編號 M00001", "2026-12-18\n1天\n10:00 - 13:00", "$300 服務費");
        waitFor(() -> hasPhoto(row(f, "單號： 701")));

        // S703 gets a second date next, so its row shows a range, "不固定" and "共2天" instead of "1天";
        // its times come from order().
        order(703, "CONFIRM", "0002", "2026-12-18", "maid02", "CONFIRM");
        server.db.add("service_dates", new JSONObject().put("Serv_ID", "S703").put("Serv_Date", "2026-12-19")
                .put("DateTime_From", "2026-12-19 09:00:00").put("DateTime_To", "2026-12-19 12:00:00"));
        // onRefresh reloads directly; S701 must still be listed after the reload.
        f.onRefresh();
        row(f, "單號： 703", "編號 M00002", "2026-12-18\n至 2026-12-19\n不固定\n共2天\n09:00 - 12:00");
        assertTrue(shown(f, "單號： 701"));
    }

    @Test
    public void chatOpensPageChatOrOffersACallForConfinementCare() throws Exception {
        // Skill code 0004 with Serv_Type MANBOOK is the case where the chat button offers a call
        // instead of opening the chat page.
        order(703, "CONFIRM", "0004", "2026-12-18", "maid02", "CONFIRM").put("Serv_Type", "MANBOOK");
        FragTabRec2_live f = page(FragTabRec2_live.class, 1);
        row(f, "單號： 701").findViewById(R.id.btn_chat_hollow).performClick();
        // getNextStartedActivity removes the intent it returns, so the later assertNull shows that
        // the second click started nothing.
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(PageChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("maid01", chat.getStringExtra("maidName"));
        assertEquals("S701", chat.getStringExtra("serviceid"));
        assertEquals("", chat.getStringExtra("fromFB"));

        row(f, "單號： 703").findViewById(R.id.btn_chat_hollow).performClick();
        // The dialog must show the number to call.
        assertTrue(screen(latestDialog()).contains("55550123"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cancellingAConfirmedOrderTellsTheHelperAndMovesItToHistory() throws Exception {
        FragTabRec2_live f = page(FragTabRec2_live.class, 1);
        touch(row(f, "單號： 701", "2026-12-18\n1天\n10:00 - 13:00"), "取消");
        clickPositive();
        // Cancelling is asynchronous, so the test waits for both the JobCancel push and the status
        // change before asserting on either.
        waitFor(() -> server.db.first("pushes", "P4", "JobCancel") != null
                && "CANCEL".equals(server.db.first("services", "Serv_ID", "S701").getString("Serv_Status")));
        JSONObject push = server.db.first("pushes", "P4", "JobCancel");
        assertEquals("maid01-device", push.getString("P1"));
        assertEquals("訂單單號： 701 已取消", push.getString("P2"));
        assertTrue(push.getString("P3").contains("[快潔]\n家居清潔\n地區：\n中西區皇后大道中100號10樓A室"));
        assertEquals("CANCEL", server.db.first("service_maids", "Serv_ID", "S701").getString("Maid_Status"));
        assertFalse(shown(f, "單號： 701"));

        // Reuses the same activity and switches to the history item; onRefresh makes it load the
        // order cancelled a moment ago.
        FragTabRec3_FastCompleted history = page(FragTabRec3_FastCompleted.class, 2);
        history.onRefresh();
        touch(row(history, "單號： 701", "已取消"), "取消");
        assertTrue(screen(latestDialog()).contains("要取消服務？"));
    }

    @Test
    public void completingAndRatingGoesHomeAndKeepsTheScoreForTheHelper() throws Exception {
        FragTabRec2_live f = page(FragTabRec2_live.class, 1);
        // Completing takes a confirm click and then the rating dialog; submitting restarts the
        // home activity with the "toComplete" extra.
        row(f, "單號： 701").findViewById(R.id.tv_complete).performClick();
        clickPositive();
        rate(4f, "準時細心");
        // peekNextStartedActivity leaves the intent queued for getNextStartedActivity to read
        // afterwards.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PageHome.class.getName(), next.getComponent().getClassName());
        assertEquals("toComplete", next.getStringExtra("home"));
        assertEquals("COMPLETE", server.db.first("service_maids", "Serv_ID", "S701").getString("Maid_Status"));
        JSONObject rating = server.db.first("ratings", "Serv_ID", "S701");
        assertEquals("maid01", rating.getString("Mem_ID"));
        // A 4f rating is stored as "4", so the whole-number score is what the server receives.
        assertEquals("4", rating.getString("score"));
        assertEquals("準時細心", rating.getString("comment"));
        assertEquals("amy", rating.getString("comment_writer"));
    }

    @Test
    public void helperSkillsAndServiceDetailsShowInDialogs() throws Exception {
        // One skill row and one certificate for maid01 feed the helper dialog; the skill row is
        // expected to appear as "家居清潔－資深".
        server.db.add("skills", new JSONObject().put("Mem_ID", "maid01").put("Data_Value", "0001").put("Data_Value2", "{\"101\":\"2\"}"));
        server.db.add("certs", new JSONObject().put("Mem_ID", "maid01").put("cert_name", "家務助理證書").put("cert_description", "清潔"));
        FragTabRec2_live f = page(FragTabRec2_live.class, 1);
        row(f, "單號： 701").findViewById(R.id.ll_maid_sum).performClick();
        waitFor(() -> latestDialog() != null && screen(latestDialog()).contains("證書: 家務助理證書"));
        assertTrue(screen(latestDialog()).contains("家居清潔－資深"));
        assertTrue(screen(latestDialog()).contains(home.getString(R.string.dialog_helper_skill_title)));

        // The touch area opens the service details dialog, showing S701's date, its time span and
        // its Extra_Detail.
        row(f, "單號： 701").findViewById(R.id.touch).performClick();
        waitFor(() -> screen(latestDialog()).contains("服務詳情"));
        assertTrue(screen(latestDialog()).contains("日期: 2026-12-18\n時間: 10:00 至 13:00"));
        assertTrue(screen(latestDialog()).contains("其他要求: \n請帶備清潔用品"));
    }

    @Test
    public void historyStoresNewCompletedAndCancelledOrdersAndPurgesOldOnes() throws Exception {
        // A completed record S600 written straight into the local table with an old date; loading
        // the history must drop it both from the list and from local storage.
        new LocalDatabase(RuntimeEnvironment.getApplication()).insertCompletedService("service", 600, 0, "maid01", "舊址", "", "不固定",
                "", "", "amy", "S600", "5", "", "已完成", "0001", "", "0", "2024-01-01 10:00:00", "600");
        // S704 is cancelled and has no helper link, yet it must still be listed as cancelled.
        order(704, "CANCEL", "0001", "2026-12-20", null, null);
        FragTabRec3_FastCompleted f = page(FragTabRec3_FastCompleted.class, 2);
        row(f, "單號： 702", "已完成", "2026-12-10\n1天\n17:00 - 19:00", "$200 服務費", "$50 賞金/津貼");
        row(f, "單號： 704", "已取消");
        assertFalse(shown(f, "單號： 600"));
        assertNull(local("S600", "s_id"));
        // The local copy keeps the helper id and the lmdate of S702's seeded helper link.
        assertEquals("maid02", local("S702", "s_helperid"));
        assertEquals("2026-12-10 20:00:00", local("S702", "lastModifiedDate"));
    }

    @Test
    public void ratingFromHistoryShowsTheScoreAndComment() throws Exception {
        FragTabRec3_FastCompleted f = page(FragTabRec3_FastCompleted.class, 2);
        // "按此評分" is the prompt an unrated completed order shows.
        row(f, "單號： 702", "按此評分").findViewById(R.id.ll_rating_gp).performClick();
        rate(3f, "好味");
        View row = row(f, "單號： 702", "好味");
        // After a rating the group is disabled, so the order cannot be rated twice.
        assertFalse(row.findViewById(R.id.ll_rating_gp).isEnabled());
        assertEquals("3", local("S702", "s_score"));
        // The rating is looked up by both service and helper, since a service could hold ratings
        // for more than one helper.
        assertEquals("3", server.db.first("ratings", "Serv_ID", "S702", "Mem_ID", "maid02").getString("score"));
    }

    /** A toast as the platform makes it for an app targeting SDK 28, with its text view (Robolectric's has no view). */
    @Implements(Toast.class)
    public static class Sdk28Toast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The toast comes from ShadowToast's own makeText, and only its view is replaced by a
            // LinearLayout holding one TextView with the text.
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout view = new LinearLayout(context);
            TextView tv = new TextView(context);
            tv.setText(text);
            view.addView(tv);
            toast.setView(view);
            return toast;
        }
    }

    @Test
    public void favouriteHelperIsKeptLocallyAndByTheServer() throws Exception {
        FragTabRec3_FastCompleted f = page(FragTabRec3_FastCompleted.class, 2);
        // Each click of the like button toggles favourite, and the server and the local copy must
        // both follow: first "1", then "0".
        row(f, "單號： 702").findViewById(R.id.btn_like).performClick();
        waitFor(() -> "1".equals(server.db.first("service_maids", "Serv_ID", "S702").getString("favourite")));
        assertEquals("1", local("S702", "s_favourite"));
        assertEquals("已列入我的最愛，系統會進行自動優先配對", ShadowToast.getTextOfLatestToast());
        row(f, "單號： 702").findViewById(R.id.btn_like).performClick();
        waitFor(() -> "0".equals(server.db.first("service_maids", "Serv_ID", "S702").getString("favourite")));
        assertEquals("0", local("S702", "s_favourite"));
    }

    /** Notes 4 §6.1-2: completing a row used to empty the lists behind the others, so their taps crashed or showed the wrong order. */
    @Test
    public void afterCompletingARowTheOthersKeepTheirOwnDataAndSkippingTheRatingGoesHome() throws Exception {
        // A second confirmed order gives another row whose data must survive the completion of
        // S701.
        order(703, "CONFIRM", "0002", "2026-12-18", "maid02", "CONFIRM");
        FragTabRec2_live f = page(FragTabRec2_live.class, 1);
        row(f, "單號： 703", "編號 M00002");
        row(f, "單號： 701", "編號 M00001").findViewById(R.id.tv_complete).performClick();
        clickPositive();
        waitFor(() -> latestDialog().findViewById(R.id.rtb_score) != null);
        // Cancelling the rating dialog still sends the user home, and no rating is stored.
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("toComplete", shadowOf(home).getNextStartedActivity().getStringExtra("home"));
        assertNull(server.db.first("ratings", "Serv_ID", "S701"));

        row(f, "單號： 703").findViewById(R.id.touch).performClick();
        waitFor(() -> screen(latestDialog()).contains("服務詳情"));
        // "要求703" is the Extra_Detail order() gave S703, so the dialog is showing S703's own data.
        assertTrue(screen(latestDialog()).contains("要求703"));
        row(f, "單號： 703").findViewById(R.id.ll_maid_sum).performClick();
        waitFor(() -> screen(latestDialog()).contains(home.getString(R.string.dialog_helper_skill_title)));
    }

    /** Notes 4 §6.3-4: a record the history drops (a helper not chosen) misaligned the local insert; photos went by download order. */
    @Test
    public void historyStoresTheRightRecordsAndPutsPhotosOnTheirOwnRows() throws Exception {
        photo("maid01");
        // Puts at index 0 of service_maids a link of maid01 to S702 with status ACCEPT, a helper
        // the history must skip; the stored helper has to remain maid02.
        server.db.table("service_maids").put(0, new JSONObject().put("Serv_ID", "S702").put("Maid_ID", "maid01")
                .put("Maid_Status", "ACCEPT").put("favourite", "0").put("lmdate", "2026-12-09 10:00:00"));
        FragTabRec3_FastCompleted f = page(FragTabRec3_FastCompleted.class, 2);
        row(f, "單號： 702", "已完成");
        assertEquals("maid02", local("S702", "s_helperid"));
        // the first load's answers are all in, so none of them is counted in the refresh's round
        waitFor(() -> !server.busy(300));

        // S705's helper is maid01, the one with a photo, so after the refresh only S705's row may
        // carry the photo and S702's (maid02) may not.
        order(705, "COMPLETE", "0001", "2026-12-16", "maid01", "COMPLETE");
        f.onRefresh();
        waitFor(() -> hasPhoto(row(f, "單號： 705")));
        assertFalse(hasPhoto(row(f, "單號： 702")));
    }

    /** Notes 4 §6.5-6: a failed date request stopped all later list updates; an untouched bar sent the last dialog's score. */
    @Test
    public void ratingsUpdateTheListDespiteAFailedRequestAndSendTheScoreShown() throws Exception {
        order(706, "COMPLETE", "0001", "2026-12-16", "maid01", "COMPLETE");
        // S706's date row loses DateTime_From; rating S702 must still update its row despite this.
        server.db.first("service_dates", "Serv_ID", "S706").remove("DateTime_From");
        FragTabRec3_FastCompleted f = page(FragTabRec3_FastCompleted.class, 2);
        row(f, "單號： 702", "按此評分").findViewById(R.id.ll_rating_gp).performClick();
        rate(5f, "一流");
        row(f, "單號： 702", "一流");
        row(f, "單號： 706", "按此評分").findViewById(R.id.ll_rating_gp).performClick();
        rate(null, "一般");
        row(f, "單號： 706", "一般");
        // The bar in S706's dialog was never touched, so the score sent must be "0" and not the 5
        // from the dialog before.
        assertEquals("0", server.db.first("ratings", "Serv_ID", "S706").getString("score"));
    }

    /** Notes 4 §6.7: a recycled row kept a cancelled row's hidden icon and another row's comment. */
    @Test
    public void recycledRowsShowTheirOwnIconAndComment() throws Exception {
        // S702 is seeded as already rated with a comment, so its row shows "麻麻" at first.
        server.db.add("ratings", new JSONObject().put("Serv_ID", "S702").put("Mem_ID", "maid02").put("score", "2").put("comment", "麻麻"));
        order(704, "CANCEL", "0001", "2026-12-20", "maid01", "CANCEL");
        order(705, "COMPLETE", "0001", "2026-12-16", "maid01", "COMPLETE");
        FragTabRec3_FastCompleted f = page(FragTabRec3_FastCompleted.class, 2);
        View rated = row(f, "單號： 702", "麻麻"), cancelled = row(f, "單號： 704"), plain = row(f, "單號： 705");
        ExpandableListView lv = f.getView().findViewById(R.id.lv_today);
        // Converts S705's visible view to a flat position, then to a packed position, then to its
        // group index.
        int p705 = ExpandableListView.getPackedPositionGroup(lv.getExpandableListPosition(lv.getPositionForView(plain)));
        // Passing the cancelled row as convertView makes the adapter reuse it for S705, and the
        // helper icon's width must be above zero again.
        View again = lv.getExpandableListAdapter().getGroupView(p705, false, cancelled, lv);
        assertTrue(((ImageView) again.findViewById(R.id.iv_maid_icon)).getLayoutParams().width > 0);
        // Reusing the rated row for the unrated S705 must clear the comment text.
        again = lv.getExpandableListAdapter().getGroupView(p705, false, rated, lv);
        assertEquals("", ((TextView) again.findViewById(R.id.tv_comment)).getText().toString());
    }

    /** Log.w as the platform runs it: a null message throws (Robolectric's only records it). */
    @Implements(Log.class)
    public static class PlatformLog extends ShadowLog {
        @Implementation
        protected static int w(String tag, String msg) {
            // Throws on a null message; any other message goes on to ShadowLog, which still
            // records it.
            if (msg == null) {
                throw new NullPointerException("println needs a message");
            }
            return ShadowLog.w(tag, msg);
        }
    }

    /** With no push token yet (as here), the answer to its registration logged a null message and crashed. */
    @Test
    @Config(shadows = PlatformLog.class)
    public void theOrdersTabOpensBeforeThereIsAPushToken() throws Exception {
        // The method-level Config adds PlatformLog to the class-level toast shadow; a null log
        // message during loading would now fail the test.
        row(page(FragTabRec2_live.class, 1), "單號： 701");
        // Waits for the outstanding server answers, so that a crash in handling the push-token
        // registration answer happens inside this test.
        waitFor(() -> !server.busy(300));
    }

    /** A cancel or completion the server turned down was shown as done. */
    @Test
    public void aCancelOrCompletionTheServerTurnsDownIsReported() throws Exception {
        order(703, "CONFIRM", "0002", "2026-12-18", "maid02", "CONFIRM");
        FragTabRec2_live f = page(FragTabRec2_live.class, 1);
        View r = row(f, "單號： 701");
        row(f, "單號： 703", "編號 M00002");
        // With S701 gone from the server, its cancel request is refused and the error snackbar
        // must show.
        server.db.remove("services", server.db.first("services", "Serv_ID", "S701"));
        touch(r, "取消");
        clickPositive();
        waitFor(() -> snackbarShows("網路繁忙，請稍後再試"));

        // Keeps the first snackbar so the next wait can tell a new error message apart from the
        // one still showing.
        Object first = SnackbarManager.getCurrentSnackbar();
        // Marking S703's helper link as CANCEL makes the server refuse the completion request.
        server.db.first("service_maids", "Serv_ID", "S703").put("Maid_Status", "CANCEL");
        row(f, "單號： 703").findViewById(R.id.tv_complete).performClick();
        clickPositive();
        waitFor(() -> SnackbarManager.getCurrentSnackbar() != first && snackbarShows("網路繁忙，請稍後再試"));
    }
}
