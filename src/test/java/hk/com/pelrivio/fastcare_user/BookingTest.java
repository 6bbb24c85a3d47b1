/*
 * Drives the booking flow with Robolectric against the data held in server.db. startBooking signs
 * in, stores the districts and goes from the home page to pageSkill. choose and form pick services
 * and reach PageBook2, and pickTime, pickDates and summary then fill the form and step through its
 * dialogs up to the priced summary, which send confirms. Each helper acts on whatever latestDialog
 * returns, so they must run in the form's order. The tests check the intents, toasts and dialogs
 * that result and the rows left in the server tables.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;
import hk.com.pelrivio.fastcare_user.views.booking.PageBook2;
import hk.com.pelrivio.fastcare_user.views.booking.pageSkill;
import hk.com.pelrivio.fastcare_user.views.booking.skillMain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking: choosing services (pageSkill), the order form (PageBook2) and sending it (PageBookInstant, PageBookBooking). */
public class BookingTest extends AppTestBase {

    /** Each test starts as a fresh app does: no service chosen. */
    @Before
    public void freshChoices() {
        // skillMain keeps its selections in static fields such as SelectedSubSkill_1_Str and
        // MainSkillFour, so without this a choice made in one test would still be set in the next.
        skillMain.clearAllChoices();
    }

