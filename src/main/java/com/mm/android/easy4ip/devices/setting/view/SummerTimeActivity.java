/*
 * Lets the user pick the start and end of daylight saving time as month, day, hour and minute, and
 * returns both to the caller. Both values arrive as "from_time" and "to_time" extras in MM-dd
 * HH:mm form and are parsed into the from/to int fields. These fields seed one date picker and one
 * 24-hour time picker per side, and every picker change rewrites that side's text view. onConfirm
 * sends the two texts back as "beginSumTime" and "endSumTime" with RESULT_OK, and the back key
 * also confirms. Clicks on the title and the two rows go to SummerTimePresenter; toggleTab opens
 * one side's pickers and hides the other's.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.common.annotation.ViewInject;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.SummerTimePresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.SummerTimeView;
import com.mm.android.qcw1000.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Set the the start and end times of day light saving.
 *
 */

public class SummerTimeActivity extends BaseActivity implements SummerTimeView {

    /**
     * Tab ids handled by toggleTab; TAB_TO is 1.
     */
    public static final int TAB_FROM = 0;
    public static final int TAB_TO = TAB_FROM + 1;


    @ViewInject(value = R.id.device_settings_summertime_title)
    private CommonTitle titleBar;

    @ViewInject(value = R.id.summer_time_from_layout)
    private RelativeLayout fromLayout;

    @ViewInject(value = R.id.summer_time_to_layout)
    private RelativeLayout toLayout;

    @ViewInject(value = R.id.from_date_time_Layout)
    private LinearLayout fromDateTimeLayout;

    @ViewInject(value = R.id.to_date_time_Layout)
    private LinearLayout toDateTimeLayout;


    @ViewInject(value = R.id.from_date_picker)
    DatePicker fromDatePicker;

    @ViewInject(value = R.id.from_time_picker)
    TimePicker fromTimePicker;

    @ViewInject(value = R.id.to_date_picker)
    DatePicker toDatePicker;

    @ViewInject(value = R.id.to_time_picker)
    TimePicker toTimePicker;

    @ViewInject(value = R.id.summer_time_from_date)
    private TextView fromDateText;

    @ViewInject(value = R.id.summer_time_to_date)
    private TextView toDateText;

    private SummerTimePresenter presenter;

    private String fromTime;

    private String toTime;

    /**
     * True means the side's picker panel opens on its next toggle; both start true, so the first
     * tap on either row opens that side.
     */
    private boolean fromExpanded = true;

    private boolean toExpanded = true;


    /**
     * Collects the NumberPicker children of the given view group.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        // Depth-first search: NumberPickers directly in this group are collected, but the first
        // nested LinearLayout that holds any picker wins, and its list is returned alone, dropping
        // pickers already collected at this level.
        List<NumberPicker> npList = new ArrayList<>();
        if (viewGroup != null) {
            View child;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                }
                else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * Hide Year Picker.
     */
    private void hideYearPicker(DatePicker datePicker) {
        Field field = null;
        Class<?> datePickerClass = datePicker.getClass();
        try {
            // From API 21 the year view is looked up by the framework's "year" id; if it is not
            // found, field stays null and nothing is hidden.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                Resources system = Resources.getSystem();
                int year_name = system.getIdentifier("year", "id", "android");
                if (year_name != 0) {
                    View yearPicker = datePicker.findViewById(year_name);
                    if (yearPicker != null) {
                        yearPicker.setVisibility(View.GONE);
                        return;
                    }
                }
            } else if (android.os.Build.VERSION.SDK_INT >= 14) {
                // Below API 21 the year spinner is reached by reflection on a private DatePicker
                // field whose name depends on the API level.
                field = datePickerClass.getDeclaredField("mYearSpinner");
            } else {
                field = datePickerClass.getDeclaredField("mYearPicker");
            }
            if (field != null) {
                field.setAccessible(true);
                ((View) field.get(datePicker)).setVisibility(View.GONE);
            }
        } catch (IllegalAccessException e) {
            // Reflection failures are only logged, and the year stays visible.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the margins of the number pickers inside the given picker.
     */

    private void hideYearPickers(FrameLayout dateTimePicker) {
        // Replaces each found picker's layout params with wrap-content ones that carry 10 px left
        // and right margins.
        List<NumberPicker> npList = findNumberPickers(dateTimePicker);
        for (NumberPicker num1 : npList) {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(10,0,10,0);//left top right bottom
            num1.setLayoutParams(linearParams);
        }
    }

    private int fromMonth;
    private int fromDay;
    private int fromHour;
    private int fromMinute;
    private int toMonth;
    private int toDay;
    private int toHour;
    private int toMinute;

    /**
     * Expects each string as MM-dd HH:mm, e.g. "03-31 02:00" gives month 3, day 31, hour 2 and
     * minute 0; input without the space or the separators throws.
     */
    private void parseTimes(String fromTime , String toTime) {
        String[] split = fromTime.split(" ");
        String dateString1 = split[0];
        String timeString1 = split[1];

        String[] split1 = dateString1.split("-");
        String[] split2 = timeString1.split(":");

        // Months stay 1-based here; initDateTimePickers subtracts 1 for Date and DatePicker.
        fromMonth = Integer.parseInt(split1[0]);
        fromDay = Integer.parseInt(split1[1]);
        fromHour = Integer.parseInt(split2[0]);
        fromMinute = Integer.parseInt(split2[1]);

        String[] split3 = toTime.split(" ");
        String dateString2 = split3[0];
        String timeString2 = split3[1];

        String[] split4 = dateString2.split("-");
        String[] split5 = timeString2.split(":");

        toMonth = Integer.parseInt(split4[0]);
        toDay = Integer.parseInt(split4[1]);
        toHour = Integer.parseInt(split5[0]);
        toMinute = Integer.parseInt(split5[1]);
    }
    /**
     * Initialize the data value.
     */
    private void initData() {
        // The raw extras are shown first; initDateTimePickers later rewrites both texts in the
        // same format.
        fromTime = getIntent().getStringExtra("from_time");
        toTime = getIntent().getStringExtra("to_time");

        fromDateText.setText(fromTime);
        toDateText.setText(toTime);

        parseTimes(fromTime, toTime);
        presenter = new SummerTimePresenter(this, this);
        titleBar.setLeftListener(presenter);
        fromLayout.setOnClickListener(presenter);
        toLayout.setOnClickListener(presenter);
    }

    /**
     * Initialize the date or time picker.
     */
    private void initDateTimePickers() {
        // DatePicker needs a year, so the current one is used; the year view is hidden and the
        // year is not returned.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        final Date fromDate = new Date();
        // The day is set to 1 before the month so a current day beyond the target month's length
        // cannot roll over: on the 31st, setting February would land in March. The real day is set
        // afterwards.
        fromDate.setDate(1);
        fromDate.setMonth(fromMonth - 1);
        fromDate.setDate(fromDay);
        fromDate.setHours(fromHour);
        fromDate.setMinutes(fromMinute);

        // Same pattern as the incoming extras, so the returned text keeps the MM-dd HH:mm form.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String dateString = dateFormat.format(fromDate);
        fromDateText.setText(dateString);
        // The picker's monthOfYear is 0-based like Date.setMonth, so the listener passes it
        // straight through, again setting day 1 first to avoid rollover.
        fromDatePicker.init(year, fromMonth - 1, fromDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fromDate.setDate(1);
                fromDate.setMonth(monthOfYear);
                fromDate.setDate(dayOfMonth);
                String dateString = dateFormat.format(fromDate);
                fromDateText.setText(dateString);
            }
        });

