/*
 * Opens PageHome on its orders tab as amy and drives the pending sub-tab FragTabRec1_live against
 * server.db. It covers listing and details, the helpers who accepted an order, choosing a helper,
 * cancelling, and extra bonuses. The helpers build on each other: openHome selects the record tab,
 * pending() waits for the live fragment to show amy's order, helpers() opens the helper list from
 * its first row, and choose() picks a helper and returns the intent that follows. Because the
 * lists fill asynchronously, row and shows lay the ExpandableListView out again on every poll.
 * Assertions read row texts or the server's tables.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders tab (FragmentTabRecord2) and its pending orders with the helpers who accepted them (FragTabRec1_live). */
public class PendingOrdersTest extends AppTestBase {
    /**
     * Set by openHome and used by the lookups of fragments, dialogs and started activities, so
     * openHome has to run before any of them.
     */
    private PageHome home;

    private void openHome(Intent in) throws Exception {
        signedIn("amy", "1234");
        home = open(PageHome.class, in);
        // Selects the record tab, then idles the main looper so its pager and child fragments are
        // attached before they are searched.
        home.mTabHost.setCurrentTabByTag("record");
        ShadowLooper.idleMainLooper();
    }

    /** amy's pending orders, once their days have come in. */
    private FragTabRec1_live pending() throws Exception {
        openHome(null);
        // A one-element array, so the polling lambda can hand the fragment it finds back out.
        FragTabRec1_live[] found = new FragTabRec1_live[1];
        waitFor(() -> {
            // The record tab's child fragments are scanned on every poll because the live fragment
            // may appear later. One without a view is not yet usable.
            for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("record").getChildFragmentManager().getFragments()) {
                if (f instanceof FragTabRec1_live && f.getView() != null) {
                    found[0] = (FragTabRec1_live) f;
                }
            }
            // 共2天 in the first row marks that S801's dates have loaded, not just the order itself.
            return found[0] != null && shows(found[0], "共2天");
        });
        return found[0];
    }

    /** The helpers who accepted amy's pending order, once their scores and SIDs have come in. */
    private FragTabRec1_live helpers() throws Exception {
        FragTabRec1_live f = pending();
        // M00002 together with a 3分 score appears only once the second helper's number and score
        // have both arrived.
        row(f, 0).findViewById(R.id.tv_show_helper).performClick();
        waitFor(() -> shows(f, "M00002") && shows(f, "3分"));
        return f;
    }

    /** Whether the fragment shows the text, its list laid out anew as the next frame would. */
    private static boolean shows(Fragment f, String text) {
        // Lays the list out first, so rows added since the last frame are part of the text
        // searched.
        row(f, 0);
        return String.join("\n", texts(f.getView())).contains(text);
    }

    private static View row(Fragment f, int i) {
        ExpandableListView lv = f.getView().findViewById(R.id.lv_today);
        // Measuring and laying out in a fixed 1000 by 5000 box creates child views for the current
        // items, and i indexes those laid-out children.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 5000);
        return lv.getChildAt(i);
    }

    private Dialog dialogShowing(String text) throws Exception {
        // Returns the newest dialog only once it is showing and contains the text, so a dialog
        // left over from an earlier step is never taken.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && screen(latestDialog()).contains(text));
        return latestDialog();
    }

    /**
     * Only for AlertDialog instances, whose positive button is the confirming answer.
     */
    private static void yes(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A second pending order of amy's, S802, like S801 but with no days of its own. */
    private void secondOrder() throws Exception {
        // Copying through toString gives a separate JSONObject, so changing the ids leaves S801's
        // row untouched.
        server.db.add("services", new JSONObject(service("S801").toString()).put("_ID", "802").put("Serv_ID", "S802"));
    }

    private JSONObject service(String servId) throws Exception {
        return server.db.first("services", "Serv_ID", servId);
    }

    private String maidStatus(String servId, String maid) throws Exception {
        // Reads the status on the link row between one order and one helper.
        return server.db.first("service_maids", "Serv_ID", servId, "Maid_ID", maid).getString("Maid_Status");
    }

    /** Chooses the helper of that row and returns the next screen's intent. */
    private Intent choose(int helperRow) throws Exception {
        FragTabRec1_live f = helpers();
        // The helper row's complete button asks for confirmation. After yes, choose waits until an
        // activity has been started and then consumes it.
        row(f, helperRow).findViewById(R.id.tv_complete).performClick();
        yes(dialogShowing("決定選取服務員"));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void ordersTabTitlesAndSwipesSwitchItsThreeSubTabs() throws Exception {
        openHome(null);
        SlidingTabLayout tabs = home.getSupportFragmentManager().findFragmentByTag("record").getView().findViewById(R.id.tabs);
        // The three sub-tab titles are read from the strip. A tap on the third title must move the
        // shared pager to page 2.
        assertEquals(Arrays.asList("配對中", "已確認", "已完成/取消"), texts(tabs));
        tabs.tabStrip.getChildAt(2).performClick();
        assertEquals(2, FragmentTabRecord2.pager.getCurrentItem());
        // Moving the pager directly must update the strip's selected position and paint tab 1 with
        // tabsScrollColor.
        FragmentTabRecord2.pager.setCurrentItem(1);
        assertEquals(1, tabs.selectedPosition);
        assertEquals(home.getResources().getColor(R.color.tabsScrollColor), tabs.tabColorizer.getIndicatorColor(1));
    }

    @Test
    public void reminderPushOpensFirstSubTabAndItsNoticeCancelsTheUnmatchedOrder() throws Exception {
        // The reminder extras carry a title, a message and a var3 naming S801. fromJobReminder
        // lands on page 0.
        openHome(new Intent(RuntimeEnvironment.getApplication(), PageHome.class).putExtra("home", "fromJobReminder")
                .putExtra("var1", "未有服務員").putExtra("var2", "要取消訂單嗎？").putExtra("var3", "user_no_helper_booking_Conf:S801"));
        assertEquals(0, FragmentTabRecord2.pager.getCurrentItem());
        // Cancel on the notice, then confirm, must set both the order and its maid01 link to
        // CANCEL.
        dialogShowing("未有服務員\n\n要取消訂單嗎？").findViewById(R.id.btn_cancel).performClick();
        dialogShowing("確認取消?").findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "CANCEL".equals(service("S801").getString("Serv_Status")));
        assertEquals("CANCEL", maidStatus("S801", "maid01"));
    }

    @Test
    public void pendingListShowsOnlyPendingOrdersAndPullToRefreshReloads() throws Exception {
        FragTabRec1_live f = pending();
        String shown = String.join("|", texts(row(f, 0)));
        // The first row's full text is pinned as one joined string, so any wording or order change
        // in the row shows up here.
        assertEquals("  預  |單號： 801|皇后大道中100號|2027-01-08\n至 2027-01-09\n不固定\n共2天\n10:00 - 13:00|快潔|$600 服務費|沒有賞金/津貼|取消|賞金|查看服務員", shown);
        // No order numbered 701 may appear in the pending list.
        assertFalse(shows(f, "701"));
        // An AUTO order for three with two places left must show 1/3 matched (3 - 2 = 1), a
        // per-head wage of 900 / 3 = 300, and its own type tag.
        server.db.add("services", new JSONObject(service("S801").toString()).put("_ID", "802").put("Serv_ID", "S802")
                .put("Serv_Type", "AUTO").put("Manpower_Total", "3").put("Manpower_Remain", "2").put("Total_Wage", "900"));
        f.onRefresh();
        waitFor(() -> shows(f, "單號： 802 [已配對1/3人]") && shows(f, "$300x3 服務費") && shows(f, "  即  "));
    }

    @Test
    public void orderRowShowsItsDetails() throws Exception {
        row(pending(), 0).findViewById(R.id.touch).performClick();
        String details = screen(dialogShowing("服務詳情"));
        // The details list the skill and then each date with its time range, followed by the other
        // requests.
        assertTrue(details, details.contains("技能詳情: \n[快潔]\n家居清潔\n\n日期詳情: \n日期: 2027-01-08\n時間: 10:00 至 13:00\n\n"
                + "日期: 2027-01-09\n時間: 10:00 至 13:00\n\n\n\n其他要求: \n請帶清潔用品"));
    }

    @Test
    public void helperListShowsWhoAcceptedAndBackReturnsToTheOrders() throws Exception {
        // A 40 by 40 PNG encoded as Base64 becomes maid01's profile picture, so the first helper
        // row has an icon drawable to check.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.db.member("maid01").put("Mem_ProfilePic", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        FragTabRec1_live f = helpers();
        // each row's score, skills and number arrive by their own requests
        waitFor(() -> String.join("|", texts(row(f, 0))).matches(".* M00001\\|4\\.5分\\|快潔\\|快煮\\|單號： 801\\|\\$600 服務費.*")
                && String.join("|", texts(row(f, 1))).matches(".* M00002\\|3分\\|快潔\\|健康關顧\\|單號： 801.*"));
        View first = row(f, 0);
        View second = row(f, 1);
        // iv_fav is visible on maid01's row and kept invisible, not gone, on maid02's.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_fav).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_fav).getVisibility());
        assertNotNull(((ImageView) first.findViewById(R.id.iv_maid_icon)).getDrawable());
        // Back must return to the order rows and drop the helper rows.
        f.getView().findViewById(R.id.btn_back).performClick();
        waitFor(() -> shows(f, "查看服務員") && !shows(f, "M00001"));
    }

    @Test
    public void helperListWithNobodyShowsTheNoHelperMessage() throws Exception {
        // Every S801 link is cancelled, so no helper is left to list.
        for (JSONObject link : server.db.where("service_maids", "Serv_ID", "S801")) {
            link.put("Maid_Status", "CANCEL");
        }
        row(pending(), 0).findViewById(R.id.tv_show_helper).performClick();
        dialogShowing(home.getString(R.string.ordering_pending_no_helper));
    }

    @Test
    public void helperRowShowsSkillsAndCertificates() throws Exception {
        row(helpers(), 0).findViewById(R.id.rl_container).performClick();
        Dialog d = dialogShowing("技能詳情");
        // The message is split at the certificate label. After it there must be exactly one
        // certificate with its category, and before it six non-blank lines, since \n+ folds empty
        // lines together.
        String[] parts = ((TextView) d.findViewById(android.R.id.message)).getText().toString().split("證書: ");
        assertEquals("家務助理證書\n類別: 家居清潔", parts[1].trim());
        assertEquals(6, parts[0].trim().split("\n+").length);
    }

    @Test
    public void choosingAHelperConfirmsTheOrderAndPushesToTheHelper() throws Exception {
        // Choosing the first helper returns home with toConfirm. The order and maid01 become
        // CONFIRM while maid02 stays ACCEPT, and one push goes to maid01-device with the order
        // number, skill and full address.
        assertEquals("toConfirm", choose(0).getStringExtra("home"));
        waitFor(() -> "CONFIRM".equals(service("S801").getString("Serv_Status")) && server.db.table("pushes").length() > 0);
        assertEquals("CONFIRM", maidStatus("S801", "maid01"));
        assertEquals("ACCEPT", maidStatus("S801", "maid02"));
        JSONObject push = server.db.first("pushes", "P1", "maid01-device");
        assertEquals("工作已確認 JobConfirm", push.getString("P2") + " " + push.getString("P4"));
        assertTrue(push.getString("P3").contains("單號： 801") && push.getString("P3").contains("[快潔]\n家居清潔\n地區：\n中西區皇后大道中100號10樓A室"));
    }

    @Test
    public void anOrderForTwoGivesTheFirstHelperACopyAndTheLastTheOrder() throws Exception {
        // With two places, the first choice creates a confirmed copy S802 for maid01 with Ref_ID
        // 801, Seq 1 and both dates copied. S801 stays PENDING with 2 - 1 = 1 place left.
        service("S801").put("Manpower_Total", "2").put("Manpower_Remain", "2");
        choose(0);
        waitFor(() -> "CONFIRM".equals(maidStatus("S802", "maid01")));
        JSONObject copy = service("S802");
        assertEquals("CONFIRM 801 S801 1 2", String.join(" ", copy.getString("Serv_Status"), copy.getString("Ref_ID"),
                copy.getString("Serv_Sub_ID"), copy.getString("Seq"), copy.getString("Manpower_Total")));
        assertEquals(2, server.db.where("service_dates", "Serv_ID", "S802").size());
        assertEquals("PENDING 1", service("S801").getString("Serv_Status") + " " + service("S801").getString("Manpower_Remain"));
        // choose opens a fresh home, and the first helper row now confirms maid02 on S801 itself.
        // That sets Seq 2, keeps Ref_ID 801 and leaves 0 places.
        choose(0);
        waitFor(() -> "2".equals(service("S801").getString("Seq")));
        assertEquals("CONFIRM 801 0", service("S801").getString("Serv_Status") + " " + service("S801").getString("Ref_ID")
                + " " + service("S801").getString("Manpower_Remain"));
        assertEquals("CONFIRM", maidStatus("S801", "maid02"));
    }

    @Test
    public void aHelperConfirmedElsewhereThatDayIsRefusedAndAnExpiredOrderIsCancelled() throws Exception {
        // maid02 is already confirmed on S900 for 2027-01-09, one of S801's days, so picking
        // maid02 in row 1 is refused and S801 stays pending.
        server.db.add("service_maids", new JSONObject().put("Serv_ID", "S900").put("Maid_ID", "maid02").put("Maid_Status", "CONFIRM"));
        server.db.add("service_dates", new JSONObject().put("Serv_ID", "S900").put("Serv_Date", "2027-01-09"));
        FragTabRec1_live f = helpers();
        row(f, 1).findViewById(R.id.tv_complete).performClick();
        dialogShowing("此服務員已有工作，\n請選擇另一位。");
        assertEquals("PENDING", service("S801").getString("Serv_Status"));
        // Moving the start into the past makes the next helper-list request report the order as
        // expired and cancel it.
        service("S801").put("DateTime_From", "2026-12-01 10:00:00");
        // Waits until an order row with its show-helper button is laid out again before tapping
        // it.
        waitFor(() -> shows(f, "查看服務員"));
        row(f, 0).findViewById(R.id.tv_show_helper).performClick();
        dialogShowing("此訂單已過期。");
        assertEquals("CANCEL", service("S801").getString("Serv_Status"));
    }

    @Test
    public void cancellingAPendingOrderAsksTwiceAndCancelsIt() throws Exception {
        FragTabRec1_live f = pending();
        // Two confirmations are required before both helper links and the order are cancelled and
        // the row leaves the list.
        touch(row(f, 0), "取消");
        yes(dialogShowing("要取消服務？"));
        yes(dialogShowing("注意！取消的服務將不能還原！確定要取消服務？"));
        waitFor(() -> "CANCEL".equals(service("S801").getString("Serv_Status")));
        assertEquals("CANCEL CANCEL", maidStatus("S801", "maid01") + " " + maidStatus("S801", "maid02"));
        assertFalse(shows(f, "單號： 801"));
    }

    @Test
    public void extraBonusPerDayFromAnOrderAndOneAmountFromTheHelperList() throws Exception {
        FragTabRec1_live f = pending();
        touch(row(f, 0), "賞金");
        Dialog d = dialogShowing("請輸入每天金額(共2天)");
        ((EditText) d.findViewById(R.id.et_bonus)).setText("100");
        // The total follows the per-day input live: 100 a day over 2 days gives 200.
        assertEquals("共200元", ((TextView) d.findViewById(R.id.tv_totalBonus)).getText().toString());
        d.findViewById(R.id.btn_submit).performClick();
        // Asserted before the server write, so the row must show the new bonus as soon as it is
        // submitted.
        assertTrue(shows(f, "$200 賞金/津貼"));
        waitFor(() -> "200".equals(service("S801").getString("Extra_Wage")));
        row(f, 0).findViewById(R.id.tv_show_helper).performClick();
        waitFor(() -> shows(f, "M00002") && shows(f, "3分"));
        // From the helper list a single amount is asked for, and 50 is stored as it is, not
        // multiplied by the two days.
        touch(row(f, 1), "賞金");
        AlertDialog a = (AlertDialog) dialogShowing("請輸入金額");
        ((EditText) ((ViewGroup) a.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("50");
        yes(a);
        waitFor(() -> "50".equals(service("S801").getString("Extra_Wage")));
    }

    @Test
    public void cancellingAnOrderReloadsTheOthersAndACancelTheServerRefusesIsReported() throws Exception {
        secondOrder();
        FragTabRec1_live f = pending();
        touch(row(f, 0), "取消");
        yes(dialogShowing("要取消服務？"));
        yes(dialogShowing("注意！取消的服務將不能還原！確定要取消服務？"));
        // Also waits for server.busy(300) to report false, so the reload after the cancel has
        // settled before the list is touched again.
        waitFor(() -> "CANCEL".equals(service("S801").getString("Serv_Status")) && !server.busy(300));
        // the order left on the list still opens its details
        row(f, 0).findViewById(R.id.touch).performClick();
        press(dialogShowing("服務詳情"), DialogInterface.BUTTON_NEGATIVE);
        // an order the server no longer has can't be cancelled, and the user is told so
        server.db.remove("services", service("S802"));
        touch(row(f, 0), "取消");
        yes(dialogShowing("要取消服務？"));
        yes(dialogShowing("注意！取消的服務將不能還原！確定要取消服務？"));
        waitFor(() -> snackbarShows("網路繁忙，請稍後再試"));
    }

    @Test
    public void aBonusIsSentOnlyForTheOrderItWasTypedForAndARefusedOneIsReported() throws Exception {
        secondOrder();
        FragTabRec1_live f = pending();
        touch(row(f, 0), "賞金");
        Dialog d = dialogShowing("請輸入每天金額(共2天)");
        ((EditText) d.findViewById(R.id.et_bonus)).setText("100");
        d.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "200".equals(service("S801").getString("Extra_Wage")));
        // Opening S802's one-day dialog and submitting it unchanged must not carry over the 200
        // typed for S801.
        touch(row(f, 1), "賞金");
        dialogShowing("請輸入每天金額(共1天)").findViewById(R.id.btn_submit).performClick();
        assertFalse(String.join("|", texts(row(f, 1))).contains("$200"));
        // a bonus for an order the server no longer has is refused, and the user is told so
        server.db.remove("services", service("S802"));
        touch(row(f, 1), "賞金");
        d = dialogShowing("請輸入每天金額(共1天)");
        ((EditText) d.findViewById(R.id.et_bonus)).setText("100");
        d.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> snackbarShows("網路繁忙，請稍後再試") && !shows(f, "單號： 802"));
    }

    @Test
    public void choosingAHelperForAPostnatalOrderOffersToCallAndCallOpensTheDialer() throws Exception {
        FragTabRec1_live f = pending();
        // With Skill1_Code set to 0004, confirming a helper is followed by a prompt to call
        // 21000000.
        service("S801").put("Skill1_Code", "0004");
        row(f, 0).findViewById(R.id.tv_show_helper).performClick();
        waitFor(() -> shows(f, "M00002") && shows(f, "3分"));
        row(f, 0).findViewById(R.id.tv_complete).performClick();
        yes(dialogShowing("決定選取服務員"));
        dialogShowing("致電 21000000").findViewById(R.id.btn_confirm).performClick();
        // the last one started is the dialer, over the orders tab
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:21000000", dial.getAction() + " " + dial.getDataString());
        // The start made before the dialer is still the return home with toConfirm, so confirming
        // carried on as it does for other orders.
        assertEquals("toConfirm", shadowOf(home).getNextStartedActivity().getStringExtra("home"));
    }
}