    /** A signed-in user, with the districts loaded at launch, presses a booking button at home once it has the profile. */
    private pageSkill startBooking(String type) throws Exception {
        signedIn("amy", "1234");
        // The districts are copied from the server table into the local database, as the launch
        // would do, so the pages that read districts find them.
        DatabaseQuery local = new DatabaseQuery(RuntimeEnvironment.getApplication());
        local.insertDistrict("sub", server.db.table("districts"));
        PageHome home = open(PageHome.class, new Intent());
        // The profile answer arrives off the main thread, and the button is only pressed once its
        // contact address has been stored locally.
        waitFor(() -> local.userData().containsKey("Mem_ContactAddr"));
        // imageButton2 starts an instant order and imageButton3 a reservation. Only the instant
        // path first shows a dialog that has to be accepted.
        click(home, type.equals("instant") ? R.id.imageButton2 : R.id.imageButton3);
        if (type.equals("instant")) {
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        pageSkill page = (pageSkill) follow(home);
        // skillMain is attached after the activity starts, and the tests click its views, so this
        // waits until the fragment can be found under its class name tag.
        waitFor(() -> page.getFragmentManager().findFragmentByTag(skillMain.class.getName()) != null);
        return page;
    }

    /** Opens a service's page, ticks its options and confirms. */
    private static void choose(pageSkill page, int service, int... options) {
        click(page, service);
        for (int option : options) {
            click(page, option);
        }
        // set_subskill commits the ticked options and closes the service page. Called with no
        // options, it confirms an empty choice, which several tests rely on.
        click(page, R.id.set_subskill);
    }

    /**
     * Builds the order form for one service with one option, then waits until the last holiday in
     * the server table has reached the local database, because holidays load after the page opens
     * and the date checks read them locally.
     */
    private PageBook2 form(String type, int service, int option) throws Exception {
        pageSkill page = startBooking(type);
        choose(page, service, option);
        click(page, R.id.btn_next);
        PageBook2 book = (PageBook2) follow(page);
        JSONArray holidays = server.db.table("holidays");
        String last = holidays.getJSONObject(holidays.length() - 1).getString("holiday_date");
        waitFor(() -> new LocalDatabase(book).findHoliday(last).getCount() == 1);
        return book;
    }

    /** Sets the start time on the time dialog, as its checks allow step by step, and presses its OK button. */
    private void pickTime(PageBook2 book, int hour, int minute) {
        click(book, R.id.lyt_time);
        android.app.AlertDialog d = (android.app.AlertDialog) latestDialog();
        // The time picker is a platform widget, so its id is looked up among the system resources
        // rather than the app's R.
        TimePicker picker = d.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        // The minute is set to 0, then the hour, then the minute, so each change is one that the
        // dialog's checks accept on its own.
        picker.setMinute(0);
        picker.setHour(hour);
        picker.setMinute(minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the form's start time and duration fields are
        // updated before the caller reads them.
        ShadowLooper.idleMainLooper();
    }

    /** Selects the dates on the calendar that the row opens and presses 完成. */
    private void pickDates(PageBook2 book, int row, Date... dates) {
        click(book, row);
        // The calendar is the first child of the AlertDialog's custom frame.
        ViewGroup custom = latestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        CalendarPickerView calendar = (CalendarPickerView) custom.getChildAt(0);
        for (Date date : dates) {
            calendar.selectDate(date);
        }
        // The latest dialog is still the calendar here, and pressing its positive button applies
        // the selected dates.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Passes the insurance notice and the declaration; returns the summary's text. */
    private String summary(PageBook2 book, int button) {
        // The first positive press accepts the insurance notice and the second accepts the
        // declaration. The third dialog is the summary, which is left open for send to confirm.
        click(book, button);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** 快潔 tomorrow from 10:30, four hours, two helpers, up to the summary with its price. */
    private PageBook2 instantSummary() throws Exception {
        PageBook2 book = form("instant", R.id.ib_skill1, R.id.sub_skill1_1);
        click(book, R.id.rb_mu);
        pickTime(book, 10, 30);
        // The duration starts at 4 here. m_time lowers it to 3, as asserted, and a_time raises it
        // back to 4, so both buttons are exercised.
        click(book, R.id.m_time);
        assertEquals("3", ((TextView) book.findViewById(R.id.time)).getText().toString());
        click(book, R.id.a_time);
        // a_man adds a second helper. The price 960 is 4 hours × 2 helpers × 120 an hour.
        click(book, R.id.a_man);
        assertEquals("開始時間 : 上午  10:30", ((TextView) book.findViewById(R.id.et_stime)).getText().toString());
        assertTrue(summary(book, R.id.btn_next).contains("港幣 $960"));
        return book;
    }

    /** Confirms the summary: the page that sends the order. */
    private Activity send(PageBook2 book) throws Exception {
        // Confirms the summary dialog that summary left open.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        return follow(book);
    }

    /** 快潔 on the given dates from 09:00, the place typed into the search box; the form before confirming. */
    private PageBook2 reservation(Date... dates) throws Exception {
        PageBook2 book = form("booking", R.id.ib_skill1, R.id.sub_skill1_1);
        // The place autocomplete fragment's view holds the search text box as child 0 and the
        // search button as child 1. Typing into it and clicking sets the workplace without opening
        // a place picker.
        View place = book.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        ((EditText) ((ViewGroup) place).getChildAt(0)).setText("灣仔軒尼詩道1號");
        ((ViewGroup) place).getChildAt(1).performClick();
        pickDates(book, R.id.lyt_date, dates);
        pickTime(book, 9, 0);
        return book;
    }

    private void holiday(Date d) throws Exception {
        // Holidays are keyed as yyyyMMdd, the same format that form queries findHoliday with.
        server.db.add("holidays", new JSONObject().put("holiday_date", format(d, "yyyyMMdd")).put("holiday_details", "假期"));
    }

    /** The first day from then on that is neither a holiday nor a day of an order already there. */
    private int freeDay(int fromToday) throws Exception {
        // Steps forward one day at a time while the date is a holiday (yyyyMMdd) or already has an
        // order in service_dates (yyyy-MM-dd). The two tables format dates differently. For
        // example, if day 10 is a holiday and day 11 has an order, freeDay(10) returns 12.
        while (server.db.first("holidays", "holiday_date", format(day(fromToday), "yyyyMMdd")) != null
                || server.db.first("service_dates", "Serv_Date", format(day(fromToday), "yyyy-MM-dd")) != null) {
            fromToday++;
        }
        return fromToday;
    }

    /**
     * The date is relative to the current clock, so day(1) is tomorrow and the dates differ from
     * run to run.
     */
    private static Date day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return c.getTime();
    }

    private static String format(Date d, String pattern) {
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray all = server.db.table("services");
        // Orders are appended to the table, so the last row is the newest order.
        return all.getJSONObject(all.length() - 1);
    }

    private void waitForDialog(String text) throws Exception {
        // latestDialog can be null before any dialog has been shown, and waitFor keeps polling
        // until one contains the text.
        waitFor(() -> latestDialog() != null && screen(latestDialog()).contains(text));
    }

    /** What the pending orders list on the orders tab shows (empty until it has come in). */
    private static String pendingList(PageHome home) {
        // The orders tab fragment is tagged "record". Until it and its live list exist this
        // returns "", so waitFor keeps polling.
        Fragment record = home.getSupportFragmentManager().findFragmentByTag("record");
        for (Fragment f : record == null ? new ArrayList<Fragment>() : record.getChildFragmentManager().getFragments()) {
            if (f instanceof FragTabRec1_live && f.getView() != null) {
                ExpandableListView list = f.getView().findViewById(R.id.lv_today);
                // Robolectric does not lay out views by itself. Measuring and laying the list out
                // in a large frame makes it create its rows before texts reads them.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 5000);
                return String.join("\n", texts(list));
            }
        }
        return "";
    }

    @Test
    public void choosingServicesShowsPricesAppliesTheRulesAndOpensTheForm() throws Exception {
        pageSkill page = startBooking("instant");
        // The price list has already been saved to the local database by the time the page can be
        // used, and the count is the number of rows this query returns.
        assertEquals(46, new LocalDatabase(page).getSpecificItem("price", "skill", "").getCount());
        assertEquals("資深\n$150/小時", ((TextView) page.findViewById(R.id.high)).getText().toString());
        choose(page, R.id.ib_skill1, R.id.sub_skill1_1);
        // Once cleaning is chosen, the monthly service button (ib_skill4) can no longer be
        // clicked.
        assertFalse(page.findViewById(R.id.ib_skill4).isClickable());
        choose(page, R.id.ib_skill2, R.id.sub_skill2_2);
        choose(page, R.id.ib_skill5, R.id.sub_skill5_1);
        click(page, R.id.btn_info);
        assertEquals(Service_Ref.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(page, R.id.btn_next);
        Intent form = shadowOf(page).getNextStartedActivity();
        assertEquals(PageBook2.class.getName(), form.getComponent().getClassName());
        assertEquals("instant", form.getStringExtra("type"));
        // requiredskill is sent as a JSON array, and special_1 carries "3service" for the three
        // services chosen.
        assertEquals("[{\"skill\":\"0007\"}]", form.getStringExtra("requiredskill"));
        assertEquals("3service", form.getStringExtra("special_1"));
    }

    @Test
    public void droppingASeniorOnlyItemGoesBackToBasicAndAnEmptyPageAddsNoSummary() throws Exception {
        pageSkill page = startBooking("booking");
        // Confirming the monthly page with nothing ticked leaves its summary string empty.
        choose(page, R.id.ib_skill4);
        assertEquals("", skillMain.SelectedSubSkill_4_Str);
        // Ticking sub_skill1_4 moves the level to senior (high). Unticking it in the next choose
        // moves the level back to low, and the summary then shows basic.
        choose(page, R.id.ib_skill1, R.id.sub_skill1_1, R.id.sub_skill1_4);
        assertTrue(((RadioButton) page.findViewById(R.id.high)).isChecked());
        choose(page, R.id.ib_skill1, R.id.sub_skill1_4);
        assertTrue(((RadioButton) page.findViewById(R.id.low)).isChecked());
        assertEquals("家居清潔 - 基本\n", skillMain.SelectedSubSkill_1_Str);
    }

    @Test
    public void choicesOfAPageLeftByBackAreNotSent() throws Exception {
        pageSkill page = startBooking("booking");
        choose(page, R.id.ib_skill4, R.id.sub_skill4_5_exp);
        // The first back press closes the service page and the second finishes the activity.
        for (int i = 0; i < 2; i++) {
            page.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.isFinishing());
        // In a fresh booking, the monthly choice left behind by back is not counted, so next is
        // refused as if nothing were chosen.
        page = startBooking("booking");
        click(page, R.id.btn_next);
        assertEquals("請選擇最少一項服務", ShadowToast.getTextOfLatestToast());
        choose(page, R.id.ib_skill1, R.id.sub_skill1_1);
        click(page, R.id.btn_next);
        assertTrue(skillMain.MainSkillFour.isEmpty());
    }

    @Test
    public void failedPriceListIsReported() throws Exception {
        // A row that cannot be parsed makes the price list request fail, and the page reports it
        // as a connection problem.
        server.db.table("prices").put("a row the server cannot read");
        open(pageSkill.class, new Intent().putExtra("type", "booking"));
        waitFor(() -> snackbarShows("無法連接網路，請檢查連線狀態"));
    }

    @Test
    public void emptyChoicesAreRefusedAndACancelledChoiceDoesNotCarryOver() throws Exception {
        pageSkill page = startBooking("booking");
        click(page, R.id.btn_next);
        assertEquals("請選擇最少一項服務", ShadowToast.getTextOfLatestToast());
        // A service confirmed with no option counts as no choice, so next starts nothing.
        choose(page, R.id.ib_skill1);
        click(page, R.id.btn_next);
        assertNull(shadowOf(page).getNextStartedActivity());
        choose(page, R.id.ib_skill5, R.id.sub_skill5_2);
        choose(page, R.id.ib_skill2, R.id.sub_skill2_3);
        click(page, R.id.btn_back);
        assertEquals(PageHome.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        page = startBooking("booking");
        choose(page, R.id.ib_skill2, R.id.sub_skill2_4);
        assertEquals("煲湯 - 基本\n", skillMain.SelectedSubSkill_2_Str);
        // Choosing the same option again unticks it, which leaves soup unchosen, so the monthly
        // service can then be opened.
        choose(page, R.id.ib_skill2, R.id.sub_skill2_4);
        click(page, R.id.ib_skill4);
        assertEquals("基本 $11,000/月", ((TextView) page.findViewById(R.id.sub_skill4_1_basic)).getText().toString());
        click(page, R.id.btn_Pricing);
        assertEquals(Pricing_Pent.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        click(page, R.id.sub_skill4_5_exp);
        click(page, R.id.set_subskill);
        assertEquals("每月26天 一天8小時 - 資深\n資深 $29,500/月 \n", skillMain.SelectedSubSkill_4_Str);
        assertFalse(page.findViewById(R.id.ib_skill1).isClickable());
        // With the monthly service chosen, the level option shows 報價項目 instead of an hourly rate.
        assertEquals("報價項目", ((TextView) page.findViewById(R.id.high)).getText().toString());
        click(page, R.id.btn_next);
        assertEquals("[{\"skill\":\"0004\"}]", shadowOf(page).getNextStartedActivity().getStringExtra("requiredskill"));
    }

    @Test
    public void instantOrderIsStoredAndShowsItsNumber() throws Exception {
        Activity sending = send(instantSummary());
        waitForDialog("訂單編號: ");
        JSONObject order = lastOrder();
        assertTrue(screen(latestDialog()).contains("訂單編號: " + order.getString("_ID")));
        String tomorrow = format(day(1), "yyyy-MM-dd");
        // The fields are joined with | so a single assert shows them all. The end time is four
        // hours after 10:30, the wage is the 960 from the summary, and the workplace is the
        // profile address.
        assertEquals("amy|PENDING|AUTO|0001|960|2|" + tomorrow + " 10:30:00|" + tomorrow + " 14:30:00|中西區皇后大道中100號",
                String.join("|", order.getString("User_ID"), order.getString("Serv_Status"), order.getString("Serv_Type"),
                        order.getString("Skill1_Code"), order.getString("Total_Wage"), order.getString("Manpower_Total"),
                        order.getString("DateTime_From"), order.getString("DateTime_To"), order.getString("Data_Value_Workplace")));
        // An instant order has a single row in service_dates.
        assertEquals(1, server.db.where("service_dates", "Serv_ID", order.getString("Serv_ID")).size());
        assertEquals("0001", order.getJSONArray("workplace").getJSONObject(2).getString("Data_Value"));
        latestDialog().findViewById(R.id.btn_confirm).performClick();
        // peekNextStartedActivity leaves the intent in place, so follow can still start the home
        // page from it.
        assertEquals("booking", shadowOf(sending).peekNextStartedActivity().getStringExtra("home"));
        PageHome home = (PageHome) follow(sending);
        // The pending orders load after the home page opens, so the list is polled until the new
        // 10:30 to 14:30 order appears.
        waitFor(() -> pendingList(home).contains("10:30 - 14:30"));
    }

    @Test
    public void zeroRatesShowAndSendAPriceByItem() throws Exception {
        // Both junior rates, instant and booking, are set to 0. The summary and the stored
        // Total_Wage then show 按項目收費 instead of an amount.
        server.db.first("prices", "skill", "instant_junior").put("value", 0);
        server.db.first("prices", "skill", "book_junior").put("value", 0);
        PageBook2 book = form("instant", R.id.ib_skill1, R.id.sub_skill1_1);
        pickTime(book, 10, 30);
        assertTrue(summary(book, R.id.btn_next).contains("服務總額: \n按項目收費\n"));
        send(book);
        waitForDialog("訂單編號: ");
        assertEquals("按項目收費", lastOrder().getString("Total_Wage"));
        assertTrue(summary(reservation(day(freeDay(10))), R.id.btn_confirm).contains("服務總額: \n按項目收費\n"));
    }

    @Test
    public void secondOrderOnTheSameDateIsADuplicate() throws Exception {
        send(instantSummary());
        waitForDialog("訂單編號: ");
        // The refused second order must not add a row, so the table length is compared before and
        // after.
        int orders = server.db.table("services").length();
        send(instantSummary());
        waitForDialog("閣下已於同日發出相同的訂單");
        assertEquals(orders, server.db.table("services").length());
    }

    @Test
    public void reservationLeavesOutHolidaysAndIsStored() throws Exception {
        // Three free days are found from day 10 onward, and the third is made a holiday only
        // afterwards, so the summary counts 2 days. 600 is 2 days × 3 hours, from 09:00 to 12:00
        // as the stored times show, × 100 an hour.
        int first = freeDay(10), second = freeDay(first + 1), third = freeDay(second + 1);
        holiday(day(third));
        PageBook2 book = reservation(day(first), day(second), day(third));
        String summary = summary(book, R.id.btn_confirm);
        assertTrue(summary, summary.contains("[天數: 2]") && summary.contains("港幣 $600"));
        send(book);
        waitForDialog("訂單編號: ");
        JSONObject order = lastOrder();
        List<JSONObject> days = server.db.where("service_dates", "Serv_ID", order.getString("Serv_ID"));
        assertEquals(2, days.size());
        assertEquals(format(day(first), "yyyy-MM-dd") + " 09:00:00", days.get(0).getString("DateTime_From"));
        assertEquals(format(day(second), "yyyy-MM-dd") + " 12:00:00", days.get(1).getString("DateTime_To"));
        JSONArray workplace = order.getJSONArray("workplace");
        // The order type, the typed address and two workplace values are joined with | so one
        // comparison covers them all.
        assertEquals("MANBOOK|灣仔軒尼詩道1號|0100|0101", order.getString("Serv_Type") + "|" + order.getString("Data_Value_Workplace")
                + "|" + workplace.getJSONObject(1).getString("Data_Value") + "|" + workplace.getJSONObject(2).getString("Data_Value"));
    }

    @Test
    public void reservationOnHolidaysOnlyIsRefusedUnlessHolidaysAreIncluded() throws Exception {
        // A free day is found first, then made a holiday, so it is the only date in the period.
        Date holiday = day(freeDay(20));
        holiday(holiday);
        PageBook2 book = form("booking", R.id.ib_skill1, R.id.sub_skill1_1);
        // rB1 switches the form to a fixed period with a start date, an end date and weekdays.
        click(book, R.id.rB1);
        pickDates(book, R.id.lyt_Fixed_Startdate, holiday);
        pickDates(book, R.id.lyt_Fixed_Enddate, holiday);
        Calendar c = Calendar.getInstance();
        c.setTime(holiday);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes this array:
        // Sunday maps to tB7 and Monday to tB1.
        int[] weekdays = {R.id.tB7, R.id.tB1, R.id.tB2, R.id.tB3, R.id.tB4, R.id.tB5, R.id.tB6};
        click(book, weekdays[c.get(Calendar.DAY_OF_WEEK) - 1]);
        pickTime(book, 9, 0);
        // The refusal shows only a toast. The same dialog is still the latest, so no summary was
        // opened.
        Dialog before = latestDialog();
        click(book, R.id.btn_confirm);
        assertEquals("如不包括公眾假期，請至少選擇一天可服務日期", ShadowToast.getTextOfLatestToast());
        assertSame(before, latestDialog());
        // Once holidays are included, the single holiday counts as a service day.
        click(book, R.id.rB_holiday_t);
        assertTrue(summary(book, R.id.btn_confirm).contains("[天數: 1]"));
    }

    @Test
    public void beautyServiceKeepsItsOneHourSoItMayStartAfter2000() throws Exception {
        PageBook2 book = form("booking", R.id.ib_skill6, R.id.sub_skill6_1_basic);
        pickTime(book, 21, 0);
        // The beauty service keeps its duration at 1 hour even though the start is 21:00.
        assertEquals("1", ((TextView) book.findViewById(R.id.time)).getText().toString());
        assertEquals("開始時間 : 下午  9:00", ((TextView) book.findViewById(R.id.et_stime)).getText().toString());
    }

    @Test
    public void failedSubmissionIsRetriedThenShowsItsCodes() throws Exception {
        PageBook2 book = reservation(day(freeDay(10)));
        summary(book, R.id.btn_confirm);
        // Replacing the stored token makes the saved session token stale, so the submission fails.
        // The error dialog with the reference codes appears after the retries.
        server.db.member("amy").put("Token", "a later sign-in");
        send(book);
        waitForDialog("參考代碼: 1, 1, 1 ");

        book = instantSummary();
        // With the member removed, the instant order fails in the same way and shows 未能發出訂單.
        server.db.remove("members", server.db.member("amy"));
        send(book);
        waitForDialog("參考代碼: 1, 1, 1 ");
        assertTrue(screen(latestDialog()).contains("未能發出訂單"));
    }

    /** Where the theme shows the time picker as spinners, minutes go in quarters, and cancelling keeps the time. */
    @Test
    public void spinnerTimePickerTakesQuartersAndCancelKeepsTheTime() throws Exception {
        PageBook2 book = form("booking", R.id.ib_skill1, R.id.sub_skill1_1);
        // Under Holo Light the TimePicker shows spinners, and the form's minute spinner then
        // offers quarters only.
        book.getTheme().applyStyle(android.R.style.Theme_Holo_Light, true);
        click(book, R.id.lyt_time);
        android.app.AlertDialog d = (android.app.AlertDialog) latestDialog();
        TimePicker picker = d.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        NumberPicker minutes = picker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        assertArrayEquals(new String[]{"00", "15", "30", "45"}, minutes.getDisplayedValues());
        picker.setHour(10);
        // On the quarter spinner the minute value is an index into the displayed values, so 2
        // selects "30" and the start becomes 10:30.
        picker.setMinute(2);
        press(d, DialogInterface.BUTTON_POSITIVE);
        TextView start = book.findViewById(R.id.et_stime);
        assertEquals("開始時間 : 上午  10:30", start.getText().toString());
        click(book, R.id.lyt_time);
        // The same dialog object is reused. Setting 11 and then cancelling leaves the start at
        // 10:30.
        picker.setHour(11);
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("開始時間 : 上午  10:30", start.getText().toString());
    }

    /** Leaving the matching page by back while the order is still being answered: no answer comes back to it. */
    @Test
    public void leavingTheMatchingPageDropsItsPendingAnswer() throws Exception {
        PageBook2 book = instantSummary();
        Dialog before = latestDialog();
        Activity sending;
        // While this block holds the lock on server.db, the order cannot be answered, so the back
        // presses all happen before any answer.
        synchronized (server.db) { // the stand-in answers once the test lets go of its data
            sending = send(book);
            for (int i = 0; i < 12; i++) {
                sending.onBackPressed();
            }
        }
        assertTrue(sending.isFinishing());
        // Waits until server.busy(300) is false, then checks that no dialog was opened for the
        // answer.
        waitFor(() -> !server.busy(300));
        assertSame(before, latestDialog());
    }
}
