/*
 * Collects the time, dates, place and contact details for a service order whose services were
 * picked earlier into the shared skillMain selection, shows a priced summary, and hands a JSON
 * order to the next screen. onCreate and onResume read skillMain.SelectedSkill to set the s1..s6
 * flags, the date mode DayMode and the hour mode from starting_hour_mode, which sets the default
 * length i_time and which time rows are visible. The time dialog and the hour buttons keep hour_s,
 * min_s and i_time in step, and mathc_start_end_time turns them into s_time and e_time. Pressing
 * confirm (type "booking") or next (any other type) runs the place, field and date checks and may
 * show insurance notices; then confirm_booking or confirm_instant builds the summary, and its
 * positive button calls intent_data to pack the order and starts PageBookBooking or
 * PageBookInstant. Holiday lookups through LocalDatabase drop public holidays from the dates, the
 * day counts and the JSON unless w_holiday is set.
 */
package hk.com.pelrivio.fastcare_user.views.booking;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.timessquare.CalendarPickerView;

import hk.com.pelrivio.fastcare_user.CustomTimePickerDialog;
import hk.com.pelrivio.fastcare_user.DurationTimePickDialog;
import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.R;
import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;
import hk.com.pelrivio.fastcare_user.model.SystemTune;
import hk.com.pelrivio.fastcare_user.model.VolleyFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only btn_next and btn_confirm are handled by onClick(View); every other control gets its own
 * anonymous listener in onCreate, onResume or setToggleButton, so a new button needs either a case
 * in onClick or its own listener.
 */
public class PageBook2 extends AppCompatActivity implements View.OnClickListener {
    EditText et_full_addr,
            et_tel_on_order, et_name, et_tel, et_add;
    TextView tv_name, tv_add, time_pick, tv_date, tv_etime, date_pick_Fixed_Start, date_pick_Fixed_End;
    LinearLayout lyt_date, lyt_time, lyt_repeat, lyt_today, lyt_Fixed_Startdate, lyt_Fixed_Enddate, LL_StartTime,
            ll_holiday;
    LinearLayout lL_book;
    ImageButton imgBtn_date, reset;
    RadioGroup rG, rG_holiday;
    RadioButton rb_day, rb_week, rb_au, rb_mu, rB_holiday_t, rB_holiday_f, rB_insur_t, rB_insur_f;
    /**
     * fL0 is made visible in the "(不固定)" free-date mode and fL1 in the "(固定日期)" fixed-range mode;
     * the day-mode radios and both skill loops show one and hide the other.
     */
    FrameLayout fL0, fL1;
    /**
     * The seven weekday toggles; setToggleButton ties tB1..tB7 to the counters w1..w7, which the
     * fixed-range code reads as Monday..Sunday.
     */
    ToggleButton tB1, tB2, tB3, tB4, tB5, tB6, tB7;
    View view_holiday;
    /**
     * Static, so it outlives this activity: it is 0 until either insurance radio is tapped, then
     * 1, and each confirm dialog's positive button puts it back to 0. onClick reads 0 as "not
     * answered" and routes the order through the insurance notices.
     */
    static int insur_pressed;
    /**
     * Static; set true by the insurance-yes radio, false by the insurance-no radio and at the end
     * of onCreate. Together with insur_pressed it decides in onClick whether the insurance notices
     * come before the summary.
     */
    static boolean show_insur_dialog;
    Button next, confirm, btn_update, back;
    String requiredskill, type;
    TextView tV_insur;
    public static Boolean NoEndTime;

    /**
     * Calendar view of whichever date dialog was opened last. Each showCalendarInDialog variant
     * replaces it before the caller runs init on it, and onConfigurationChanged unfixes and
     * refixes its size.
     */
    private CalendarPickerView dialogView;
    ImageView a_time, m_time, a_man, m_man;
    CheckBox repeat;
    /**
     * Last date dialog built by a showCalendarInDialog variant; onConfigurationChanged only
     * touches dialogView when this dialog is on screen.
     */
    private AlertDialog theDialog;
    /**
     * Static handle set in the constructor to the newest instance, so code outside this class can
     * reach the running screen through the class.
     */
    public static Activity PageBook2Act;
    TextView date_pick, time, man;

    /**
     * Dates chosen in the multi-select calendar for the free-date mode. The calendar's done button
     * replaces the list as a whole, and countFlexableDay, get_dateset, check_dateset_holiday and
     * intent_data all read it.
     */
    ArrayList<Date> dates = new ArrayList<>();
    /**
     * Selection of the single-choice start-date dialog, fed back as its preselected date; the
     * checks and the JSON parse the text of date_pick_Fixed_Start instead of this list.
     */
    ArrayList<Date> dates_Fixed_Startdate = new ArrayList<>();
    /**
     * Selection of the single-choice end-date dialog, fed back as its preselected date; the checks
     * and the JSON parse the text of date_pick_Fixed_End instead of this list.
     */
    ArrayList<Date> dates_Fixed_Enddate = new ArrayList<>();

    VolleyFunction SF;
    /**
     * Service length in hours per worker. It is a Double so endTimeAdd can take half-hour values;
     * it starts at 3.0 and is reset to 3, 5, 1 or 4 by the hour mode, and the prices use only its
     * whole-hour part.
     */
    Double i_time = 3.0;
    /**
     * Last length set by the hour buttons as text, e.g. "4" for 4.0 or "4.5" for 4.5; setHourMode
     * shows it instead of the mode default when it is not empty.
     */
    String hour_sum = "";
    /**
     * w1..w7 go up by one when a weekday toggle is checked and down when it is unchecked, so 1
     * means the day is on. year_x..min_x hold the date and time taken in onCreate, hour_s/min_s
     * the chosen start, and i_man the worker count kept between 1 and 6.
     */
    int w1 = 0, w2 = 0, w3 = 0, w4 = 0, w5 = 0, w6 = 0, w7 = 0,
            year_x, month_x, day_x, hour_x, min_x, hour_s, min_s, i_man = 1;
    /**
     * mon..sun and week build the weekday text in confirm_booking. search_place_latlng holds
     * "latitude,longitude" and search_place_text the address text; s_time and e_time are a date
     * plus the start or end time, and Fixed_Date_Start/End hold the yyyy-MM-dd text of the fixed
     * date fields.
     */
    String mon = "", tue = "", wed = "", thur = "", fri = "", sat = "", sun = "", week = "", search_place_text = "",
            search_place_latlng = "", s_time = "", e_time = "", Fixed_Date_Start = "", Fixed_Date_End = "";
    /**
     * Ids passed to showDialog and onCreateDialog; onCreateDialog builds a dialog for
     * DIALOG_TIME_ID and returns null for any other id.
     */
    static final int DIALOG_ID = 0, DIALOG_TIME_ID = 1;
    F helper = new F();
    String show_ser_remarks, str_sub_total_allSer;
    /**
     * Display_Summary_EndTime is cleared by the summary builders when code 0003, 0004 or 0006 is
     * in the selection and set back to true in onResume. json_fixed_mode is set by confirm_booking
     * and read in intent_data, w_holiday is true when public holidays are to be kept, and s1..s6
     * mark which of codes 0001..0006 are selected.
     */
    boolean Display_Summary_StartTime = true, Display_Summary_EndTime = true,
            json_fixed_mode = false, w_holiday = false,
            s1 = false, s2 = false, s3 = false, s4 = false, s5 = false, s6 = false;
    /**
     * SelectedService is rebuilt by starting_hour_mode as a short label list and by the summary
     * builders with sub-skill detail, so it holds whichever ran last. LastHourMode is the hour
     * mode last seen, compared in onResume to spot a change in the selection.
     */
    String special, SelectedService = "",LastHourMode="";
    /**
     * Static and shared by all instances. DayMode is "(不固定)" for free dates or "(固定日期)" for a
     * fixed range, instant_day is "今日" or "明日" for next-button orders, and order_type copies the
     * type extra.
     */
    public static String DayMode = "(不固定)", order_type = "", instant_day = "今日";

    /**
     * The constructor runs before onCreate, so PageBook2Act already points at this instance before
     * any view exists.
     */
    public PageBook2() {
        PageBook2Act = this;
    }

