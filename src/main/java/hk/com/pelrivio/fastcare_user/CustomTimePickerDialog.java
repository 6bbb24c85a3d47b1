package hk.com.pelrivio.fastcare_user;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import hk.com.pelrivio.fastcare_user.views.booking.PageBook2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time picker with 15-minute slots on the minute spinner. Out-of-range picks are pulled back to a
 * time with the hour between 6 and 23.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private static final int TIME_PICKER_INTERVAL = 15;
    private final OnTimeSetListener callback;
    private int minHour  = -1;
    private int minMinute = -1;
    private int maxHour = 25;
    private int maxMinute = 25;

    private int currentHour = 0;
    private int currentMinute = 0;
    private TimePicker timePicker;

    private boolean ignoreChange = false;

    public CustomTimePickerDialog(Context context, OnTimeSetListener callback,
                                  int hourOfDay, int minute, boolean is24HourView) {

        // The base dialog gets a slot index, not minutes: 37 / 15 = 2, labelled "30".
        super(context, callback, hourOfDay, minute / TIME_PICKER_INTERVAL,
                is24HourView);
        this.callback = callback;
        fixSpinner(context, hourOfDay, minute, is24HourView);

    }

    // On API 21+ in spinner mode, forces a spinner-style delegate so the minute interval can be applied
    private void fixSpinner(Context context, int hour, int minute,
                            boolean is24HourView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Get the theme's android:timePickerMode
                Class<?> classForid = Class.forName("com.android.internal.R$styleable");
                Field timePickerStyleableField = classForid.getField("TimePicker");
                int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
                // Reads the theme's timePickerMode through internal styleable ids; if the
                // attribute is absent, spinner mode is assumed.
                final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
                Field timePickerModeStyleableField = classForid.getField("TimePicker_timePickerMode");
                int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
                final int MODE_SPINNER = 1;
                int mode = a.getInt(timePickerModeStyleable, MODE_SPINNER);
                a.recycle();
                if (mode == MODE_SPINNER) {
                    Field field = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
                    this.timePicker = (TimePicker) field.get(this);
                    Class<?> delegateClass = Class.forName("android.widget.TimePicker$TimePickerDelegate");
                    Field delegateField = findField(TimePicker.class, delegateClass, "mDelegate");
                    Object delegate = delegateField.get(this.timePicker);
                    Class<?> spinnerDelegateClass;
                    // API 21 uses the class named TimePickerClockDelegate here; later levels use
                    // TimePickerSpinnerDelegate.
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                        spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                    } else {
                        spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
                    }
                    // Replaced only when the current delegate differs. The new delegate starts
                    // empty, so 24-hour mode, time and listener are applied again below.
                    if (delegate.getClass() != spinnerDelegateClass) {
                        delegateField.set(this.timePicker, null); // drop the current delegate
                        this.timePicker.removeAllViews(); // remove the current delegate's views
                        Constructor spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        spinnerDelegateConstructor.setAccessible(true);

                        // Instantiate the chosen delegate
                        delegate = spinnerDelegateConstructor.newInstance(this.timePicker, context, null, android.R.attr.timePickerStyle, 0);
                        delegateField.set(this.timePicker, delegate); // set the TimePicker.mDelegate to the new delegate

                        // Set up the TimePicker again with the new delegate
                        this.timePicker.setIs24HourView(is24HourView);
                        this.timePicker.setCurrentHour(hour);
                        this.timePicker.setCurrentMinute(minute / TIME_PICKER_INTERVAL);
                        // Keeps onTimeChanged receiving changes from the new delegate.
                        this.timePicker.setOnTimeChangedListener(this);
                    }
                    this.setTimeIntervals();
                } else {
                    // The clock takes minutes, not the slot index the base dialog was given.
                    updateTime(hour, minute);
                }
            } catch (Exception e) {
                // Any reflection failure aborts construction of the dialog.
                throw new RuntimeException(e);
            }
        }


    }

    /**
     * Tries the exact field name, then the first declared field of the given type, and returns
     * null if neither exists. A found field is made accessible.
     */
    private static Field findField(Class<?> theClass, Class<?> type, String name) {
        try {
            Field f = theClass.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // Search for it if it wasn't found under the expected ivar name
            for (Field field : theClass.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without the 15-minute spinner the base dialog reports the minutes as picked; with it,
        // the base dialog only cancels, and the positive button is reported below alone.
        if (timePicker == null || which != BUTTON_POSITIVE) {
            super.onClick(dialog, which);
        }
        // timePicker is set only inside fixSpinner, and kept only once the slots are applied. The
        // slot index is turned back into minutes here: slot 3 × 15 = 45.
        if (which == BUTTON_POSITIVE && callback != null && timePicker != null) {
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
        }
    }

    /**
     * Shows values 0..3 labelled 00, 15, 30, 45 on the spinner of the picker that fixSpinner found.
     * 60 / 15 - 1 = 3, so four labels match the range. On a failure the spinner keeps its default
     * range, so timePicker is dropped and the minutes are reported as picked.
     */
    private void setTimeIntervals() {
        try {

            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field field = classForid.getField("minute");
            NumberPicker mMinuteSpinner = (NumberPicker) timePicker
                    .findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues
                    .toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
            this.timePicker = null;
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

    @Override
    public void onTimeChanged(TimePicker timepicker, int hour, int minute) {


        Log.w("PickedTime", "Received: " + hour + " : " + minute);
        // With the 15-minute spinner the picker gives slots: slot 2 is 30 minutes.
        if (timePicker != null) {
            minute = minute * TIME_PICKER_INTERVAL;
        }
        // Same-day orders that are not "booking" start no earlier than now rounded up to the next
        // quarter: 10:20 gives 10:30, 10:30 gives 10:45, and 10:50 gives 11:00. Otherwise the
        // minimum is 06:00.
        if (PageBook2.instant_day.equals("今日") && !PageBook2.order_type.equals("booking")   ) {

            Calendar local_c = Calendar.getInstance();

            int local_hour = local_c.get(Calendar.HOUR_OF_DAY);
            int local_min = local_c.get(Calendar.MINUTE);
            if (local_min >= 0 && local_min < 15) {
                minHour = local_hour;
                minMinute = 15;
            } else if (local_min >= 15 && local_min < 30) {
                minHour = local_hour;
                minMinute = 30;

            } else if (local_min >= 30 && local_min < 45) {

                minHour = local_hour;
                minMinute = 45;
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

        // The bounds above are refreshed even on the call that updateTime triggers; only the
        // correction is skipped then.
        if (ignoreChange) {
            return;
        }



        boolean valid = true;
        if (hour < minHour || (hour == minHour && minute < minMinute)) {
            valid = false;
        } else if (hour > maxHour || (hour == maxHour && minute > maxMinute)) {
            valid = false;
        }
        // Hour 0 is always rejected, whatever the bounds.
        if (hour == 0) {
            valid = false;
        }

        if (valid) {
            // Rounds down to a quarter.
            if (minute >= 0 && minute < 15) {
                currentMinute = 0;
            } else if (minute >= 15 && minute < 30) {
                currentMinute = 15;

            } else if (minute >= 30 && minute < 45) {

                currentMinute = 30;
            } else if (minute >= 45) {
                currentMinute = 45;
            }
            currentHour = hour;

        } else {

            // An invalid pick falls back to now rounded up to the next quarter, e.g. 14:50 becomes
            // 15:00.
            Calendar local_c = Calendar.getInstance();

            currentHour = local_c.get(Calendar.HOUR_OF_DAY);
            int local_min = local_c.get(Calendar.MINUTE);
            if (local_min >= 0 && local_min < 15) {
                currentMinute =15;
            } else if (local_min  >= 15 && local_min  < 30) {
                currentMinute = 30;

            } else if (local_min  >= 30 && local_min  < 45) {

            currentMinute = 45;
            } else if (local_min  >= 45) {
                currentMinute = 0;
                currentHour = currentHour+1;
            }

        }


        Log.w("PickedTime", "Output: " + hour + " : " + minute);

        // keep the hour between 6 and 23
        if (currentHour < 6  || currentHour > 23 ) {
          // At 23:50 the fallback yields hour 24, which is reset to 6 here.
          currentHour = 6 ;
        }


        try {

            // updateTime fires onTimeChanged again; the flag stops that call from correcting a
            // second time. finally clears it even if updateTime throws.
            ignoreChange = true;
            updateTime(currentHour, timePicker != null ? currentMinute / TIME_PICKER_INTERVAL : currentMinute);
        } finally {
            ignoreChange = false;
        }


    }

    /**
     * Overridden without calling super, so TimePickerDialog's own onStop is not run.
     */
    @Override
    protected void onStop() {
    }
}
