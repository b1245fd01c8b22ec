/*
 * Shows a month calendar, opened at the day in the "calendar" argument, where no day after now can
 * be picked. Picking a day hands it to the listener and then pops the back stack, so the calendar
 * closes.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.mm.android.mobilecommon.base.BaseFragment;

import java.util.Calendar;

/**
 * A month calendar over the record list to pick the day whose records are shown (argument
 * "calendar": the day shown now; days after today cannot be picked). Picking a day tells the
 * listener and closes the calendar.
 */
public class CalendarFragment extends BaseFragment {
    public interface CalendarSelectListener {
        void onCalendarSelected(Calendar calendar);
    }

    private CalendarSelectListener listener;

    public static CalendarFragment newInstance(Bundle args) {
        CalendarFragment f = new CalendarFragment();
        f.setArguments(args);
        return f;
    }

    public void setCalendarSelectListener(CalendarSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalendarView view = new CalendarView(getActivity());
        view.setBackgroundColor(0xFFFFFFFF);
        view.setMaxDate(System.currentTimeMillis());
        // When the argument holds no "calendar" entry, the view stays at its default date.
        Calendar shown = (Calendar) getArguments().getSerializable("calendar");
        if (shown != null) {
            view.setDate(shown.getTimeInMillis());
        }
        view.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView v, int year, int month, int day) {
                // Starts from now and replaces only the year, the zero-based month (the form both
                // CalendarView and Calendar.set use) and the day, so the time of day stays the
                // current one. For example, the 5th of the third month gives set(year, 2, 5).
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                if (listener != null) {
                    listener.onCalendarSelected(picked);
                }
                // The listener is told before the pop, and the pop is skipped when the fragment
                // has no manager.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }
}