    /**
     * Builds the screen from the shared skill selection and the stored member profile. The order
     * of steps matters: the skill loop and the NoEndTime and hour-mode checks must run before
     * MonthRange sets the calendar bound, and setHourMode needs the time view found just before
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the views inflated
        // below already use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setTheme(R.style.Theme_MyTheme);
        }

        SF = new VolleyFunction(this, null);
        SF.getHoilday(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_skill2_1);

        Intent intent = getIntent();
        // requiredskill stays null when the extra is missing or not set.
        if (intent.getSerializableExtra("requiredskill") != null) {
            requiredskill = (String) intent.getSerializableExtra("requiredskill");
        }
        Log.w("requiredskill", requiredskill);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_add = (TextView) findViewById(R.id.tv_add);
        et_tel_on_order = (EditText) findViewById(R.id.et_tel_on_order);
        et_full_addr = (EditText) findViewById(R.id.et_full_addr);

        fL0 = (FrameLayout) findViewById(R.id.fL0);
        fL1 = (FrameLayout) findViewById(R.id.fL1);
        // The fixed-range frame starts hidden; the skill loop below decides which frame ends up
        // visible.
        fL1.setVisibility(View.GONE);
        rb_day = (RadioButton) findViewById(R.id.rB0);
        // Runs on each change of rb_day's checked state; it switches to the fixed-range frame and
        // sets DayMode to "(固定日期)", which decides how checkDate, confirm_booking and the price
        // count days.
        rb_day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isEnable) {
                rb_week.setBackgroundResource(R.drawable.grey_round_box2);
                rb_day.setBackgroundColor(Color.parseColor("#ffffff"));
                fL1.setVisibility(View.VISIBLE);
                fL0.setVisibility(View.GONE);
                DayMode = "(固定日期)";
            }
        });
        rb_week = (RadioButton) findViewById(R.id.rB1);
        // Runs on each change of rb_week's checked state; it switches to the free-date frame and
        // sets DayMode to "(不固定)".
        rb_week.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isEnable) {
                rb_day.setBackgroundResource(R.drawable.grey_round_box2);
                rb_week.setBackgroundColor(Color.parseColor("#ffffff"));
                fL0.setVisibility(View.VISIBLE);
                fL1.setVisibility(View.GONE);
                DayMode = "(不固定)";
            }
        });

        rb_au = (RadioButton) findViewById(R.id.rb_au);
        // Sets instant_day, which mathc_start_end_time uses to move the start date one day ahead
        // and confirm_instant shows as the order date.
        rb_au.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isEnable) {
                rb_mu.setBackgroundResource(R.drawable.grey_round_box2);
                rb_au.setBackgroundColor(Color.parseColor("#ffffff"));
                instant_day ="明日";
            }
        });
        rb_mu = (RadioButton) findViewById(R.id.rb_mu);
        rb_mu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isEnable) {
                rb_au.setBackgroundResource(R.drawable.grey_round_box2);
                rb_mu.setBackgroundColor(Color.parseColor("#ffffff"));
                instant_day ="今日";
            }
        });

        // Current date and time; hour_x and min_x become the time picker's starting value, and
        // onCreateDialog moves them to 06:00 when the hour is before 6.
        Calendar c = Calendar.getInstance();
        year_x = c.get(Calendar.YEAR);
        month_x = c.get(Calendar.MONTH);
        day_x = c.get(Calendar.DAY_OF_MONTH);
        hour_x = c.get(Calendar.HOUR_OF_DAY);
        min_x = c.get(Calendar.MINUTE);
        // Starts as today; MonthRange months are added to it below to give the last date the
        // calendars allow.
        final Calendar nextYear = Calendar.getInstance();

        lyt_repeat = (LinearLayout) findViewById(R.id.lyt_repeat);
        rG = (RadioGroup) findViewById(R.id.rG);
        LL_StartTime = (LinearLayout) findViewById(R.id.LL_StartTime);

        // Months ahead the calendars allow: 9 by default, 12 when code 0006 is selected, and 7
        // when SystemTune.NoEndTime is "Y"; that test runs after the loop, so it overrides the 12.
        int MonthRange = 9;

        // Reads six selection slots, so SelectedSkill must hold at least six entries. Codes 0001,
        // 0002 and 0005 force the free-date mode; 0003, 0004 and 0006 force the fixed mode and
        // hide the repeat row, the mode radio group and rb_day. A later slot's layout overrides an
        // earlier one's, and 0004 also hides the start-time row.
        for (int i = 0; i < 6; i++) {
            if (skillMain.SelectedSkill.get(i) == "0001") {
                Log.w("BookingSkill", skillMain.SelectedSkill.get(i));
                s1 = true;
                rb_day.setBackgroundResource(R.drawable.grey_round_box2);
                rb_week.setBackgroundColor(Color.parseColor("#ffffff"));
                fL0.setVisibility(View.VISIBLE);
                fL1.setVisibility(View.GONE);
                DayMode = "(不固定)";
            }
            if (skillMain.SelectedSkill.get(i) == "0005") {
                Log.w("BookingSkill", skillMain.SelectedSkill.get(i));
                s5 = true;
                rb_day.setBackgroundResource(R.drawable.grey_round_box2);
                rb_week.setBackgroundColor(Color.parseColor("#ffffff"));
                fL0.setVisibility(View.VISIBLE);
                fL1.setVisibility(View.GONE);
                DayMode = "(不固定)";
            }
            if (skillMain.SelectedSkill.get(i) == "0002") {
                Log.w("BookingSkill", skillMain.SelectedSkill.get(i));
                s2 = true;
                rb_day.setBackgroundResource(R.drawable.grey_round_box2);
                rb_week.setBackgroundColor(Color.parseColor("#ffffff"));
                fL0.setVisibility(View.VISIBLE);
                fL1.setVisibility(View.GONE);
                DayMode = "(不固定)";
            }
            if (skillMain.SelectedSkill.get(i) == "0003") {
                Log.w("BookingSkill", skillMain.SelectedSkill.get(i));
                s3 = true;
                LL_StartTime.setVisibility(View.VISIBLE);
                lyt_repeat.setVisibility(View.GONE);
                rG.setVisibility(View.GONE);
                rb_week.setBackgroundResource(R.drawable.grey_round_box2);
                rb_day.setBackgroundColor(Color.parseColor("#ffffff"));
                fL1.setVisibility(View.VISIBLE);
                fL0.setVisibility(View.GONE);
                DayMode = "(固定日期)";
                rb_day.setVisibility(View.GONE);
            }
            if (skillMain.SelectedSkill.get(i) == "0004") {
                Log.w("BookingSkill", skillMain.SelectedSkill.get(i));
                s4 = true;
                MonthRange = 9;
                LL_StartTime.setVisibility(View.GONE);
                lyt_repeat.setVisibility(View.GONE);
                rG.setVisibility(View.GONE);
                rb_week.setBackgroundResource(R.drawable.grey_round_box2);
                rb_day.setBackgroundColor(Color.parseColor("#ffffff"));
                fL1.setVisibility(View.VISIBLE);
                fL0.setVisibility(View.GONE);
                DayMode = "(固定日期)";
                rb_day.setVisibility(View.GONE);
            }
            if (skillMain.SelectedSkill.get(i) == "0006"){
                Log.w("BookingSkill", skillMain.SelectedSkill.get(i));
                s6 = true;
                LL_StartTime.setVisibility(View.VISIBLE);
                lyt_repeat.setVisibility(View.GONE);
                rG.setVisibility(View.GONE);
                rb_week.setBackgroundResource(R.drawable.grey_round_box2);
                rb_day.setBackgroundColor(Color.parseColor("#ffffff"));
                fL1.setVisibility(View.VISIBLE);
                fL0.setVisibility(View.GONE);
                DayMode = "(固定日期)";
                rb_day.setVisibility(View.GONE);
                MonthRange = 12;
            }
        }

        // With NoEndTime "Y" the end-time and duration rows are hidden and the calendars reach 7
        // months ahead.
        if (SystemTune.NoEndTime == "Y") {
            LinearLayout ll_start_time = (LinearLayout) findViewById(R.id.LL_StartTime);
            RelativeLayout rl_e_time = (RelativeLayout) findViewById(R.id.RL_EndTime);
            RelativeLayout rl_during = (RelativeLayout) findViewById(R.id.RL_During);
            rl_e_time.setVisibility(View.GONE);
            rl_during.setVisibility(View.GONE);
            MonthRange = 7;
        }
        // starting_hour_mode is recomputed for each test below. "special" hides the end-time and
        // duration rows but keeps the start row, "specialA" hides all three, and "normal" or
        // "multi" shows all three.
        if (starting_hour_mode().equals("special")) {
            RelativeLayout rl_e_time = (RelativeLayout) findViewById(R.id.RL_EndTime);
            RelativeLayout rl_during = (RelativeLayout) findViewById(R.id.RL_During);
            LL_StartTime.setVisibility(View.VISIBLE);
            rl_e_time.setVisibility(View.GONE);
            rl_during.setVisibility(View.GONE);
        }
        if (starting_hour_mode().equals("specialA")) {
            RelativeLayout rl_e_time = (RelativeLayout) findViewById(R.id.RL_EndTime);
            RelativeLayout rl_during = (RelativeLayout) findViewById(R.id.RL_During);
            LL_StartTime.setVisibility(View.GONE);
            rl_e_time.setVisibility(View.GONE);
            rl_during.setVisibility(View.GONE);
        }
        if (starting_hour_mode().equals("normal") || starting_hour_mode().equals("multi")) {
            RelativeLayout rl_e_time = (RelativeLayout) findViewById(R.id.RL_EndTime);
            RelativeLayout rl_during = (RelativeLayout) findViewById(R.id.RL_During);
            LL_StartTime.setVisibility(View.VISIBLE);
            rl_e_time.setVisibility(View.VISIBLE);
            rl_during.setVisibility(View.VISIBLE);
        }

        Log.w("MonthRange", Integer.toString(MonthRange));
        // Example: with MonthRange 9 the calendars end nine months after today.
        nextYear.add(Calendar.MONTH, MonthRange);

        lyt_date = (LinearLayout) findViewById(R.id.lyt_date);
        date_pick = (TextView) findViewById(R.id.et_date);
        // Opens the multi-select calendar from today to nextYear with the current dates
        // preselected and clears the field's error marker. showCalendarInDialog must run first
        // because it creates the dialogView that init then configures.
        lyt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_pick.setError(null);
                showCalendarInDialog("請選擇日期(可多選)", R.layout.dialog);
                dialogView
                        .init(new Date(), nextYear.getTime())
                        .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                        .withSelectedDates(dates);
            }
        });

        lyt_Fixed_Startdate = (LinearLayout) findViewById(R.id.lyt_Fixed_Startdate);
        date_pick_Fixed_Start = (TextView) findViewById(R.id.et_Fixed_Startdate);
        // Opens a single-choice calendar for the fixed start date, preselecting the previous
        // choice; the same ordering as the free-date calendar applies.
        lyt_Fixed_Startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_pick_Fixed_Start.setError(null);
                showCalendarInDialog_FixedStart("請選擇日期", R.layout.dialog);
                dialogView
                        .init(new Date(), nextYear.getTime())
                        .inMode(CalendarPickerView.SelectionMode.SINGLE)
                        .withSelectedDates(dates_Fixed_Startdate);
            }
        });

        lyt_Fixed_Enddate = (LinearLayout) findViewById(R.id.lyt_Fixed_Enddate);
        date_pick_Fixed_End = (TextView) findViewById(R.id.et_Fixed_Enddate);
        // Opens a single-choice calendar for the fixed end date, preselecting the previous choice.
        lyt_Fixed_Enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_pick_Fixed_End.setError(null);
                showCalendarInDialog_FixedEnd("請選擇日期", R.layout.dialog);
                dialogView
                        .init(new Date(), nextYear.getTime())
                        .inMode(CalendarPickerView.SelectionMode.SINGLE)
                        .withSelectedDates(dates_Fixed_Enddate);
            }
        });

        lyt_time = (LinearLayout) findViewById(R.id.lyt_time);
        // showDialog passes DIALOG_TIME_ID to onCreateDialog; Activity builds a managed dialog
        // once per id and then reuses it.
        lyt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(DIALOG_TIME_ID);
            }
        });

        time_pick = (TextView) findViewById(R.id.et_stime);
        tv_etime = (TextView) findViewById(R.id.tV_etime);
        time = (TextView) findViewById(R.id.time);

        // setHourMode needs the time view found above; LastHourMode records the mode so onResume
        // can notice when the user has changed the services.
        setHourMode();
        LastHourMode = starting_hour_mode();

        a_time = (ImageView) findViewById(R.id.a_time);
        // Adds one hour, up to 17, then recomputes the end from the stored start hour_s and min_s.
        // If the new end falls after 23:00 the hour is taken back and a notice shown; otherwise
        // the end label and s_time/e_time are refreshed. A start time must be picked first.
        a_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (time_pick.getText().equals("")) {
                    Toast.makeText(PageBook2.this, "請先選取時間。", Toast.LENGTH_SHORT).show();
                } else {
                    // At 17.0 the length stops growing, but the press still re-checks and redraws
                    // the end time.
                    if (i_time < 17.0) {
                        i_time = i_time + 1.0;

                        // Whole values show without a decimal, e.g. 4.0 shows as "4"; a half value
                        // such as 4.5 keeps it.
                        if (i_time % 1 == 0) {
                            time.setText(Integer.toString((int) Math.round(i_time)));
                            hour_sum = Integer.toString((int) Math.round(i_time));
                        } else {
                            time.setText(Double.toString(i_time));
                            hour_sum = Double.toString(i_time);
                        }
                    }

                    Log.w("hour_sum", hour_sum);

                    // endTimeAdd stores its result in the static endTimeAdded fields, which are
                    // read right after it.
                    endTimeAdd(hour_s, min_s);
                    TimeLabel time_summary2 = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());

                    // the service must end by 23:00
                    if ((time_summary2.getAmpm().equals("下午") && Integer.parseInt(time_summary2.getHour()) > 11) ||
                            (time_summary2.getAmpm().equals("下午") && Integer.parseInt(time_summary2.getHour()) >= 11 && Integer.parseInt(time_summary2.getMin()) > 0)) {
                        // Example: start 20:00 going from 3 to 4 hours ends at 24:00, labelled
                        // "12" "下午", so the first test trips and i_time returns to 3. Start 19:30
                        // ends at 23:30, labelled "11" "30" "下午", caught by the second test. An
                        // end of exactly 23:00 passes both.
                        i_time = i_time - 1.0;

                        if (i_time % 1 == 0) {
                            time.setText(Integer.toString((int) Math.round(i_time)));
                            hour_sum = Integer.toString((int) Math.round(i_time));
                        } else {
                            time.setText(Double.toString(i_time));
                            hour_sum = Double.toString(i_time);
                        }

                        if(starting_hour_mode().equals("multi")){
                        Toast.makeText(PageBook2.this,
                                "基本服務時段為 06:00 - 23:00。如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                Toast.LENGTH_SHORT).show();}
                            else{
                            Toast.makeText(PageBook2.this,
                                    "基本服務時段為 06:00 - 23:00，如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                    Toast.LENGTH_SHORT).show();}
                    } else {
                        tv_etime.setText("結束時間 : " + time_summary2.getAmpm() + "  " + time_summary2.getHour() + ":" + time_summary2.getMin());
                        // Refreshes s_time and e_time with the new length so the JSON matches the
                        // label.
                        mathc_start_end_time(hour_s, min_s);
                    }
                }
            }
        });

        m_time = (ImageView) findViewById(R.id.m_time);
        m_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Least length per hour mode: 3 for normal, 5 for multi, 1 for special and 4 for
                // specialA; the 3.0 start value covers any other result.
                Double hour_mini = 3.0;

                try {
                    if (starting_hour_mode().equals("normal")) {
                        hour_mini = 3.0;
                    } else if (starting_hour_mode().equals("multi")) {
                        hour_mini = 5.0;
                    } else if (starting_hour_mode().equals("special")) {
                        hour_mini = 1.0;
                    } else if (starting_hour_mode().equals("specialA")) {
                        hour_mini = 4.0;
                    }
                } catch (Exception e) {
                    Log.w("m_time", e);
                }

                if (time_pick.getText().equals("")) {
                    Toast.makeText(PageBook2.this, "請先選取時間。", Toast.LENGTH_SHORT).show();
                } else {
                    // Lowers by one hour while above the minimum, e.g. in multi mode 6 becomes 5
                    // and a further press shows the minimum notice. A shorter length ends earlier,
                    // so no 23:00 test is needed here.
                    if (i_time > hour_mini) {
                        i_time = i_time - 1.0;

                        if (i_time % 1 == 0) {
                            time.setText(Integer.toString((int) Math.round(i_time)));
                            hour_sum = Integer.toString((int) Math.round(i_time));
                        } else {
                            time.setText(Double.toString(i_time));
                            hour_sum = Double.toString(i_time);
                        }

                        Log.w("hour_sum", hour_sum);

                        endTimeAdd(hour_s, min_s);
                        TimeLabel time_summary = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());
                        tv_etime.setText("結束時間 : " + time_summary.getAmpm() + "  " + time_summary.getHour() + ":" + time_summary.getMin());
                        mathc_start_end_time(hour_s, min_s);
                    } else {
                        if(starting_hour_mode().equals("multi")){
                            Toast.makeText(PageBook2.this,
                                    "揀選三項服務，最少要五小時。如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                    Toast.LENGTH_SHORT).show();}
                        else{
                            Toast.makeText(PageBook2.this,
                                    "揀選少於三項服務，最少要三小時，如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                    Toast.LENGTH_SHORT).show();}
                    }
                }
            }
        });

        man = (TextView) findViewById(R.id.man);
        a_man = (ImageView) findViewById(R.id.a_man);
        a_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Workers range from 1 to 6; the count feeds the prices through i_man and the JSON
                // Manpower_Total through the man text.
                if (i_man < 6) {
                    i_man = i_man + 1;
                    man.setText(Integer.toString(i_man));
                }
            }

        });
        m_man = (ImageView) findViewById(R.id.m_man);
        m_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (i_man > 1) {
                    i_man = i_man - 1;
                    man.setText(Integer.toString(i_man));
                }
            }
        });

        tV_insur = (TextView) findViewById(R.id.tV_insur);
        // The insurance note starts hidden and is shown by the insurance-no radio.
        tV_insur.setVisibility(View.GONE);
        rB_insur_t = (RadioButton) findViewById(R.id.rB_insur_t);
        // Insurance-yes: hides the note, asks for the insurance notices and marks the question as
        // answered.
        rB_insur_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isEnable) {
                rB_insur_f.setBackgroundResource(R.drawable.grey_round_box2);
                rB_insur_t.setBackgroundColor(Color.parseColor("#ffffff"));
                tV_insur.setVisibility(View.GONE);
                show_insur_dialog = true;
                insur_pressed = 1;
            }
        });

        rB_insur_f = (RadioButton) findViewById(R.id.rB_insur_f);
        // Insurance-no: shows the note, lets onClick skip the notices and marks the question as
        // answered.
        rB_insur_f.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isEnable) {
                rB_insur_t.setBackgroundResource(R.drawable.grey_round_box2);
                rB_insur_f.setBackgroundColor(Color.parseColor("#ffffff"));
                tV_insur.setVisibility(View.VISIBLE);
                show_insur_dialog = false;
                insur_pressed = 1;
            }
        });
        // Starts false, so onClick shows the insurance notices until a radio is chosen; the static
        // insur_pressed is not reset here.
        show_insur_dialog = false;

        rG_holiday = (RadioGroup) findViewById(R.id.rG_holiday);
        rB_holiday_t = (RadioButton) findViewById(R.id.rB_holiday_t);
        rB_holiday_f = (RadioButton) findViewById(R.id.rB_holiday_f);

        // rB_holiday_t checked keeps public holidays in (w_holiday true); rB_holiday_f checked
        // drops them (w_holiday false). Each branch tests the other button, so with one button
        // checked exactly one branch runs.
        rG_holiday.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rB_holiday_t.isChecked() != true) {
                    rB_holiday_f.setBackgroundResource(R.drawable.grey_round_box2);
                    rB_holiday_t.setBackgroundColor(Color.parseColor("#ffffff"));
                    w_holiday = false;
                }
                if (rB_holiday_f.isChecked() != true) {
                    rB_holiday_t.setBackgroundResource(R.drawable.grey_round_box2);
                    rB_holiday_f.setBackgroundColor(Color.parseColor("#ffffff"));
                    w_holiday = true;
                }
            }
        });

        // type picks the flow: "booking" shows the booking block and the confirm button; any other
        // value shows the today/tomorrow block and the next button. It is also copied to the
        // static order_type.
        type = getIntent().getStringExtra("type");
        order_type = type;
        next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(this);
        confirm = (Button) findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
        back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < 6; i++) {
                }

                // Goes back to pageSkill with save=yes; REORDER_TO_FRONT reuses a running
                // instance, so this screen stays alive and onResume runs again on return.
                Intent intent = new Intent(PageBook2.this, pageSkill.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("save", "yes");
                startActivity(intent);
            }
        });

        lyt_today = (LinearLayout) findViewById(R.id.lyt_today);
        lL_book = (LinearLayout) findViewById(R.id.ll_book);
        tv_date = (TextView) findViewById(R.id.tV_date);

        // Wires the weekday toggles after the views above exist; the counters start at 0 each time
        // the activity is created.
        setToggleButton();

        view_holiday = findViewById(R.id.view_holiday);
        ll_holiday = (LinearLayout) findViewById(R.id.ll_holiday);

        if (type.equals("booking")) {
            lL_book.setVisibility(View.VISIBLE);
            lyt_today.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            view_holiday.setVisibility(View.VISIBLE);
            ll_holiday.setVisibility(View.VISIBLE);
        } else {
            lL_book.setVisibility(View.GONE);
            lyt_today.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
            view_holiday.setVisibility(View.GONE);
            ll_holiday.setVisibility(View.GONE);
        }

        //search place
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        //get client data
        DatabaseQuery db = new DatabaseQuery(PageBook2.this);
        // Prefills from the stored member record: Mem_ContactAddr becomes the coordinate string
        // that intent_data and checkAddress_Error split on a comma, Mem_ContactAddr2 the address
        // text, Mem_ContactTel the phone and Mem_ID the name line.
        HashMap<String, String> client = db.userData();
        search_place_latlng = client.get("Mem_ContactAddr");
        search_place_text = client.get("Mem_ContactAddr2");
        et_tel_on_order.setText(client.get("Mem_ContactTel"));
        tv_name.setText(client.get("Mem_ID"));
        // Mem_ContactAddr4 is used when present and not empty; an empty value, or an exception
        // such as a null returned by get, falls back to Mem_ContactAddr2.
        try {
            if (!client.get("Mem_ContactAddr4").equals("")) {
                et_full_addr.setText(client.get("Mem_ContactAddr4"));
            } else {
                et_full_addr.setText(client.get("Mem_ContactAddr2"));
            }
        } catch (Exception e) {
            et_full_addr.setText(client.get("Mem_ContactAddr2"));
        }

        // The search box starts showing the stored address text.
        autocompleteFragment.setText(client.get("Mem_ContactAddr2"));

        //filter to HK
        LatLng chk_loc_BOUND_SW = new LatLng(22.113002, 113.815355);
        LatLng chk_loc_BOUND_NE = new LatLng(22.558069, 114.401832);
        // The box biases the autocomplete results toward it, south-west corner first as
        // LatLngBounds requires; results outside it are not removed.
        LatLngBounds HK_BOUND = new LatLngBounds(chk_loc_BOUND_SW, chk_loc_BOUND_NE);
        autocompleteFragment.setBoundsBias(HK_BOUND);

        // Choosing a place replaces both the coordinate string and the address text, which
        // intent_data, checkAddress_Error and the summaries read, and copies the address into the
        // full-address field.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                search_place_text = place.getAddress().toString();
                Log.i("Values", "getName: " + place.getName().toString());
                Log.i("Values", "getAddress: " + place.getAddress().toString());
                // Stored as "lat,lng" with no space, the form that the comma split in intent_data
                // and checkAddress_Error expects.
                search_place_latlng = Double.toString(place.getLatLng().latitude) + "," + Double.toString(place.getLatLng().longitude);
                Log.i("Values", "latitude: " + Double.toString(place.getLatLng().latitude));
                Log.i("Values", "longitude: " + Double.toString(place.getLatLng().longitude));
                Log.w("Values", "Place: " + place.toString());

                et_full_addr.setText(search_place_text);
            }

            @Override
            public void onError(Status status) {
                Log.w("Place select", status.toString());
            }
        });
    }

    /**
     * Builds the start-time picker with its bounds. Activity.showDialog calls this once per id and
     * reuses the result, so the i_time reset and the latest-start bound are fixed when the dialog
     * is first made. The picker class depends on the API level.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Calendar calendar = Calendar.getInstance();
        int hourofday;
        int min;
        int box;

        hourofday = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);

        int hour;
        // Sorts the current minute into quarter boxes: 1–14 gives 1, 16–29 gives 2, 31–44 gives 3,
        // and 46–59 gives 0 with the next hour. Exactly 0, 15, 30 or 45 falls to the last branch,
        // giving box 0 and hour 0. Example: at 10:20 box is 2 and hour 10; at 10:50 box is 0 and
        // hour 11.
        if (min > 0 && min < 15) {
            box = 1;
            hour = hourofday;
        } else if (min > 15 && min < 30) {
            box = 2;
            hour = hourofday;
        } else if (min > 30 && min < 45) {
            box = 3;
            hour = hourofday;
        } else if (min > 45) {
            box = 0;
            hour = hourofday + 1;
        } else {
            box = 0;
            hour = 0;
        }

        // Before 06:00 the default hour becomes 6; hour_x and min_x get the same move to 06:00.
        if(hourofday<6 || hourofday>23){hour=6;}

        if(hour_x<6 || hour_x>23){hour_x=6;min_x=0;}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CustomTimePickerDialog tp = new CustomTimePickerDialog(this, dtpickerListener, hour_x, min_x, false);

            // 06:00 is passed as the earliest start.
            tp.setMin(6, 0);

            // Resets i_time to the mode's default; special keeps its 1 hour.
            if (starting_hour_mode().equals("multi")) {
                // Resets i_time to the mode default before the bound is computed, so the latest
                // start matches the length shown when the dialog is built.
                i_time = 5.0;
            } else if (starting_hour_mode().equals("specialA")) {
                i_time = 4.0;
            } else if (!starting_hour_mode().equals("special")) {
                i_time = 3.0;
            }

            // The latest start keeps the whole-hour part of i_time inside 23:00: 3.0 gives 20:00,
            // 4.0 gives 19:00 and 5.0 gives 18:00, while special mode keeps its current i_time.
            tp.setMax(23 - (int)i_time.doubleValue(), 0);

            if (id == DIALOG_TIME_ID) {
                return tp;
            }
        } else {

            // On older APIs an instant order for today starts the picker at the rounded current
            // hour, with min_x set to the box value 0–3 from above.
            if (instant_day.equals("今日") && !type.equals("booking")) {
                hour_x = hour;
                min_x = box;
            }

            DurationTimePickDialog tp = new DurationTimePickDialog(this, dtpickerListener, hour_x, min_x, false, 15);

            // Each branch passes the same 06:00 minimum.
            if(type.equals("booking")){
                tp.setMin(6,0);
            } else
            if(!instant_day.equals("今日")){
                tp.setMin(6, 0);
            }else
            {
                tp.setMin(6,0);
            }

            if (starting_hour_mode().equals("multi")) {
                i_time = 5.0;
            } else if (starting_hour_mode().equals("specialA")) {
                i_time = 4.0;
            } else if (!starting_hour_mode().equals("special")) {
                i_time = 3.0;
            }

            // Same latest-start rule as the newer-API branch, e.g. 3.0 gives 20:00.
            tp.setMax(23 - (int)i_time.doubleValue(), 0);

            if (id == DIALOG_TIME_ID) {
                return tp;
            }
        }

        // Any id other than DIALOG_TIME_ID gets no dialog.
        return null;
    }

    /**
     * Receives the picked start. It stores hour_s and min_s, moves the start back so the service
     * ends by 23:00, writes the start and end labels, clears the start error and refreshes s_time
     * and e_time.
     */
    private TimePickerDialog.OnTimeSetListener dtpickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // The end label is hidden until a start is picked, and onResume hides it again when
            // the hour mode changes.
            tv_etime.setVisibility(View.VISIBLE);

