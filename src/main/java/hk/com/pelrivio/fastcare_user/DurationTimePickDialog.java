/*
 * A TimePickerDialog whose minute spinner moves in steps of increment minutes. onCreate uses
 * reflection on com.android.internal.R$id to find the platform picker and its minute NumberPicker.
 * It limits that spinner to slot indexes labelled in minutes, and onClick turns the slot back into
 * minutes. onTimeChanged holds each change to a same-day minimum and to hours 6–23, otherwise
 * resetting to the next slot after now. ignoreChange stops the updateTime call inside
 * onTimeChanged from handling its own change again.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import hk.com.pelrivio.fastcare_user.views.booking.PageBook2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DurationTimePickDialog extends TimePickerDialog {

    /**
     * The constructor divides by this, so it must not be 0; 15 gives four slots labelled 00, 15,
     * 30, 45.
     */
    final int increment;
    final OnTimeSetListener mCallback;

    private int minHour  = -1;
    private int minMinute = -1;
    private int maxHour = 25;
    private int maxMinute = 25;

    private int currentHour = 0;
    private int currentMinute = 0;
    TimePicker mTimePicker;

    private boolean ignoreChange = false;

    public DurationTimePickDialog(Context context,
                          OnTimeSetListener callBack,
                          int hourOfDay,
                          int minute,
                          boolean is24HourView,
                          int minuteInterval) {

        // The base dialog gets a slot index, not minutes: 40 / 15 = slot 2.
        super(context,callBack,hourOfDay,minute / minuteInterval,is24HourView);
        mCallback = callBack;
        increment = minuteInterval;
    }

    /**
     * For the positive button only mCallback is notified: slot 2 with increment 15 reports 30
     * minutes. If the lookup in onCreate failed, the spinner shows minutes, and the base dialog
     * reports them as picked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mTimePicker == null || which != BUTTON_POSITIVE) {
            super.onClick(dialog, which);
        }
        if (which == BUTTON_POSITIVE && mCallback != null && mTimePicker != null) {
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                    mTimePicker.getCurrentMinute() * increment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForid.getField("timePicker");
            // This lookup works only after super.onCreate, because the picker views are built
            // there.
            mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
            Field field = classForid.getField("minute");
            NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker
                    .findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // 60 / 15 − 1 = 3, so slots 0 to 3 match the four labels made below.
            mMinuteSpinner.setMaxValue((60 / increment)-1);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += increment) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues
                    .toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
            // With mTimePicker null, onClick leaves reporting to the base dialog.
            mTimePicker = null;
        }

    }

    public void setMin(int h, int m) {
        minHour = h;
        minMinute = m;
    }

    public void setMax(int h, int m) {
        maxHour = h;
        maxMinute = m;
    }

    /**
     * When the slots are applied, minute is a slot index, and the minimum and fallback values
     * below are slot indexes as well.
     */
    @Override
    public void onTimeChanged(TimePicker timepicker, int hour, int minute) {

        Log.w("PickedTime", "minHM: " + minHour + " : " + minMinute);
        Log.w("PickedTime", "Received: " + hour + " : " + minute);

        // For a same-day order that is not "booking", the minimum is the next slot after now: at
        // 10:20, it is hour 10, slot 2 (10:30 with increment 15); at 10:50, it is hour 11, slot 0.
        // Otherwise the minimum is 06:00.
        if (PageBook2.instant_day.equals("今日") && !PageBook2.order_type.equals("booking")) {

            Calendar local_c = Calendar.getInstance();

            int local_hour = local_c.get(Calendar.HOUR_OF_DAY);
            int local_min = local_c.get(Calendar.MINUTE);
            if (local_min >= 0 && local_min < 15) {
                minHour = local_hour;
                minMinute = 1;
            } else if (local_min >= 15 && local_min < 30) {
                minHour = local_hour;
                minMinute = 2;

            } else if (local_min >= 30 && local_min < 45) {

                minHour = local_hour;
                minMinute = 3;
            } else if (local_min >= 45) {
                minHour = local_hour + 1;
                minMinute = 0;
            }
        }
        else
        {
            minHour = 6;
            minMinute = 0;
        }

        // The minimum is recomputed even on the re-entrant call, before it returns here.
        if (ignoreChange) {
            return;
        }



        // maxHour starts at 25, so there is no upper limit until setMax is called.
        boolean valid = true;
        if (hour < minHour || (hour == minHour && minute < minMinute)) {
            valid = false;
        } else if (hour > maxHour || (hour == maxHour && minute > maxMinute)) {
            valid = false;
        }
        // Hour 0 is never accepted, whatever the limits are.
        if (hour == 0) {
            valid = false;
        }

        if (valid) {
            currentHour = hour;
            currentMinute = minute;

        } else {

            // An invalid choice jumps to the next slot after now: at 14:05, this gives 14, slot 1.
            Calendar local_c = Calendar.getInstance();

            currentHour = local_c.get(Calendar.HOUR_OF_DAY);
            int local_min = local_c.get(Calendar.MINUTE);
            if (local_min >= 0 && local_min < 15) {
                currentMinute =1;
            } else if (local_min  >= 15 && local_min  < 30) {
                currentMinute = 2;

            } else if (local_min  >= 30 && local_min  < 45) {

                currentMinute = 3;
            } else if (local_min  >= 45) {
                currentMinute = 0;
                currentHour = currentHour+1;
            }




        }


        Log.w("PickedTime", "Output: " + hour + " : " + minute);

        // keep the hour between 6 and 23
        if (currentHour < 6  || currentHour > 23 ) {
            // At 23:50, the fallback gives hour 24, which is reset to 6 here.
            currentHour = 6 ;
        }


        // The finally block clears ignoreChange even if updateTime throws, so later changes are
        // still checked.
        try {

            ignoreChange = true;

            // currentMinute is already a slot index, so it goes to the picker unchanged.
            updateTime(currentHour, currentMinute);
        } finally {
            ignoreChange = false;
        }

    }


    /**
     * The empty body means stopping the dialog reports nothing; the time is reported only through
     * onClick.
     */
    @Override
    protected void onStop() {
    }
}