        // The initial hour and minute are set before the listener is attached, so setup fires no
        // callback.
        fromTimePicker.setCurrentHour(fromHour);
        fromTimePicker.setCurrentMinute(fromMinute);
        fromTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                fromDate.setHours(hourOfDay);
                fromDate.setMinutes(minute);
                String dateString = dateFormat.format(fromDate);
                fromDateText.setText(dateString);
            }
        });

        // The end side is built the same way with its own Date and formatter, so the two sides
        // share no mutable state.
        final Date toDate = new Date();
        toDate.setDate(1);
        toDate.setMonth(toMonth - 1);
        toDate.setDate(toDay);
        toDate.setHours(toHour);
        toDate.setMinutes(toMinute);

        final SimpleDateFormat toDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String toDateString = toDateFormat.format(toDate);
        toDateText.setText(toDateString);
        toDatePicker.init(year, toMonth - 1, toDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toDate.setDate(1);
                toDate.setMonth(monthOfYear);
                toDate.setDate(dayOfMonth);
                String dateString = toDateFormat.format(toDate);
                toDateText.setText(dateString);
            }
        });

        toTimePicker.setCurrentHour(toHour);
        toTimePicker.setCurrentMinute(toMinute);
        toTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                toDate.setHours(hourOfDay);
                toDate.setMinutes(minute);
                String dateString = toDateFormat.format(toDate);
                toDateText.setText(dateString);
            }
        });
    }

    /**
     * Initialize the rule that show date or time picker.
     */
    @SuppressWarnings("ResourceType")
    private void initPickers() {
        // Year views are hidden first, then both time pickers switch to 24-hour mode, and only
        // then are margins applied to the NumberPickers of all four pickers.
        hideYearPicker(fromDatePicker);
        hideYearPicker(toDatePicker);
        fromTimePicker.setIs24HourView(true);
        toTimePicker.setIs24HourView(true);
        hideYearPickers((FrameLayout) fromDatePicker);
        hideYearPickers(fromTimePicker);
        hideYearPickers((FrameLayout) toDatePicker);
        hideYearPickers(toTimePicker);
    }

    /**
     * Show or gone date or time picker.
     */
    @Override
    public void toggleTab(Context context, int tab) {
        switch (tab) {
            case TAB_FROM:
                if (fromExpanded) {
                    fromDateTimeLayout.setVisibility(View.VISIBLE);
                    toDateTimeLayout.setVisibility(View.GONE);
                    fromExpanded = false;
                    toExpanded = true;
                } else {
                    fromDateTimeLayout.setVisibility(View.GONE);
                    fromExpanded = true;
                }
                break;
            case TAB_TO:
                if (toExpanded) {
                    fromDateTimeLayout.setVisibility(View.GONE);
                    toDateTimeLayout.setVisibility(View.VISIBLE);
                    toExpanded = false;
                    fromExpanded = true;
                } else {
                    toDateTimeLayout.setVisibility(View.GONE);
                    toExpanded = true;
                }
                break;
        }
    }

    @Override
    public void onConfirm() {
        // Returns whatever the two labels show, as last written by initDateTimePickers or the
        // picker listeners.
        Intent intent = new Intent();
        intent.putExtra("beginSumTime", fromDateText.getText().toString());
        intent.putExtra("endSumTime", toDateText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_summer_time);
        super.onCreate(savedInstanceState);

        // initData must run before initDateTimePickers, which reads the parsed month, day, hour
        // and minute fields.
        initData();
        initPickers();
        initDateTimePickers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back confirms rather than cancels: the edits are returned with RESULT_OK and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