            // hour_s and min_s are the stored start that the hour buttons and mathc_start_end_time
            // read later.
            hour_s = hourOfDay;
            min_s = minute;
            TimeLabel toTimeLabel = TimeToString(hourOfDay, minute);

            endTimeAdd(hourOfDay, minute);
            TimeLabel time_summary = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());

            // clamp the start so that the service ends by 23:00
            if (i_time.intValue() + hourOfDay > 23 || ((i_time.intValue() + hourOfDay >= 23) && minute > 0)) {
                // Example with i_time 3: 21:15 gives 24 > 23 and 20:30 gives 23 with minutes, so
                // both become 20:00, ending at 23:00; 20:00 itself passes unchanged.
                hourOfDay = 23 - i_time.intValue();
                hour_s = hourOfDay;
                min_s = 0;
                toTimeLabel = TimeToString(hourOfDay, 0);
                // The hours text is rewritten from i_time as a whole number.
                time.setText(Integer.toString((int) Math.round(i_time)));

                endTimeAdd(hour_s, min_s);
                time_summary = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());

                minute = 0;
            }

            // The labels below use hourOfDay and minute, so the clamp above must update those as
            // well as hour_s and min_s.
            TimeLabel timeLabel = TimeToString(hourOfDay, minute);

            endTimeAdd(hourOfDay, minute);
            TimeLabel time_summary2 = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());

            time_pick.setText("開始時間 : " + timeLabel.getAmpm() + "  "
                    + timeLabel.getHour() + ":" + timeLabel.getMin());

            tv_etime.setText("結束時間 : " + time_summary2.getAmpm() + "  "
                    + time_summary2.getHour() + ":" + time_summary2.getMin());

            // Clears the "請填上時間" marker that checkFeild_seterror may have set.
            time_pick.setError(null);

            Log.w("PageBook2_", String.valueOf(hour_s) + "," + String.valueOf(min_s));

            // s_time and e_time are rebuilt from the stored start, so they follow the clamp.
            mathc_start_end_time(hour_s, min_s);
        }
    };

    /**
     * Builds s_time and e_time as the date (today, or tomorrow when instant_day is "明日") plus
     * start and end time. The end hour is the start hour plus the hours text parsed as a whole
     * number, keeping the start minute: start 9:30 with "3" gives end hour 12 and minute 30.
     * intent_data takes characters 11 to 16 of both, so the 10-character date and a space must
     * come before a 5-character time.
     */
    private void mathc_start_end_time(int hour_s,int min_s){

        String hour_start=helper.double_digi(hour_s);
        String min_start=helper.double_digi(min_s);

        long now_time = System.currentTimeMillis();
        // 3600 × 24 × 1000 = 86,400,000 ms, one day, which fits in an int before it is added to
        // the long.
        if(instant_day=="明日"){now_time += 3600 * 24 * 1000;}
        String dateFormat = "yyyy-MM-dd";

        // No time zone is set on the formatter, so SimpleDateFormat uses the device default.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String stringDate = formatter.format(now_time);

        s_time = stringDate + " " + hour_start + ":" + min_start;

        // parseInt needs the hours text to be a whole number such as "3"; a half value such as
        // "3.5" would throw here.
        int hour_d = Integer.parseInt(time.getText().toString());
        e_time = stringDate + " " + helper.double_digi(hour_s + hour_d) + ":" + min_start;
    }

    /**
     * Wires the seven weekday toggles. Each keeps its counter at 0 or 1 by adding on check and
     * subtracting on uncheck; confirm_booking, checkDate and the fixed-range loops then test
     * w1..w7 == 1 for Monday..Sunday.
     */
    public void setToggleButton() {
        tB1 = (ToggleButton) findViewById(R.id.tB1);
        tB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tB1.setBackgroundColor(0xFFEED600);
                    tB1.setTextColor(0xFFFFFFFF);
                    w1 = w1 + 1;
                } else {
                    tB1.setBackgroundColor(0xFFFFFFFF);
                    tB1.setTextColor(0xFF2B2B2B);
                    w1 = w1 - 1;
                }
            }
        });

        tB2 = (ToggleButton) findViewById(R.id.tB2);
        tB2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tB2.setBackgroundColor(0xFFEED600);
                    tB2.setTextColor(0xFFFFFFFF);
                    w2 = w2 + 1;
                } else {
                    tB2.setBackgroundColor(0xFFFFFFFF);
                    tB2.setTextColor(0xFF2B2B2B);
                    w2 = w2 - 1;
                }
            }
        });

        tB3 = (ToggleButton) findViewById(R.id.tB3);
        tB3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tB3.setBackgroundColor(0xFFEED600);
                    tB3.setTextColor(0xFFFFFFFF);
                    w3 = w3 + 1;
                } else {
                    tB3.setBackgroundColor(0xFFFFFFFF);
                    tB3.setTextColor(0xFF2B2B2B);
                    w3 = w3 - 1;
                }
            }
        });
        tB4 = (ToggleButton) findViewById(R.id.tB4);
        tB4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tB4.setBackgroundColor(0xFFEED600);
                    tB4.setTextColor(0xFFFFFFFF);
                    w4 = w4 + 1;
                } else {
                    tB4.setBackgroundColor(0xFFFFFFFF);
                    tB4.setTextColor(0xFF2B2B2B);
                    w4 = w4 - 1;
                }
            }
        });
        tB5 = (ToggleButton) findViewById(R.id.tB5);
        tB5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tB5.setBackgroundColor(0xFFEED600);
                    tB5.setTextColor(0xFFFFFFFF);
                    w5 = w5 + 1;
                } else {
                    tB5.setBackgroundColor(0xFFFFFFFF);
                    tB5.setTextColor(0xFF2B2B2B);
                    w5 = w5 - 1;
                }
            }
        });
        tB6 = (ToggleButton) findViewById(R.id.tB6);
        tB6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tB6.setBackgroundColor(0xFFEED600);
                    tB6.setTextColor(0xFFFFFFFF);
                    w6 = w6 + 1;
                } else {
                    tB6.setBackgroundColor(0xFFFFFFFF);
                    tB6.setTextColor(0xFF2B2B2B);
                    w6 = w6 - 1;
                }
            }
        });
        tB7 = (ToggleButton) findViewById(R.id.tB7);
        tB7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tB7.setBackgroundColor(0xFFEED600);
                    tB7.setTextColor(0xFFFFFFFF);
                    w7 = w7 + 1;
                } else {
                    tB7.setBackgroundColor(0xFFFFFFFF);
                    tB7.setTextColor(0xFF2B2B2B);
                    w7 = w7 - 1;
                }
            }
        });
    }

    /**
     * Builds the confirmation dialog for an immediate order. It rebuilds SelectedService and the
     * price from skillMain, reads the current labels for time, contact and worker count, and on
     * confirm clears the shared selection, packs the order with intent_data and opens
     * PageBookInstant, then finishes this screen.
     */
    public Dialog confirm_instant(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.i("Value_sub", s1 + " , " + s2 + " , " + s3 + " , " + s4 + " , " + s5 + " , " + s6);

        String show_ser = "";
        SelectedService = "";
        int check = 0;

        // Each of the six slots adds its section to SelectedService. Codes 0001, 0005 and 0002
        // count toward check, the number of hourly-priced services; 0003, 0004 and 0006 instead
        // clear Display_Summary_EndTime so the end time is left out.
        for (int i = 0; i < 6; i++) {
            if (skillMain.SelectedSkill.get(i) == "0001") {
                SelectedService = SelectedService + "[快潔]\n" + skillMain.SelectedSubSkill_1_Str + skillMain.SelectedSubSkill_1_Remark+"\n";
                check++;
            }
            if (skillMain.SelectedSkill.get(i) == "0005") {
                SelectedService = SelectedService + "[健康關顧]\n" + skillMain.SelectedSubSkill_5_Str + skillMain.SelectedSubSkill_5_Remark+"\n";
                check++;
            }
            if (skillMain.SelectedSkill.get(i) == "0002") {
                SelectedService = SelectedService + "[快煮]\n" + skillMain.SelectedSubSkill_2_Str + skillMain.SelectedSubSkill_2_Remark+"\n";
                check++;
            }
            if (skillMain.SelectedSkill.get(i) == "0003") {
                SelectedService = SelectedService + "[快修妥]\n" + skillMain.SelectedSubSkill_3_Str + skillMain.SelectedSubSkill_3_Remark+"\n";
                Display_Summary_EndTime = false;
            }
            if (skillMain.SelectedSkill.get(i) == "0004") {
                SelectedService = SelectedService + "[陪月]\n" + skillMain.SelectedSubSkill_4_Str + skillMain.SelectedSubSkill_4_Remark+"\n";
                Display_Summary_EndTime = false;
            }
            if (skillMain.SelectedSkill.get(i) == "0006") {
                SelectedService = SelectedService + "[快靚]\n" + skillMain.SelectedSubSkill_6_Str+"\n";
                Display_Summary_EndTime = false;
            }
        }

        // str_sub_total_allSer is read by intent_data as Total_Wage, so it must be set here before
        // the positive button runs.
        str_sub_total_allSer = "";
        int sub_total_allSer = 0;

        // The total uses check only to decide whether to price at all: with rate 100, 3 hours and
        // 1 worker, one or two hourly services both give 300. A failure reading the rates leaves
        // the total at 0, which then shows as "按項目收費".
        if (check > 0) {
            try {
                if (skillMain.priceflag == 0) {
                    // Price = hourly rate × whole hours × workers. For example, rate 100, 3.5 h
                    // and 2 workers give 100 × 3 × 2 = 600. A total of 0 shows and sends "按項目收費" instead.
                    sub_total_allSer = skillMain.instant_junior * i_time.intValue() * i_man;
                } else {
                    sub_total_allSer = skillMain.instant_senior * i_time.intValue() * i_man;
                }
            } catch (Exception e) {
            }

            if (sub_total_allSer == 0) {
                str_sub_total_allSer = "按項目收費";
                show_ser = "按項目收費";
            } else {
                String param;
                // priceflag 0 labels the rate "基本" with the junior rate; any other value labels it
                // "資深" with the senior rate.
                if (skillMain.priceflag == 0) {
                    param = "基本" + " $" + skillMain.instant_junior + "/小時";
                } else {
                    param = "資深" + " $" + skillMain.instant_senior + "/小時";
                }
                show_ser += "[服務數量: " + check + "]" + "\n";
                show_ser += "[類別: " + param + "]" + "\n";
                // i_time prints as a Double, e.g. "3.0".
                show_ser += "[時數: " + i_time + "小時]" + "\n";
                show_ser += "[人數: " + i_man + "]" + "\n";
                show_ser += "港幣 $" + String.valueOf(sub_total_allSer);
                str_sub_total_allSer = String.valueOf(sub_total_allSer);
            }
        } else {
            str_sub_total_allSer = "按項目收費";
            show_ser += "按項目收費";
        }

        show_ser_remarks = "";

        // Empty remarks show as "沒有" and intent_data sends that same text as Extra_Detail.
        if (skillMain.ser_remarks.isEmpty()) {
            show_ser_remarks = "沒有";
        } else {
            show_ser_remarks = skillMain.ser_remarks;
        }

        String ser_time = "";
        // The end time is added only while Display_Summary_EndTime is true, i.e. no 0003, 0004 or
        // 0006 was found by any summary build since the last onResume.
        if (Display_Summary_EndTime == true) {
            ser_time = tv_etime.getText().toString();
        }

        String ser_time_show = "";
        // The date line is the today/tomorrow word; the start and end lines follow only when not
        // empty, with one blank line after them.
        ser_time_show += "日期: " + instant_day + "\n\n";

        if (!time_pick.getText().toString().isEmpty()){
            ser_time_show += time_pick.getText() + "\n";}

        if(!ser_time.isEmpty()){
            ser_time_show+= ser_time+"\n";}

        if(!time_pick.getText().toString().isEmpty() || !ser_time.isEmpty()) {
            ser_time_show += "\n";
        }

        // The message shows the contact block from the current views and fields, so edits made
        // after the place or phone was chosen are what the user confirms.
        builder.setTitle("請按確認以即時配對")
                .setMessage(
                        "本次服務詳請為:\n\n" +
                                "服務類型: \n" +
                                SelectedService +
                                "服務總額: \n" + show_ser +
                                "\n\n" + "額外賞金/舟車津貼: \n" + "港幣 $" + skillMain.extra_bouns +
                                "\n\n" + "額外要求: \n" + show_ser_remarks +
                                "\n\n" + "聯絡資料: \n" + tv_name.getText() + "\n" +
                                search_place_text + "\n" + et_tel_on_order.getText() + "\n" + getResources().getString(R.string.order_sum_remarks) +
                                "\n\n" + ser_time_show +
                                "服務員人數: " + man.getText() + "\n"
                )
                .setPositiveButton("確認 並\n即時配對", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // intent_data below reads skillMain's MainSkill maps and extra_bouns after
                        // this call, so what it sends depends on what clearAllChoices leaves in
                        // them.
                        skillMain.clearAllChoices();

                        // The skill code is built from s1..s6, which belong to this activity, so
                        // the clearAllChoices call above does not change it.
                        insur_pressed=0;
                        // REORDER_TO_FRONT brings a running PageBookInstant forward instead of
                        // stacking a new one.
                        Intent i = new Intent(PageBook2.this, PageBookInstant.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        String skillcode = "";
                        // Combinations of 0001, 0002 and 0005 map to 0007–0010 and are tested
                        // first; otherwise the first single flag in the order 1, 2, 3, 4, 5, 6
                        // wins. Example: s1 and s3 give 0001, and s2, s5 and s6 give 0010. With no
                        // flag set the code stays empty.
                        if (s1 == true && s2 == true && s5 == true) {
                            skillcode = "0007";
                        } else if (s1 == true && s2 == true) {
                            skillcode = "0008";
                        } else if (s1 == true && s5 == true) {
                            skillcode = "0009";
                        } else if( s2 == true && s5 == true){
                            skillcode = "0010";
                        } else if (s1 == true) {
                            skillcode = "0001";
                        } else if (s2 == true) {
                            skillcode = "0002";
                        } else if (s3 == true) {
                            skillcode = "0003";
                        } else if (s4 == true) {
                            skillcode = "0004";
                        } else if (s5 == true) {
                            skillcode = "0005";
                        } else if (s6 == true) {
                            skillcode = "0006";
                        }
                        i.putExtra("skillcode", skillcode);
                        // intent_data adds the "data" JSON and "address_text" extras to the same
                        // intent before it is started.
                        intent_data(i);
                        startActivity(i);
                        // This screen is finished after the next one starts; the order already
                        // travels in the intent.
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("\n更正", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Turns a district key into its area code by keeping the first two characters and appending
     * "00" for prefixes 00–17, e.g. a key starting "05" gives "0500". Any other two-character
     * prefix comes back unchanged, and a key shorter than two characters, such as the empty key
     * left when the district table is empty, is logged and gives null.
     */
    private String getRegionCode(String d) {
        String region_code = null;

        try {
            region_code = d.substring(0, 2);
            if(region_code.equals("00")){region_code="0000";}
            else if(region_code.equals("01")){region_code="0100";}
            else if(region_code.equals("02")){region_code="0200";}
            else if(region_code.equals("03")){region_code="0300";}
            else if(region_code.equals("04")){region_code="0400";}
            else if(region_code.equals("05")){region_code="0500";}
            else if(region_code.equals("06")){region_code="0600";}
            else if(region_code.equals("07")){region_code="0700";}
            else if(region_code.equals("08")){region_code="0800";}
            else if(region_code.equals("09")){region_code="0900";}
            else if(region_code.equals("10")){region_code="1000";}
            else if(region_code.equals("11")){region_code="1100";}
            else if(region_code.equals("12")){region_code="1200";}
            else if(region_code.equals("13")){region_code="1300";}
            else if(region_code.equals("14")){region_code="1400";}
            else if(region_code.equals("15")){region_code="1500";}
            else if(region_code.equals("16")){region_code="1600";}
            else if(region_code.equals("17")){region_code="1700";}

            return region_code;
        } catch(StringIndexOutOfBoundsException e) {
            Log.i("PageBook2","Error: did not find district code");
            return null;
        }
    }

    /**
     * Packs the order into one JSON string under the "data" extra, plus the address text under
     * "address_text". It reads the place, the nearest district, the skill flags and skillMain's
     * sub-skill maps, the date mode and dates, s_time/e_time, the price and the contact fields.
     * confirm_booking or confirm_instant must run first, since they set json_fixed_mode,
     * str_sub_total_allSer, show_ser_remarks and SelectedService. A failure inside the try is
     * logged and the fields written so far are still sent.
     */
    private void intent_data(Intent i) {
        JSONObject data = new JSONObject();
        // search_place_latlng must be "lat,lng". onClick calls checkAddress_Error before any
        // confirm dialog, and it returns true for a value that does not split and parse, so those
        // paths stop before reaching here.
        String[] val = search_place_latlng.split(",");
        Double Latitude = Double.parseDouble(val[0]);
        Double Longitude = Double.parseDouble(val[1]);

        DatabaseQuery db = new DatabaseQuery(this);
        // District table keyed by district code, each value holding a reference latitude at index
        // 0 and longitude at index 1.
        Hashtable<String, ArrayList<Double>> DistrictTable = db.allDistrictCode();

        Double comparison_latlng = 0.0;
        Double Mincomparison_latlng = 0.0;
        String region_code_complete = "";

        // pick the district whose reference point is nearest to the chosen place
        for (Map.Entry<String, ArrayList<Double>> entry : DistrictTable.entrySet()) {
            ArrayList<java.lang.Double> value = entry.getValue();

            // Distance is Euclidean in degrees. Example: a place at (22.30, 114.17) against points
            // (22.31, 114.17) and (22.30, 114.20) gives 0.01 and 0.03, so the first district is
            // kept.
            comparison_latlng = Math.sqrt(Math.pow(value.get(0) - Latitude, 2) + Math.pow(value.get(1) - Longitude, 2));

            // The first entry always seeds the minimum. The order in which the Hashtable hands out
            // entries decides ties.
            if (region_code_complete.equals("")) {
                Mincomparison_latlng = comparison_latlng;
                region_code_complete = entry.getKey();
            } else if (comparison_latlng < Mincomparison_latlng) {
                Mincomparison_latlng = comparison_latlng;
                region_code_complete = entry.getKey();
            }
        }

        String region_code = null;

        // region_code is null when the district key is shorter than two characters; JSONObject.put
        // with a null value removes the key, so that entry then has no datavalue.
        region_code = getRegionCode(region_code_complete);

        try {

            // workplace is a list of typed entries: 0 the coordinate string, 1 the area code, 2
            // the full district key, 3 the full-address text, 4 the chosen address text.
            JSONArray workplace = new JSONArray();

            JSONObject json_loc = new JSONObject();
            json_loc.put("datatype", 0);
            json_loc.put("datavalue", search_place_latlng);
            workplace.put(json_loc);

            JSONObject json_region = new JSONObject();
            json_region.put("datatype", 1);
            json_region.put("datavalue", region_code);
            workplace.put(json_region);

            JSONObject json_district_code = new JSONObject();
            json_district_code.put("datatype", 2);
            json_district_code.put("datavalue", region_code_complete);
            workplace.put(json_district_code);

            JSONObject json_district = new JSONObject();
            json_district.put("datatype", 3);
            json_district.put("datavalue", et_full_addr.getText().toString());
            workplace.put(json_district);

            JSONObject json_address = new JSONObject();
            json_address.put("datatype", 4);
            json_address.put("datavalue", search_place_text);
            workplace.put(json_address);
            data.put("workplace", workplace);

            // Same precedence as in the dialogs, so the "skill" value here matches the skillcode
            // extra.
            String skillcode = "";

            if (s1 == true && s2 == true && s5 == true) {
                skillcode = "0007";
            } else if (s1 == true && s2 == true) {
                skillcode = "0008";
            } else if (s1 == true && s5 == true) {
                skillcode = "0009";
            } else if( s2 == true && s5 == true){
                skillcode = "0010";
            } else if (s1 == true) {
                skillcode = "0001";
            } else if (s2 == true) {
                skillcode = "0002";
            } else if (s3 == true) {
                skillcode = "0003";
            } else if (s4 == true) {
                skillcode = "0004";
            } else if (s5 == true) {
                skillcode = "0005";
            } else if (s6 == true) {
                skillcode = "0006";
            }

            // skill2 holds, as a JSON string inside the JSON, one object per non-empty
            // skillMain.MainSkillX map keyed by code 0001..0006, e.g. {"0001":{...}}; map keys and
            // values are copied as they are.
            JSONObject json_skill1 = new JSONObject();

            if (!skillMain.MainSkillOne.isEmpty()) {
                JSONObject object = new JSONObject();
                for (HashMap.Entry<String, String> level : skillMain.MainSkillOne.entrySet()) {
                    object.put(level.getKey(), level.getValue());
                }
                json_skill1.put("0001", object);
            }

            if (!skillMain.MainSkillTwo.isEmpty()) {
                JSONObject object = new JSONObject();
                for (HashMap.Entry<String, String> level : skillMain.MainSkillTwo.entrySet()) {
                    object.put(level.getKey(), level.getValue());
                }
                json_skill1.put("0002", object);
            }

            if (!skillMain.MainSkillThree.isEmpty()) {
                JSONObject object = new JSONObject();
                for (HashMap.Entry<String, String> level : skillMain.MainSkillThree.entrySet()) {
                    object.put(level.getKey(), level.getValue());
                }
                json_skill1.put("0003", object);
            }

            if (!skillMain.MainSkillFour.isEmpty()) {
                JSONObject object = new JSONObject();
                for (HashMap.Entry<String, String> level : skillMain.MainSkillFour.entrySet()) {
                    object.put(level.getKey(), level.getValue());
                }
                json_skill1.put("0004", object);
            }

            if (!skillMain.MainSkillFive.isEmpty()) {
                JSONObject object = new JSONObject();
                for (HashMap.Entry<String, String> level : skillMain.MainSkillFive.entrySet()) {
                    object.put(level.getKey(), level.getValue());
                }
                json_skill1.put("0005", object);
            }

            if (!skillMain.MainSkillSix.isEmpty()) {
                JSONObject object = new JSONObject();
                for (HashMap.Entry<String, String> level : skillMain.MainSkillSix.entrySet()) {
                    object.put(level.getKey(), level.getValue());
                }
                json_skill1.put("0006", object);
            }

            String json_skill_1 = json_skill1.toString();
            JSONArray skill1 = new JSONArray();
            JSONObject json_skill = new JSONObject();
            json_skill.put("skill", skillcode);
            json_skill.put("skill2", json_skill_1);
            skill1.put(json_skill);
            data.put("requiredskill", skill1);

            // The holiday table is opened here for all date loops below; a failed lookup logs,
            // closes it and keeps that date.
            LocalDatabase DB = new LocalDatabase(this);
            DB.open();
            DB.chkHolidayTable();

            // Fixed_Days is "不固定" in the free mode, or the weekday text from confirm_booking in
            // the fixed mode, e.g. "逢一 三 \n" for Monday and Wednesday.
            if (json_fixed_mode == false) {
                data.put("Fixed_Days", "不固定");
            } else {
                data.put("Fixed_Days", week);
            }

            // Bookings send a list of from/to pairs; next-button orders send one pair in the else
            // branch.
            if (type.equals("booking")) {
                if (json_fixed_mode == false) {
                    //not fixed mode
                    JSONArray datetimefromto = new JSONArray();

                    // Each picked date, minus public holidays unless w_holiday is set, becomes one
                    // pair: the date as yyyy-MM-dd plus the time part of s_time and e_time.
                    // Example: s_time ending 09:30 and e_time ending 12:30 give "YYYY-MM-DD 09:30"
                    // to "YYYY-MM-DD 12:30" for that date.
                    for (int date_i = 0; date_i < dates.size(); date_i++) {
                        if (w_holiday == false) {
                            try {
                                if(DB.findHoliday(convertDate(dates.get(date_i).getTime(), "yyyyMMdd")).getCount()!=0){
                                    continue;}
                            } catch (Exception e) {
                                Log.w("HOLIDAY",e.toString());
                                DB.close();
                            }
                        }
                        JSONObject json_time = new JSONObject();
                        // substring(11,16) is the HH:mm after the 10-character date and its space.
                        json_time.put("datetimefrom", convertDate(dates.get(date_i).getTime(), "yyyy-MM-dd") + " " + s_time.substring(11,16));
                        json_time.put("datetimeto", convertDate(dates.get(date_i).getTime(), "yyyy-MM-dd") + " " + e_time.substring(11,16));
                        datetimefromto.put(json_time);
                    }
                    data.put("datetimefromto", datetimefromto);
                } else {
                    //fixed date mode

                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                    // Fixed_Date_Start and Fixed_Date_End were set by confirm_booking and
                    // checkDate from the date fields; an unparseable value throws to the outer
                    // catch and the rest of the JSON is not written.
                    Date date1 = format2.parse(Fixed_Date_Start);
                    Date date2 = format2.parse(Fixed_Date_End);

                    Calendar Cal1 = Calendar.getInstance();
                    Cal1.setTime(date1);

                    Calendar Cal2 = Calendar.getInstance();
                    Cal2.setTime(date2);
                    // The end is moved one day on and the loop runs while Cal1 is before it, so
                    // both end dates are included: a Monday to the following Sunday gives 7
                    // passes.
                    Cal2.add(Calendar.DATE, 1);

                    Log.w("FIXEDDATEINPUT", Fixed_Date_Start);
                    Log.w("FIXEDDATEINPUT", Fixed_Date_End);

                    Log.w("FIXEDDATEINPUT", Cal1.toString());
                    Log.w("FIXEDDATEINPUT", Cal2.toString());

                    JSONArray datetimefromto = new JSONArray();
                    Date cal_obj = Cal1.getTime();
                    while (Cal1.before(Cal2)) {
                        // cal is a separate Calendar at the current day, so reading its weekday
                        // leaves the loop counter Cal1 unchanged.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(cal_obj);

                        Boolean chkdate = false;
                        // w1..w6 map to Monday..Saturday and w7 maps to Sunday.
                        if (w1 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                            chkdate = true;
                        }
                        if (w2 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                            chkdate = true;
                        }
                        if (w3 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                            chkdate = true;
                        }
                        if (w4 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                            chkdate = true;
                        }
                        if (w5 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                            chkdate = true;
                        }
                        if (w6 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                            chkdate = true;
                        }
                        if (w7 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            chkdate = true;
                        }
                        // A day on an enabled weekday is added unless it is a public holiday and
                        // w_holiday is false.
                        if (chkdate == true) {
                            boolean isHoliday = false;
                            if (w_holiday == false) {
                                try {
                                    if(DB.findHoliday(convertDate(cal.getTimeInMillis(), "yyyyMMdd")).getCount()!=0){
                                        isHoliday = true;}
                                } catch (Exception e) {
                                    Log.w("HOLIDAY",e.toString());
                                    DB.close();}
                            }

                            if (!isHoliday) {
                                JSONObject json_time = new JSONObject();
                                json_time.put("datetimefrom", convertDate(cal.getTimeInMillis(), "yyyy-MM-dd") + " " + s_time.substring(11,16));
                                json_time.put("datetimeto", convertDate(cal.getTimeInMillis(), "yyyy-MM-dd") + " " + e_time.substring(11,16));
                                datetimefromto.put(json_time);
                            }
                        }

                        // Steps one calendar day; cal_obj follows Cal1 for the next pass.
                        Cal1.add(Calendar.DATE, 1);
                        cal_obj = Cal1.getTime();
                    }

                    // For codes 0003, 0004 or 0006 the weekday-filtered list above is replaced by
                    // one covering every day of the range.
                    if(s3 == true || s4 == true || s6 == true){
                        Log.w("FIXED_DATE", Fixed_Date_Start);
                        Log.w("FIXED_DATE", Fixed_Date_End);

                        // Without 0004 (so 0003 or 0006), each non-holiday day of the range gets
                        // the picked start and end times.
                        if (s4 != true) {
                            format2 = new SimpleDateFormat("yyyy-MM-dd");
                            date1 = format2.parse(Fixed_Date_Start);
                            date2 = format2.parse(Fixed_Date_End);

                            Cal1 = Calendar.getInstance();
                            Cal1.setTime(date1);

                            Cal2 = Calendar.getInstance();
                            Cal2.setTime(date2);
                            Cal2.add(Calendar.DATE, 1);

                            Log.w("FIXEDDATEINPUT", Fixed_Date_Start);
                            Log.w("FIXEDDATEINPUT", Fixed_Date_End);

                            Log.w("FIXEDDATEINPUT", Cal1.toString());
                            Log.w("FIXEDDATEINPUT", Cal2.toString());

                            // A new array replaces the weekday-filtered one; only the last array
                            // built is stored below.
                            datetimefromto = new JSONArray();
                            cal_obj = Cal1.getTime();
                            while (Cal1.before(Cal2)) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(cal_obj);

                                boolean isHoliday = false;
                                if (w_holiday == false) {
                                    try {
                                        if(DB.findHoliday(convertDate(cal.getTimeInMillis(), "yyyyMMdd")).getCount()!=0){
                                            isHoliday = true;}
                                    } catch (Exception e) {
                                        Log.w("HOLIDAY",e.toString());
                                        DB.close();}
                                }

                                if (!isHoliday) {
                                    JSONObject json_time = new JSONObject();
                                    json_time.put("datetimefrom", convertDate(cal.getTimeInMillis(), "yyyy-MM-dd") + " " + s_time.substring(11,16));
                                    json_time.put("datetimeto", convertDate(cal.getTimeInMillis(), "yyyy-MM-dd") + " " + e_time.substring(11,16));
                                    datetimefromto.put(json_time);
                                }

                                Cal1.add(Calendar.DATE, 1);
                                cal_obj = Cal1.getTime();
                            }

                        } else {
                            // With 0004 every non-holiday day of the range is sent as a fixed
                            // 06:00–23:00 window, and the picked times are not used.
                            format2 = new SimpleDateFormat("yyyy-MM-dd");
                            date1 = format2.parse(Fixed_Date_Start);
                            date2 = format2.parse(Fixed_Date_End);

                            Cal1 = Calendar.getInstance();
                            Cal1.setTime(date1);

                            Cal2 = Calendar.getInstance();
                            Cal2.setTime(date2);
                            Cal2.add(Calendar.DATE, 1);

                            Log.w("FIXEDDATEINPUT", Fixed_Date_Start);
                            Log.w("FIXEDDATEINPUT", Fixed_Date_End);

                            Log.w("FIXEDDATEINPUT", Cal1.toString());
                            Log.w("FIXEDDATEINPUT", Cal2.toString());

                            datetimefromto = new JSONArray();
                            cal_obj = Cal1.getTime();
                            while (Cal1.before(Cal2)) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(cal_obj);

                                boolean isHoliday = false;
                                if (w_holiday == false) {
                                    try {
                                        if(DB.findHoliday(convertDate(cal.getTimeInMillis(), "yyyyMMdd")).getCount()!=0){
                                            isHoliday = true;}
                                    } catch (Exception e) {
                                        Log.w("HOLIDAY",e.toString());
                                        DB.close();}
                                }

                                // whole-day service window
                                if (!isHoliday) {
                                    JSONObject json_time = new JSONObject();
                                    json_time.put("datetimefrom", convertDate(cal.getTimeInMillis(), "yyyy-MM-dd") + " 06:00");
                                    json_time.put("datetimeto", convertDate(cal.getTimeInMillis(), "yyyy-MM-dd") + " 23:00");
                                    datetimefromto.put(json_time);
                                }

                                Cal1.add(Calendar.DATE, 1);
                                cal_obj = Cal1.getTime();
                            }
                        }
                    }

                    // Stores whichever array was built last for this mode.
                    data.put("datetimefromto", datetimefromto);

                    Log.w("FIXED_DATE", datetimefromto.toString());
                }
            } else {

            // Next-button orders send a single from/to pair. With 0004 the start is first reset to
            // 06:00 of today or tomorrow, so e_time becomes 06:00 plus the hours text, e.g. 06:00
            // to 10:00 with "4".
            if(s4==true){
                mathc_start_end_time(6,0);
                data.put("datetimefrom", s_time);
                data.put("datetimeto", e_time);}
            else
            {
                data.put("datetimefrom", s_time);
                data.put("datetimeto", e_time);}
            }

            data.put("userid", helper.sys_getac(this)[2]);
            Log.w("SubmitJobbyToken", helper.sys_getac(this)[2]);

            // Serv_Type is "MANBOOK" for booking orders and "AUTO" for next-button orders.
            if (type.equals("booking")) {
                data.put("Serv_Type", "MANBOOK");
            } else {
                data.put("Serv_Type", "AUTO");
            }

            // Total_Wage is the number text or "按項目收費" set by the summary builder; Skill1_sub is
            // the summary's service text with sub-skill detail.
            data.put("Total_Wage", str_sub_total_allSer);
            data.put("Extra_Wage", skillMain.extra_bouns);
            data.put("Extra_Detail", show_ser_remarks);
            data.put("Skill1_sub", SelectedService);
            data.put("Skill2_sub", "");
            data.put("Contact_Tel", et_tel_on_order.getText().toString());
            data.put("Manpower_Total", man.getText());

            // Seq is 0 for any worker count.
            if (Integer.parseInt(man.getText().toString()) > 1) {
                data.put("Seq", 0);
            } else {
                data.put("Seq", 0);
            }
        } catch (Exception e) {
            Log.w("JSON ERROR", e.toString());
        }

        i.putExtra("data", data.toString());
        i.putExtra("address_text", search_place_text);
        Log.w("JSON", data.toString());
    }

    /**
     * Counts service days in the fixed range: days from start to end inclusive whose weekday
     * toggle is on, minus public holidays unless w_holiday is set. Example: a Monday to the Sunday
     * two weeks later with Monday and Wednesday on gives 4, or 3 if one is a holiday. A failed
     * lookup counts the day, and empty or unreadable dates end the method with the count so far, 0
     * when parsing fails.
     */
    public int countFixedDay(){
        int count = 0;
        try {

            LocalDatabase DB = new LocalDatabase(this);
            DB.open();
            DB.chkHolidayTable();

            // Refreshes the shared date strings from the fields, the same values confirm_booking
            // and intent_data use next.
            Fixed_Date_Start = date_pick_Fixed_Start.getText().toString();
            Fixed_Date_End = date_pick_Fixed_End.getText().toString();

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = format2.parse(Fixed_Date_Start);
            Date date2 = format2.parse(Fixed_Date_End);

            Calendar Cal1 = Calendar.getInstance();
            Cal1.setTime(date1);

            Calendar Cal2 = Calendar.getInstance();
            Cal2.setTime(date2);
            Cal2.add(Calendar.DATE, 1);

            Log.w("FIXEDDATEINPUT", Fixed_Date_Start);
            Log.w("FIXEDDATEINPUT", Fixed_Date_End);

            Log.w("FIXEDDATEINPUT", Cal1.toString());
            Log.w("FIXEDDATEINPUT", Cal2.toString());

            JSONArray datetimefromto = new JSONArray();
            Date cal_obj = Cal1.getTime();
            while (Cal1.before(Cal2)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(cal_obj);

                Boolean chkdate = false;
                if (w1 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    chkdate = true;
                }
                if (w2 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                    chkdate = true;
                }
                if (w3 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                    chkdate = true;
                }
                if (w4 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    chkdate = true;
                }
                if (w5 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    chkdate = true;
                }
                if (w6 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    chkdate = true;
                }
                if (w7 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    chkdate = true;
                }
                if (chkdate == true) {
                    if (w_holiday == false) {
                        try {
                            if (DB.findHoliday(convertDate(cal.getTimeInMillis(), "yyyyMMdd")).getCount()==0) {
                                count++;
                            }
                        } catch (Exception e) {
                            Log.w("HOLIDAY",e.toString());
                        DB.close();
                        count++;}
                    }else {
                        count++;
                    }
                }

                Cal1.add(Calendar.DATE, 1);
                cal_obj = Cal1.getTime();
                }

            }catch (Exception e){

            }

        return count;
        }

    /**
     * Counts picked dates that are not public holidays, or all of them when w_holiday is set.
     * Example: 5 dates with one holiday give 4. A failed lookup closes the table and counts the
     * date; an empty list gives 0.
     */
    public int countFlexableDay(){
        LocalDatabase DB = new LocalDatabase(this);
        DB.open();
        DB.chkHolidayTable();

        int count = 0;
        for (int date_i = 0; date_i < dates.size(); date_i++) {
            if (w_holiday == false) {
                try {
                    if (DB.findHoliday(convertDate(dates.get(date_i).getTime(), "yyyyMMdd")).getCount()!=0) {
                        continue;
                    }
                } catch (Exception e) {
                    Log.w("HOLIDAY",e.toString());
                    DB.close();
                }
            }
            count++;
        }

        DB.close();

        return count;
    }

    /**
     * Builds the confirmation for a booking, with the price multiplied by the number of service
     * days. It also sets state that intent_data reads later: week, SelectedService,
     * str_sub_total_allSer, show_ser_remarks, json_fixed_mode and, in the fixed mode,
     * Fixed_Date_Start/End. The text and the positive button, which opens PageBookBooking, follow
     * one of three branches chosen by DayMode.
     */
    public Dialog confirm_booking(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.i("Value_sub", s1 + " , " + s2 + " , " + s3 + " , " + s4 + " , "+s5+" , "+s6);

        // Weekday labels one to seven stand for Monday..Sunday; the resets below clear each label
        // whose toggle is off, so only days that are on appear.
        if (w1 == 1) {
            mon = "一 ";
        }
        if (w2 == 1) {
            tue = "二 ";
        }
        if (w3 == 1) {
            wed = "三 ";
        }
        if (w4 == 1) {
            thur = "四 ";
        }
        if (w5 == 1) {
            fri = "五 ";
        }
        if (w6 == 1) {
            sat = "六 ";
        }
        if (w7 == 1) {
            sun = "日 ";
        }

        if(w1==0){mon="";}
        if(w2==0){tue="";}
        if(w3==0){wed="";}
        if(w4==0){thur="";}
        if(w5==0){fri="";}
        if(w6==0){sat="";}
        if(w7==0){sun="";}

        // week is rebuilt only when at least one day is on; with none on it keeps the text it held
        // before.
        if ((w1 + w2 + w3 + w4 + w5 + w6 + w7 > 0)) {
            week = "逢" + mon + tue + wed + thur + fri + sat + sun + "\n";
        }

        String show_ser = "";
        SelectedService = "";
        int check = 0;

        // Same section and count rules as confirm_instant.
        for (int i = 0; i < 6; i++) {
            if (skillMain.SelectedSkill.get(i) == "0001") {
                SelectedService = SelectedService + "[快潔]\n" + skillMain.SelectedSubSkill_1_Str + skillMain.SelectedSubSkill_1_Remark+"\n";
                check++;
            }
            if (skillMain.SelectedSkill.get(i) == "0005") {
                SelectedService = SelectedService + "[健康關顧]\n" + skillMain.SelectedSubSkill_5_Str + skillMain.SelectedSubSkill_5_Remark+"\n";
                check++;
            }
            if (skillMain.SelectedSkill.get(i) == "0002") {
                SelectedService = SelectedService + "[快煮]\n" + skillMain.SelectedSubSkill_2_Str + skillMain.SelectedSubSkill_2_Remark+"\n";
                check++;
            }
            if (skillMain.SelectedSkill.get(i) == "0003") {
                SelectedService = SelectedService + "[快修妥]\n" + skillMain.SelectedSubSkill_3_Str + skillMain.SelectedSubSkill_3_Remark+"\n";
                Display_Summary_EndTime = false;
            }
            if (skillMain.SelectedSkill.get(i) == "0004") {
                SelectedService = SelectedService + "[陪月]\n" + skillMain.SelectedSubSkill_4_Str + skillMain.SelectedSubSkill_4_Remark+"\n";
                Display_Summary_EndTime = false;
            }
            if (skillMain.SelectedSkill.get(i) == "0006") {
                SelectedService = SelectedService + "[快靚]\n" + skillMain.SelectedSubSkill_6_Str+"\n";
                Display_Summary_EndTime = false;
            }
        }

        str_sub_total_allSer = "";
        int sub_total_allSer = 0;

        if (check > 0) {
            int repto=1;
            try {
                if (skillMain.priceflag == 0) {
                    // The booking price also multiplies by the day count. For example, rate 100, 3
                    // h, 1 worker and 4 days give 1200. Zero days gives 0, and the total is then
                    // shown and sent as "按項目收費".
                    sub_total_allSer = skillMain.book_junior * i_time.intValue() * i_man;
                } else {
                    sub_total_allSer = skillMain.book_senior * i_time.intValue() * i_man;
                }
                // DayMode picks the multiplier: the weekday count in the fixed range or the
                // non-holiday picked dates. Example: rate 100, 3 hours, 2 workers and 4 days give
                // 100 × 3 × 2 × 4 = 2400. A failure while pricing sets repto to 1 and keeps the
                // total reached so far.
                if(DayMode.equals("(固定日期)")){
                    repto=countFixedDay();
                    sub_total_allSer=sub_total_allSer*repto;
                }else
                {
                    repto=countFlexableDay();
                    sub_total_allSer=sub_total_allSer*repto;
                }
            } catch (Exception e) {
                repto = 1;
            }

            if (sub_total_allSer == 0) {
                str_sub_total_allSer = "按項目收費";
                show_ser += "按項目收費";
            } else {
                String param;
                if (skillMain.priceflag == 0) {
                    param = "基本" + " $" + skillMain.book_junior + "/小時";
                } else {
                    param = "資深" + " $" + skillMain.book_senior + "/小時";
                }
                show_ser += "[服務數量: " + check + "]" + "\n";
                show_ser += "[類別: " + param + "]" + "\n";
                show_ser += "[時數: " + i_time + "小時]" + "\n";
                show_ser += "[人數: " + i_man + "]" + "\n";
                // The day count is shown so the user can check the multiplier.
                show_ser += "[天數: " + repto + "]" + "\n";
                show_ser += "港幣 $" + String.valueOf(sub_total_allSer);

                str_sub_total_allSer = String.valueOf(sub_total_allSer);
            }
        } else {
            str_sub_total_allSer = "按項目收費";
            show_ser += "按項目收費";
        }

        String hol;
        // w_holiday true shows "包括公眾假期", otherwise "不包括公眾假期".
        if (w_holiday == true) {
            hol = "包括公眾假期";
        } else {
            hol = "不包括公眾假期";
        }

        show_ser_remarks = "";

        if (skillMain.ser_remarks.isEmpty()) {
            show_ser_remarks = "沒有";
        } else {
            show_ser_remarks = skillMain.ser_remarks;
        }

        String ser_time = "";
        if (Display_Summary_EndTime == true) {
            ser_time = tv_etime.getText().toString();
        }

        String ser_time_show = "";

        // Free-date branch: json_fixed_mode false for intent_data, then the date list from
        // get_dateset, the start and end lines and the holiday line.
        if(DayMode.equals("(不固定)")){
            json_fixed_mode = false;

        ser_time_show += "日期 (不固定): \n";
        // get_dateset opens the holiday table and runs the lookups each time it is called, here
        // twice.
        if(!get_dateset().isEmpty()){
            ser_time_show += get_dateset()+"\n";}

        if (!time_pick.getText().toString().isEmpty()){
            ser_time_show += time_pick.getText() + "\n";}

        if(!ser_time.isEmpty()){
            ser_time_show+= ser_time+"\n";}

        if(!time_pick.getText().toString().isEmpty() || !ser_time.isEmpty()) {
            ser_time_show += "\n";
        }
        ser_time_show += hol+"\n\n";

        builder.setTitle("請確認以下訂單資料")
                .setMessage(
                        "本次服務詳請為:\n\n" +
                                "服務類型: \n" +
                                SelectedService +
                                "服務總額: \n" + show_ser +
                                "\n\n" + "額外賞金/舟車津貼: \n" + "港幣 $" + skillMain.extra_bouns +
                                "\n\n" + "額外要求: \n" + show_ser_remarks +
                                "\n\n" + "聯絡資料: \n" + tv_name.getText() + "\n" +
                                search_place_text + "\n" + et_tel_on_order.getText() + "\n" + getResources().getString(R.string.order_sum_remarks) +
                                "\n\n" + ser_time_show +
                                "服務員人數: " + man.getText() + "\n"
                )
                .setPositiveButton("確認及預約", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // As in confirm_instant, intent_data reads skillMain after this clear.
                        skillMain.clearAllChoices();
                        insur_pressed=0;

                        Intent i = new Intent(PageBook2.this, PageBookBooking.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        // Same skill-code precedence as confirm_instant and intent_data.
                        String skillcode = "";
                        if (s1 == true && s2 == true && s5 == true) {
                            skillcode = "0007";
                        } else if (s1 == true && s2 == true) {
                            skillcode = "0008";
                        } else if (s1 == true && s5 == true) {
                            skillcode = "0009";
                        } else if( s2 == true && s5 == true){
                            skillcode = "0010";
                        } else if (s1 == true) {
                            skillcode = "0001";
                        } else if (s2 == true) {
                            skillcode = "0002";
                        } else if (s3 == true) {
                            skillcode = "0003";
                        } else if (s4 == true) {
                            skillcode = "0004";
                        } else if (s5 == true) {
                            skillcode = "0005";
                        } else if (s6 == true) {
                            skillcode = "0006";
                        }
                        i.putExtra("skillcode", skillcode);
                        intent_data(i);
                        startActivity(i);
                        finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("更正", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog

                        dialog.dismiss();
                    }
                });
        }else if(DayMode.equals("(固定日期)")){
            // json_fixed_mode true makes intent_data walk the range; the dates are read again from
            // the fields so the summary and the JSON use the same text.
            json_fixed_mode = true;
            Fixed_Date_Start = date_pick_Fixed_Start.getText().toString();
            Fixed_Date_End = date_pick_Fixed_End.getText().toString();

            ser_time_show += "日期 (固定日期): \n"+"由 "+Fixed_Date_Start+" 至 "+Fixed_Date_End+"\n";
            ser_time_show += week+"\n";

            // The start and end lines are added here even when empty.
            ser_time_show += time_pick.getText() + "\n" + ser_time + "\n";
            ser_time_show += hol+"\n\n";

            builder.setTitle("請確認以下訂單資料")
                    .setMessage(
                            "本次服務詳請為:\n\n" +
                                    "服務類型: \n" +
                                    SelectedService +
                                    "服務總額: \n" + show_ser +
                                    "\n\n" + "額外賞金/舟車津貼: \n" + "港幣 $" + skillMain.extra_bouns +
                                    "\n\n" + "額外要求: \n" + show_ser_remarks +
                                    "\n\n" + "聯絡資料: \n" + tv_name.getText() + "\n" +
                                    search_place_text + "\n" + et_tel_on_order.getText() + "\n" + getResources().getString(R.string.order_sum_remarks) +
                                    "\n\n" + ser_time_show +
                                    "服務員人數: " + man.getText() + "\n" +
                                    "程式版本: " + getResources().getString(R.string.version) + "\n"
                    )
                    .setPositiveButton("確認及預約", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            skillMain.clearAllChoices();
                            insur_pressed=0;

                            Intent i = new Intent(PageBook2.this, PageBookBooking.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            String skillcode = "";
                            if (s1 == true && s2 == true && s5 == true) {
                                skillcode = "0007";
                            } else if (s1 == true && s2 == true) {
                                skillcode = "0008";
                            } else if (s1 == true && s5 == true) {
                                skillcode = "0009";
                            } else if( s2 == true && s5 == true){
                                skillcode = "0010";
                            } else if (s1 == true) {
                                skillcode = "0001";
                            } else if (s2 == true) {
                                skillcode = "0002";
                            } else if (s3 == true) {
                                skillcode = "0003";
                            } else if (s4 == true) {
                                skillcode = "0004";
                            } else if (s5 == true) {
                                skillcode = "0005";
                            } else if (s6 == true) {
                                skillcode = "0006";
                            }
                            i.putExtra("skillcode", skillcode);

                            intent_data(i);
                            startActivity(i);
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("更正", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog

                            dialog.dismiss();
                        }
                    });
        }else{
            ser_time_show += "日期: \n";
            ser_time_show += date_pick.getText() + "\n";

            ser_time_show += week;

            ser_time_show += time_pick.getText() + "\n" + ser_time + "\n";
            ser_time_show += hol+"\n\n";

            builder.setTitle("請確認以下訂單資料")
                    .setMessage(
                            "本次服務詳請為:\n\n" +
                                    "服務類型: \n" +
                                    SelectedService +
                                    "聯絡資料: \n" + tv_name.getText() + "\n" +
                                    search_place_text + "\n" + et_tel_on_order.getText() + "\n" + getResources().getString(R.string.order_sum_remarks) +
                                    "\n\n" + ser_time_show +
                                    "服務員人數: " + man.getText() + "\n" +
                                    "程式版本: " + getResources().getString(R.string.version) + "\n"
                    )
                    .setPositiveButton("確認及預約", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            skillMain.clearAllChoices();
                            insur_pressed=0;

                            Intent i = new Intent(PageBook2.this, PageBookBooking.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            String skillcode = "";
                            if (s1 == true && s2 == true && s5 == true) {
                                skillcode = "0007";
                            } else if (s1 == true && s2 == true) {
                                skillcode = "0008";
                            } else if (s1 == true && s5 == true) {
                                skillcode = "0009";
                            } else if( s2 == true && s5 == true){
                                skillcode = "0010";
                            } else if (s1 == true) {
                                skillcode = "0001";
                            } else if (s2 == true) {
                                skillcode = "0002";
                            } else if (s3 == true) {
                                skillcode = "0003";
                            } else if (s4 == true) {
                                skillcode = "0004";
                            } else if (s5 == true) {
                                skillcode = "0005";
                            } else if (s6 == true) {
                                skillcode = "0006";
                            }
                            i.putExtra("skillcode", skillcode);

                            intent_data(i);
                            startActivity(i);
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("更正", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog

                            dialog.dismiss();
                        }
                    });
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Lists the picked dates as yyyy-MM-dd, one per line with a trailing newline, skipping public
     * holidays unless w_holiday is set. An empty list, or one made only of holidays when they are
     * dropped, gives an empty string.
     */
    public String get_dateset(){

        LocalDatabase DB = new LocalDatabase(this);
        DB.open();
        DB.chkHolidayTable();

        String ShowDateSet = "";
        for (int date_i = 0; date_i < dates.size(); date_i++) {
            if(w_holiday==false){
                try {
                        if(DB.findHoliday(convertDate(dates.get(date_i).getTime(), "yyyyMMdd")).getCount()!=0){
                            continue;}
                    } catch (Exception e) {
                    Log.w("HOLIDAY",e.toString());
                    DB.close();
                }
            }
            ShowDateSet+=convertDate(dates.get(date_i).getTime(), "yyyy-MM-dd")+"\n";
        }

        DB.close();
        return ShowDateSet;
    }

    /**
     * Returns true when at least one picked date is left after the holiday filter, and false when
     * none are or nothing was picked; onClick uses false to stop a booking that has no service
     * day.
     */
    public boolean check_dateset_holiday(){

        LocalDatabase DB = new LocalDatabase(this);
        DB.open();
        DB.chkHolidayTable();

        int chk_holiday=0;
        for (int date_i = 0; date_i < dates.size(); date_i++) {
            if(w_holiday==false){
                try {
                    if(DB.findHoliday(convertDate(dates.get(date_i).getTime(), "yyyyMMdd")).getCount()!=0){
                        continue;}
                } catch (Exception e) {
                    Log.w("HOLIDAY",e.toString());
                    DB.close();
                }
            }
            chk_holiday++;
        }

        DB.close();
        Log.w("datesetcount",""+chk_holiday);
        if(chk_holiday==0){return false;}else {return true;}
    }

    /**
     * Fixed-range counterpart: true when some day in the range has its weekday on and is not a
     * public holiday, or holidays are kept. Codes 0003, 0004 or 0006 add one, so for them any
     * range that parses gives true. It reads Fixed_Date_Start/End, which checkDate refreshes just
     * before onClick calls this, and a parse failure gives false.
     */
    public boolean check_dateset_holiday_fixed(){

        LocalDatabase DB = new LocalDatabase(this);
        DB.open();
        DB.chkHolidayTable();

        int chk_holiday=0;
        try {

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = format2.parse(Fixed_Date_Start);
            Date date2 = format2.parse(Fixed_Date_End);

            Calendar Cal1 = Calendar.getInstance();
            Cal1.setTime(date1);

            Calendar Cal2 = Calendar.getInstance();
            Cal2.setTime(date2);
            Cal2.add(Calendar.DATE, 1);

            Log.w("FIXEDDATEINPUT", Fixed_Date_Start);
            Log.w("FIXEDDATEINPUT", Fixed_Date_End);

            Log.w("FIXEDDATEINPUT", Cal1.toString());
            Log.w("FIXEDDATEINPUT", Cal2.toString());

            JSONArray datetimefromto = new JSONArray();
            Date cal_obj = Cal1.getTime();
            while (Cal1.before(Cal2)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(cal_obj);

                Boolean chkdate = false;
                if (w1 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    chkdate = true;
                }
                if (w2 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                    chkdate = true;
                }
                if (w3 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                    chkdate = true;
                }
                if (w4 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    chkdate = true;
                }
                if (w5 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    chkdate = true;
                }
                if (w6 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    chkdate = true;
                }
                if (w7 == 1 && cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    chkdate = true;
                }
                if (chkdate == true) {
                    if (w_holiday == false) {
                        try {
                            if(DB.findHoliday(convertDate(cal.getTimeInMillis(), "yyyyMMdd")).getCount()==0){
                                chk_holiday++;}
                        } catch (Exception e) {
                            Log.w("HOLIDAY",e.toString());
                            DB.close();
                            chk_holiday++;
                        }
                    } else {
                        chk_holiday++;
                    }
                }

                Cal1.add(Calendar.DATE, 1);
                cal_obj = Cal1.getTime();
            }

            if(s3 == true || s4 == true || s6 == true){
                chk_holiday++;
            }
        }catch (Exception e ){return false;}

        if(chk_holiday==0){return false;}else {return true;}
    }

    /**
     * Inflates a new CalendarPickerView from layout, stores it in dialogView and shows it in a
     * dialog; the caller runs init on dialogView right after. Done copies the selection into dates
     * and writes the dates, one yyyy-MM-dd per line, into date_pick.
     */
    private void showCalendarInDialog(String title, int layout) {
        dialogView = (CalendarPickerView) getLayoutInflater().inflate(layout, null, false);
        theDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dateStr = null;

                        ArrayList<Date> ndates = new ArrayList<Date>();

                        tv_date.setText("可選多日");

                        // dateStr stays null when nothing is selected.
                        for (int i = 0; i < dialogView.getSelectedDates().size(); i++) {
                            ndates.add(dialogView.getSelectedDates().get(i));
                            if (i == 0) {
                                dateStr = convertDate(dialogView.getSelectedDates().get(i).getTime(), "yyyy-MM-dd");
                            }
                            if (i > 0) {
                                dateStr = dateStr + "\n" + convertDate(dialogView.getSelectedDates().get(i).getTime(), "yyyy-MM-dd");
                            }
                        }

                        // dates is replaced, not merged; the caller preselects the previous list
                        // through withSelectedDates, so unticking a date in the calendar removes
                        // it.
                        dates = ndates;

                        date_pick.setText(dateStr);

                        dialog.dismiss();
                    }
                })
                .create();

        // fixDialogDimens is the calendar library's call to pin the picker's size once the dialog
        // is on screen; onConfigurationChanged undoes it and applies it again.
        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("PageBook2_", "onShow: fix the dimens!");
                dialogView.fixDialogDimens();
            }
        });
        theDialog.show();
    }

    /**
     * Same as showCalendarInDialog but for the single start date: the result goes to
     * dates_Fixed_Startdate and date_pick_Fixed_Start, whose text checkDate, countFixedDay and
     * intent_data parse as yyyy-MM-dd.
     */
    private void showCalendarInDialog_FixedStart(String title, int layout) {
        dialogView = (CalendarPickerView) getLayoutInflater().inflate(layout, null, false);

        theDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dateStr = null;
                        ArrayList<Date> ndates = new ArrayList<Date>();

                        for (int i = 0; i < dialogView.getSelectedDates().size(); i++) {
                            ndates.add(dialogView.getSelectedDates().get(i));
                            Log.i("Values", "ndates: " + ndates.toString());
                            if (i == 0) {
                                dateStr = convertDate(dialogView.getSelectedDates().get(i).getTime(), "yyyy-MM-dd");
                            }
                            if (i > 0) {
                                dateStr = dateStr + "\n" + convertDate(dialogView.getSelectedDates().get(i).getTime(), "yyyy-MM-dd");
                            }
                        }

                        dates_Fixed_Startdate = ndates;

                        date_pick_Fixed_Start.setText(dateStr);

                        dialog.dismiss();
                    }
                })
                .create();

        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("PageBook2_", "onShow: fix the dimens!");
                dialogView.fixDialogDimens();
            }
        });
        theDialog.show();
    }

    /**
     * Same as the start-date dialog but for the end date, filling dates_Fixed_Enddate and
     * date_pick_Fixed_End.
     */
    private void showCalendarInDialog_FixedEnd(String title, int layout) {
        dialogView = (CalendarPickerView) getLayoutInflater().inflate(layout, null, false);

        theDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dateStr = null;
                        ArrayList<Date> ndates = new ArrayList<Date>();

                        for (int i = 0; i < dialogView.getSelectedDates().size(); i++) {
                            ndates.add(dialogView.getSelectedDates().get(i));
                            if (i == 0) {
                                dateStr = convertDate(dialogView.getSelectedDates().get(i).getTime(), "yyyy-MM-dd");
                            }
                            if (i > 0) {
                                dateStr = dateStr + "\n" + convertDate(dialogView.getSelectedDates().get(i).getTime(), "yyyy-MM-dd");
                            }
                        }

                        dates_Fixed_Enddate = ndates;

                        date_pick_Fixed_End.setText(dateStr);

                        dialog.dismiss();
                    }
                })
                .create();

        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d("PageBook2_", "onShow: fix the dimens!");
                dialogView.fixDialogDimens();
            }
        });
        theDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        final boolean isDialogShowing = theDialog != null && theDialog.isShowing();
        // Since we're managing the dimensions of the dialog ourselves,
        // we need to manually unfix the dimens before the rotation
        // so that the dialog can properly re-measure itself in the
        // new orientation, then we can fix them again afterwards.
        if (isDialogShowing) {
            Log.d("PageBook2_", "Config change: unfix the dimens so I'll get remeasured!");
            dialogView.unfixDialogDimens();
        }
        super.onConfigurationChanged(newConfig);
        if (isDialogShowing) {
            // Listen for the dialog's layout, then fix the dimens on it again!
            dialogView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("PageBook2_", "Config change done: re-fix the dimens!");
                    dialogView.fixDialogDimens();
                }
            });
        }
    }

    /**
     * Formats epoch milliseconds with android.text.format.DateFormat in the device's default time
     * zone; the holiday lookups take the yyyyMMdd form and the JSON and fields use yyyy-MM-dd.
     */
    public static String convertDate(final Long date, final String dateFormat) {
        CharSequence formatter = DateFormat.format(dateFormat, date);
        return formatter.toString();
    }

    /**
     * Adds i_time to a start time and stores the result in endTimeAdded, read back through endHour
     * and endMin. Values 1.0 to 6.0 in half-hour steps add their hours and 30 minutes; above 6
     * only the whole hours are added, so 6.5 adds 6, and other values below 6, such as 0.5, add
     * nothing. Minutes from 60 to 118 carry one hour: 9:45 plus 1.5 gives 10:75, then 11:15. Hours
     * are not wrapped at 24.
     */
    public endTimeAdded endTimeAdd(int hour, int min) {

        if (i_time == 1.0) {
            hour = hour + 1;
        }
        if (i_time == 1.5) {
            hour = hour + 1;
            min = min + 30;
        }
        if (i_time == 2.0) {
            hour = hour + 2;
        }
        if (i_time == 2.5) {
            hour = hour + 2;
            min = min + 30;
        }
        if (i_time == 3.0) {
            hour = hour + 3;
        }
        if (i_time == 3.5) {
            hour = hour + 3;
            min = min + 30;
        }
        if (i_time == 4.0) {
            hour = hour + 4;
        }
        if (i_time == 4.5) {
            hour = hour + 4;
            min = min + 30;
        }
        if (i_time == 5.0) {
            hour = hour + 5;
        }
        if (i_time == 5.5) {
            hour = hour + 5;
            min = min + 30;
        }
        if (i_time == 6.0) {
            hour = hour + 6;
        }
        if (i_time > 6.0) {
            hour = hour + i_time.intValue();
        }

        if (min > 59 && min < 119) {
            hour = hour + 1;
            min = min - 60;
        }

        return new endTimeAdded(hour, min);
    }

    /**
     * Splits a 24-hour time into hour text, minute text and a label: 13 and above subtract 12 and
     * get "下午", 12 gets "中午", anything else, including 0, keeps its hour with "上午". Minutes under
     * 10 get a leading zero, hours do not. Example: 14:05 gives "2", "05", "下午"; 24:00 from
     * endTimeAdd gives "12", "00", "下午", which the hour buttons treat as past 23:00.
     */
    public static TimeLabel TimeToString(int hourOfDay, int minute) {
        String hour = Integer.toString(hourOfDay);
        String min = Integer.toString(minute);

        String ampm_label = "上午";
        if (hourOfDay >= 13) {
            hour = Integer.toString(hourOfDay - 12);
            ampm_label = "下午";
        }
        if (hourOfDay == 12) {
            ampm_label = "中午";
        }
        if (minute <= 9) {
            min = "0" + min;
        }

        TimeLabel timeLabel = new TimeLabel(hour, min, ampm_label);
        return timeLabel;
    }

    // the last computed end time is kept in static fields
    static final class endTimeAdded {
        private static int first;
        private static int second;

        /**
         * Building one overwrites the shared fields for every reader, so a later endTimeAdd
         * replaces a value not yet read; callers read endHour and endMin straight after calling
         * endTimeAdd.
         */
        public endTimeAdded(int first, int second) {
            endTimeAdded.first = first;
            endTimeAdded.second = second;
        }

        public static int endHour() {
            return first;
        }

        public static int endMin() {
            return second;
        }
    }

    /**
     * Immutable triple returned by TimeToString: first the hour text, second the minute text,
     * third the "上午", "中午" or "下午" label.
     */
    static final class TimeLabel {
        private final String first;
        private final String second;
        private final String third;

        public TimeLabel(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public String getHour() {
            return first;
        }

        public String getMin() {
            return second;
        }

        public String getAmpm() {
            return third;
        }
    }

    /**
     * Returns false, after calling helper.sb, when the coordinate string is empty, s_time or
     * e_time is empty (not checked when 0004 is selected), or the phone is not 8 characters or
     * starts with 1, 2, 3 or 999. Example: "91234567" passes, "21234567" and "99912345" fail, and
     * "9123456" fails on length.
     */
    private boolean checkFeild() {
        int flag = 0;

        if (search_place_latlng.equals("")) {
            flag++;
        }

        if(!s4){
            if (s_time.length() < 8 && s_time.equals("")) {
                flag++;
            }
        }

        if(!s4) {
            if (e_time.length() < 8 && e_time.equals("")) {
                flag++;
            }
        }

        String tel = et_tel_on_order.getText().toString();
        if (tel.length() == 8) {
            //check tel not 1,2,3 or 999
            if (tel.substring(0, 1).equals("1") || tel.substring(0, 1).equals("2")
                    || tel.substring(0, 1).equals("3") || tel.substring(0, 3).equals("999")) {
                flag++;
            }
        } else {
            flag++;
        }

        if (flag > 0) {
            helper.sb(PageBook2.this, "資料輸入未完成", 2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when the place cannot be used. It repeats intent_data's nearest-district search
     * and returns true when the area code, the district key or the address text is empty, or the
     * coordinate string is empty. Any exception, such as a null area code from getRegionCode or a
     * coordinate string that does not parse, also gives true.
     */
    private boolean checkAddress_Error() {

        try {
            if (!search_place_latlng.equals("")) {

        String[] val = search_place_latlng.split(",");
        Double Latitude = Double.parseDouble(val[0]);
        Double Longitude = Double.parseDouble(val[1]);

        DatabaseQuery db = new DatabaseQuery(this);
        Hashtable<String, ArrayList<Double>> DistrictTable = db.allDistrictCode();

        Double comparison_latlng = 0.0;
        Double Mincomparison_latlng = 0.0;
        String region_code_complete = "";

        for (Map.Entry<String, ArrayList<Double>> entry : DistrictTable.entrySet()) {
            ArrayList<java.lang.Double> value = entry.getValue();

            comparison_latlng = Math.sqrt(Math.pow(value.get(0) - Latitude, 2) + Math.pow(value.get(1) - Longitude, 2));

            if (region_code_complete.equals("")) {
                Mincomparison_latlng = comparison_latlng;
                region_code_complete = entry.getKey();
            } else if (comparison_latlng < Mincomparison_latlng) {
                Mincomparison_latlng = comparison_latlng;
                region_code_complete = entry.getKey();
            }
        }

        String region_code = null;
        region_code = getRegionCode(region_code_complete);

                if (search_place_latlng.equals("") || region_code.equals("") || region_code_complete.equals("") || search_place_text.equals("")) {
                    return true;
                } else {
                    return false;
                }

    }else{return true;}}catch (Exception e){return true;}
    }

    /**
     * Puts error markers on the start-time and phone fields by the same rules as checkFeild, so
     * the user can see which field stopped the order; the start marker is cleared first.
     */
    private void checkFeild_seterror() {

        time_pick.setError(null);

        if (s_time.length() < 8 && s_time.equals("")) {
            time_pick.setError("請填上時間");
        }

        String tel = et_tel_on_order.getText().toString();
        if (tel.length() == 8) {
            //check tel not 1,2,3 or 999
            if (tel.substring(0, 1).equals("1") || tel.substring(0, 1).equals("2")
                    || tel.substring(0, 1).equals("3") || tel.substring(0, 3).equals("999")) {
                et_tel_on_order.setError("請輸入手提電話號碼");
            }
        } else {
            et_tel_on_order.setError("請輸入8位數字電話號碼");
        }
    }

    /**
     * In the free-date mode a date must be picked. In the fixed mode both dates are needed, the
     * start must not be after the end unless 0004 is selected, and at least one weekday must be on
     * unless 0003, 0004 or 0006 is selected. It refreshes Fixed_Date_Start/End, which
     * check_dateset_holiday_fixed reads next; a date that fails to parse skips the order test, and
     * an empty one has already been counted.
     */
    private boolean checkDate() {

        int flag = 0;

        if(DayMode.equals("(不固定)")){
            if (date_pick.getText().equals("")) {
                flag++;
            }
        }else
        {
            if (date_pick_Fixed_Start.getText().equals("") || date_pick_Fixed_End.getText().equals("")) {
                flag++;
            }

            try {
                Fixed_Date_Start = date_pick_Fixed_Start.getText().toString();
                Fixed_Date_End = date_pick_Fixed_End.getText().toString();

                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = format2.parse(Fixed_Date_Start);
                Date date2 = format2.parse(Fixed_Date_End);

                if (s4 != true) {
                    if (date1.after(date2)) {
                        flag++;
                    }
                }

                if (s4 != true) {
                    if (date2.before(date1)) {
                        flag++;
                    }
                }
            }catch (Exception e){

            }

            if(s3 == true || s4 == true || s6 == true){

            }else {
                if (w1 == 1 || w2 == 1 || w3 == 1 || w4 == 1 || w5 == 1 || w6 == 1 || w7 == 1) {

                } else {
                    flag++;
                }
            }
        }

        if (flag > 0) {
            helper.sb(PageBook2.this, "資料輸入未完成", 2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks the date fields to match checkDate after clearing old markers; in the fixed mode a
     * start after the end marks both fields, and here that test applies with 0004 too.
     */
    private void checkDate_seterror() {

        date_pick.setError(null);
        date_pick_Fixed_Start.setError(null);
        date_pick_Fixed_End.setError(null);

        if(DayMode.equals("(不固定)")){
            if (date_pick.getText().equals("")) {
                date_pick.setError("請填上日期");
            }
        }else{
            if (date_pick_Fixed_Start.getText().equals("")) {
                date_pick_Fixed_Start.setError("請填上開始日期");
            }
            if (date_pick_Fixed_End.getText().equals("")) {
                date_pick_Fixed_End.setError("請填上結束日期");
            }

            try {
                Fixed_Date_Start = date_pick_Fixed_Start.getText().toString();
                Fixed_Date_End = date_pick_Fixed_End.getText().toString();

                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = format2.parse(Fixed_Date_Start);
                Date date2 = format2.parse(Fixed_Date_End);

                if (date1.after(date2)) {
                    date_pick_Fixed_Start.setError("開始日期不能選在結束日期之後");
                }

                if (date2.before(date1)) {
                    date_pick_Fixed_End.setError("結束日期不能選在開始日期之前");
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Derives the hour mode from the six slots: "specialA" when 0004 is selected, else "special"
     * when 0003 or 0006 is, else "multi" for three or more selected codes, else "normal". Example:
     * 0001, 0002 and 0005 give multi; 0001 with 0003 gives special. As a side effect it overwrites
     * SelectedService with bracketed labels, and it is called many times per screen update.
     */
    public String starting_hour_mode() {

        String mode = "";
        SelectedService = "";
        int count = 0;
        boolean special = false;
        boolean specialA = false;

        for (int i = 0; i < 6; i++) {
            if (skillMain.SelectedSkill.get(i) == "0001") {
                count++;
                SelectedService = SelectedService + "[快潔] ";
            } else
            if (skillMain.SelectedSkill.get(i) == "0005") {
                count++;
                SelectedService = SelectedService + "[健康關顧] ";
            } else
            if (skillMain.SelectedSkill.get(i) == "0002") {
                count++;
                SelectedService = SelectedService + "[快煮] ";
            } else
            {
                if (skillMain.SelectedSkill.get(i) == "0003") {
                count++;
                special = true;
                SelectedService = SelectedService + "[快修妥] ";
                } else
                {
                    if (skillMain.SelectedSkill.get(i) == "0004") {
                    count++;
                    specialA = true;
                    SelectedService = SelectedService + "[陪月] ";
                    }else {
                        if (skillMain.SelectedSkill.get(i) == "0006") {
                            count++;
                            special = true;
                            SelectedService = SelectedService + "[快靚] ";
                        }
                    }
                }
            }
        }

        if(specialA==true)
        {
            mode = "specialA";
        }else if(special == true){
            mode = "special";
        }else if (count >= 3 ){
            mode = "multi";
        }else{
            mode = "normal";
        }
        return  mode;
    }

    /**
     * Second insurance notice for next-button orders; agreeing opens confirm_instant's dialog and
     * disagreeing closes this one.
     */
    private void insur_reminder_instant(){
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.insur_reminder_title))
                .setMessage(getResources().getString(R.string.insur_reminder_content))
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirm_instant(null).show();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Second insurance notice for bookings; agreeing opens confirm_booking's dialog and
     * disagreeing closes this one.
     */
    private void insur_reminder_manbook(){
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.insur_reminder_title))
                .setMessage(getResources().getString(R.string.insur_reminder_content))
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirm_booking(null).show();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Runs the checks in order: the place first (for confirm a failure returns without a notice,
     * for next it shows one), then the error markers, then checkFeild and, for bookings, checkDate
     * and the at-least-one-day test. Insurance notices come first while show_insur_dialog is true
     * or no insurance radio has been tapped, unless 0003 or 0006 is among the slots.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Log.w("CONFIRM",skillMain.SelectedSkill.toString());
                if (checkAddress_Error() == true) {
                    return;
                } else {
                    checkFeild_seterror();
                    checkDate_seterror();
                    if (checkFeild() && checkDate()) {

                        // checkDate ran just before, so Fixed_Date_Start/End are current for the
                        // fixed-range test.
                        if(DayMode.equals("(不固定)")){
                            if (check_dateset_holiday() == false) {
                                Toast.makeText(getApplication(), "如不包括公眾假期，請至少選擇一天可服務日期", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }else
                        {
                            if (check_dateset_holiday_fixed() == false) {
                                Toast.makeText(getApplication(), "如不包括公眾假期，請至少選擇一天可服務日期", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (show_insur_dialog == true || insur_pressed==0){
                            boolean no_deduct = false;

                            for (int i = 0; i < 6; i++) {
                                // Slots may be null, so each is checked before equals; 0003 or
                                // 0006 in any slot skips the insurance notices.
                                if (skillMain.SelectedSkill.get(i) != null) {
                                    if (skillMain.SelectedSkill.get(i).equals("0003")||skillMain.SelectedSkill.get(i).equals("0006")) {
                                        no_deduct = true;
                                    }
                                }
                            }

                            if(no_deduct==true){
                                checkFeild_seterror();
                                checkDate_seterror();
                                if (checkFeild() && checkDate()) {
                                    confirm_booking(null).show();
                                }
                            }else{
                                // Use the Builder class for convenient dialog construction
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                // Confirm leads to the second notice and then to confirm_booking;
                                // the other button opens a reference web page and leaves this
                                // dialog chain.
                                builder.setTitle("保險資訊")
                                        .setMessage("凡聘用快潔、快煮、陪月及健康關顧服務員的客戶，必須按《香港僱員補償條例》購買勞工保險，保單須在服務日期前生效。你可按\"參考資料\"了解詳情。如需協助，可與範例公司聯絡。")
                                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                insur_reminder_manbook();
                                            }
                                        })
                                        .setNegativeButton("參考資料", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.labour.gov.hk/tc/public/content2_7.htm"));
                                                startActivity(i);
                                            }
                                        });
                                builder.create().show();
                            }
                        }else {
                            checkFeild_seterror();
                            checkDate_seterror();

                            if (checkFeild()&&checkDate()) {
                                confirm_booking(null).show();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_next:
                if (checkAddress_Error() == true) {
                    // For next-button orders a failed place check tells the user to choose the
                    // place again.
                    Toast.makeText(PageBook2.this, "請重新選取服務地點", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    checkFeild_seterror();

                    if (checkFeild()) {

                        // An answered radio with show_insur_dialog false goes straight to the
                        // summary; otherwise the same notice chain as bookings applies, ending in
                        // confirm_instant.
                        if (show_insur_dialog == false && insur_pressed>0) {
                            confirm_instant(null).show();
                        }else{
                            boolean no_deduct = false;

                            for (int i = 0; i < 6; i++) {
                                if (skillMain.SelectedSkill.get(i) != null) {
                                    if (skillMain.SelectedSkill.get(i).equals("0003")||skillMain.SelectedSkill.get(i).equals("0006")) {
                                        no_deduct = true;
                                    }
                                }
                            }

                            if(no_deduct==true){
                                confirm_instant(null).show();
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("保險資訊")
                                        .setMessage("凡聘用快潔、快煮、陪月及健康關顧服務員的客戶，必須按《香港僱員補償條例》購買勞工保險，保單須在服務日期前生效。你可按\"參考資料\"了解詳情。如需協助，可與範例公司聯絡。")
                                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                insur_reminder_instant();
                                            }
                                        })
                                        .setNegativeButton("參考資料", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.labour.gov.hk/tc/public/content2_7.htm"));
                                                startActivity(i);
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The back button returns to pageSkill while this screen stays alive, so everything that
     * depends on the shared selection is recomputed here. It resets the s flags and layout from
     * the slots, reapplies the hour-mode rows, replaces the time listeners, clears the chosen time
     * when the hour mode changed and redraws the end label. Any exception in the block is
     * swallowed, leaving the screen as far as it got.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Flags are cleared first so deselected services drop out; the loop then sets those still
        // present.
        s1 = false;
        s2 = false;
        s3 = false;
        s4 = false;
        s5 = false;
        s6 = false;

        Log.w("Value_sub", "subskill: " + skillMain.SelectedSkill.toString());
        Log.i("Value_sub", "subskill1: " + skillMain.SelectedSubSkill_1_Str);
        Log.i("Value_sub", "subskill2: " + skillMain.SelectedSubSkill_2_Str);
        Log.i("Value_sub", "subskill3: " + skillMain.SelectedSubSkill_3_Str);
        Log.i("Value_sub", "subskill4: " + skillMain.SelectedSubSkill_4_Str);
        Log.i("Value_sub", "subskill5: " + skillMain.SelectedSubSkill_5_Str);
        Log.i("Value_sub", "subskill6: " + skillMain.SelectedSubSkill_6_Str);


        try {
        for (int i = 0; i < 6; i++) {
            if (skillMain.SelectedSkill.get(i) == "0001") {
                s1 = true;
                rb_day.setBackgroundResource(R.drawable.grey_round_box2);
                rb_week.setBackgroundColor(Color.parseColor("#ffffff"));
                fL0.setVisibility(View.VISIBLE);
                fL1.setVisibility(View.GONE);
                DayMode = "(不固定)";
                // Here the free-date codes also make rb_day visible again, undoing a hide from an
                // earlier 0003, 0004 or 0006 selection.
                rb_day.setVisibility(View.VISIBLE);
                }
            if (skillMain.SelectedSkill.get(i) == "0005") {
                s5 = true;
                rb_day.setBackgroundResource(R.drawable.grey_round_box2);
                rb_week.setBackgroundColor(Color.parseColor("#ffffff"));
                fL0.setVisibility(View.VISIBLE);
                fL1.setVisibility(View.GONE);
                DayMode = "(不固定)";
                rb_day.setVisibility(View.VISIBLE);
                }

            if (skillMain.SelectedSkill.get(i) == "0002") {
                s2 = true;
                rb_day.setBackgroundResource(R.drawable.grey_round_box2);
                rb_week.setBackgroundColor(Color.parseColor("#ffffff"));
                fL0.setVisibility(View.VISIBLE);
                fL1.setVisibility(View.GONE);
                DayMode = "(不固定)";
                rb_day.setVisibility(View.VISIBLE);
                }
            if (skillMain.SelectedSkill.get(i) == "0003") {
                s3 = true;
                LL_StartTime.setVisibility(View.VISIBLE);
                lyt_repeat.setVisibility(View.GONE);
                rG.setVisibility(View.GONE);
                rb_week.setBackgroundResource(R.drawable.grey_round_box2);
                rb_day.setBackgroundColor(Color.parseColor("#ffffff"));
                fL1.setVisibility(View.VISIBLE);
                fL0.setVisibility(View.GONE);
                DayMode = "(固定日期)";
                rb_day.setVisibility(View.GONE);
                }
            if (skillMain.SelectedSkill.get(i) == "0004") {
                s4 = true;
                LL_StartTime.setVisibility(View.GONE);
                lyt_repeat.setVisibility(View.GONE);
                rG.setVisibility(View.GONE);
                rb_week.setBackgroundResource(R.drawable.grey_round_box2);
                rb_day.setBackgroundColor(Color.parseColor("#ffffff"));
                fL1.setVisibility(View.VISIBLE);
                fL0.setVisibility(View.GONE);
                DayMode = "(固定日期)";
                rb_day.setVisibility(View.GONE);
                }
            if (skillMain.SelectedSkill.get(i) == "0006") {
                s6 = true;
                LL_StartTime.setVisibility(View.VISIBLE);
                lyt_repeat.setVisibility(View.GONE);
                rG.setVisibility(View.GONE);
                rb_week.setBackgroundResource(R.drawable.grey_round_box2);
                rb_day.setBackgroundColor(Color.parseColor("#ffffff"));
                fL1.setVisibility(View.VISIBLE);
                fL0.setVisibility(View.GONE);
                DayMode = "(固定日期)";
                rb_day.setVisibility(View.GONE);
                }
        }

        // Same row rules as in onCreate, re-applied for the current selection.
        if(starting_hour_mode().equals("special")){
            RelativeLayout rl_e_time = (RelativeLayout) findViewById(R.id.RL_EndTime);
            RelativeLayout rl_during = (RelativeLayout) findViewById(R.id.RL_During);
            LL_StartTime.setVisibility(View.VISIBLE);
            rl_e_time.setVisibility(View.GONE);
            rl_during.setVisibility(View.GONE);
        }
        if(starting_hour_mode().equals("specialA")){
            RelativeLayout rl_e_time = (RelativeLayout) findViewById(R.id.RL_EndTime);
            RelativeLayout rl_during = (RelativeLayout) findViewById(R.id.RL_During);
            LL_StartTime.setVisibility(View.GONE);
            rl_e_time.setVisibility(View.GONE);
            rl_during.setVisibility(View.GONE);
        }

        if(starting_hour_mode().equals("normal") || starting_hour_mode().equals("multi")){
            RelativeLayout rl_e_time = (RelativeLayout) findViewById(R.id.RL_EndTime);
            RelativeLayout rl_during = (RelativeLayout) findViewById(R.id.RL_During);
            LL_StartTime.setVisibility(View.VISIBLE);
            rl_e_time.setVisibility(View.VISIBLE);
            rl_during.setVisibility(View.VISIBLE);
        }

            lyt_time = (LinearLayout) findViewById(R.id.lyt_time);
            lyt_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(DIALOG_TIME_ID);
                }
            });

            time_pick = (TextView) findViewById(R.id.et_stime);
            tv_etime = (TextView) findViewById(R.id.tV_etime);
            time = (TextView) findViewById(R.id.time);

            // the selected services changed the hour mode: reset the chosen time
            if(!starting_hour_mode().equals(LastHourMode)){
                time_pick.setText("");
                tv_etime.setText("");
                tv_etime.setVisibility(View.GONE);
                s_time = "";
                e_time = "";
                time_pick.setError(null);

                // Example: adding a third hourly service changes normal to multi, so start and end
                // are cleared, the length becomes 5 and the user is asked to pick a time again;
                // specialA, which hides the start row, gets no notice.
                if(starting_hour_mode().equals("normal")){
                    time.setText("3");
                    i_time = 3.0;
                }
                if(starting_hour_mode().equals("multi")){
                    time.setText("5");
                    i_time = 5.0;
                }
                if(starting_hour_mode().equals("special")){
                    time.setText("1");
                    i_time = 1.0;
                }
                if(starting_hour_mode().equals("specialA")){
                    time.setText("4");
                    i_time = 4.0;
                }
                LastHourMode = starting_hour_mode();

                if(!starting_hour_mode().equals("specialA")) {
                    Toast.makeText(PageBook2.this,"請重新選取時間。",Toast.LENGTH_SHORT).show();
                }
            }

            // These listeners replace the ones set in onCreate with the same rules; this copy also
            // logs the mode and length after each press.
            a_time = (ImageView) findViewById(R.id.a_time);
            a_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (time_pick.getText().equals("")) {
                        Toast.makeText(PageBook2.this, "請先選取時間。", Toast.LENGTH_SHORT).show();
                    } else {
                        if (i_time < 17.0) {
                            i_time = i_time + 1.0;

                            if (i_time % 1 == 0) {
                                time.setText(Integer.toString((int) Math.round(i_time)));
                                hour_sum = Integer.toString((int) Math.round(i_time));
                            } else {
                                time.setText(Double.toString(i_time));
                                hour_sum = Double.toString(i_time);
                            }
                        }

                        endTimeAdd(hour_s, min_s);
                        TimeLabel time_summary = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());

                        if ((time_summary.getAmpm().equals("下午") && Integer.parseInt(time_summary.getHour()) > 11) ||
                                (time_summary.getAmpm().equals("下午") && Integer.parseInt(time_summary.getHour()) >= 11 && Integer.parseInt(time_summary.getMin()) > 0)) {
                            i_time = i_time - 1.0;

                            if (i_time % 1 == 0) {
                                time.setText(Integer.toString((int) Math.round(i_time)));
                                hour_sum = Integer.toString((int) Math.round(i_time));
                            } else {
                                time.setText(Double.toString(i_time));
                                hour_sum = Double.toString(i_time);
                            }

                            if(starting_hour_mode().equals("multi")){
                            Toast.makeText(PageBook2.this,
                                    "基本服務時段為 06:00 - 23:00，如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                    Toast.LENGTH_SHORT).show();}
                                else{
                                Toast.makeText(PageBook2.this,
                                        "基本服務時段為 06:00 - 23:00，如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                        Toast.LENGTH_SHORT).show();}
                        } else {
                            tv_etime.setText("結束時間 : " + time_summary.getAmpm() + "  " + time_summary.getHour() + ":" + time_summary.getMin());
                            mathc_start_end_time(hour_s, min_s);
                        }
                    }

                    Log.w("hourmode", "Mode: " + starting_hour_mode());
                    Log.w("hourmode","Hour Int: "+ i_time);
                }
            });

            m_time = (ImageView) findViewById(R.id.m_time);
            m_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                // Same per-mode minimums as in onCreate: 3 normal, 5 multi, 1 special, 4 specialA.
                Double hour_mini = 3.0;

                    try {
                        if (starting_hour_mode().equals("normal")) {
                            hour_mini = 3.0;
                        } else if (starting_hour_mode().equals("multi")) {
                            hour_mini = 5.0;
                        } else if (starting_hour_mode().equals("special")) {
                            hour_mini = 1.0;
                        } else if (starting_hour_mode().equals("specialA")) {
                            hour_mini = 4.0;
                        }
                    } catch (Exception e) {
                        Log.w("m_time", e);
                    }

                    if (time_pick.getText().equals("")) {
                    Toast.makeText(PageBook2.this, "請先選取時間。", Toast.LENGTH_SHORT).show();
                } else {
                        if (i_time > hour_mini) {
                        i_time = i_time - 1.0;

                        if (i_time % 1 == 0) {
                            time.setText(Integer.toString((int) Math.round(i_time)));
                            hour_sum = Integer.toString((int) Math.round(i_time));
                        } else {
                            time.setText(Double.toString(i_time));
                            hour_sum = Double.toString(i_time);
                        }

                        endTimeAdd(hour_s, min_s);
                        TimeLabel time_summary = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());
                        tv_etime.setText("結束時間 : " + time_summary.getAmpm() + "  " + time_summary.getHour() + ":" + time_summary.getMin());
                        mathc_start_end_time(hour_s, min_s);
                    } else {
                            if(starting_hour_mode().equals("multi")){
                            Toast.makeText(PageBook2.this,
                                    "揀選三項服務，最少要五小時。如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                    Toast.LENGTH_SHORT).show();}
                                else{
                            Toast.makeText(PageBook2.this,
                                    "揀選少於三項服務，最少要三小時，如需特別工作時間，請whatsapp至55550000與範例公司商討。",
                                    Toast.LENGTH_SHORT).show();}
                    }
                }
                    Log.w("hourmode", "Mode: " + starting_hour_mode());
                    Log.w("hourmode","Hour Int: "+ i_time);
            }
        });

            // Redraws the end label from the stored endTimeAdded values; before any end time has
            // been computed those are 0, which reads as "上午  0:00".
            TimeLabel time_summary = TimeToString(endTimeAdded.endHour(), endTimeAdded.endMin());
            tv_etime.setText("結束時間 : " + time_summary.getAmpm() + "  " + time_summary.getHour() + ":" + time_summary.getMin());

            // Set back to true so a summary built after 0003, 0004 and 0006 are deselected shows
            // the end time again.
            Display_Summary_EndTime=true;
            Log.w("PB2onResume", "PB2onResume");
        Log.w("hourmode", "Mode: " + starting_hour_mode());
        Log.w("hourmode","Hour Int: "+ i_time);
        }catch (Exception e){}
    }

    /**
     * Sets the hours text and i_time to the mode default: 3 normal, 5 multi, 1 special, 4
     * specialA. A non-empty hour_sum then replaces the text but leaves i_time at the default.
     */
    private void setHourMode(){
        if(starting_hour_mode().equals("normal")){
            time.setText("3");
            i_time = 3.0;
        }
        if(starting_hour_mode().equals("multi")){
            time.setText("5");
            i_time = 5.0;
        }
        if(starting_hour_mode().equals("special")){
            time.setText("1");
            i_time = 1.0;
        }
        if(starting_hour_mode().equals("specialA")){
            time.setText("4");
            i_time = 4.0;
        }
        if(!hour_sum.equals("")){
            time.setText(hour_sum);
        }
    }
}
