/*
 * Holds the shown day only as the title's text and parses it back on every arrow tap, so the text
 * must stay in yyyy-MM-dd form. An arrow tap steps one day, updates the title and tells the change
 * listener; setTitleText changes the day without telling it. Every title change re-checks whether
 * next may be enabled.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The play screen's playback day ("yyyy-MM-dd", today at first) between a previous-day and a
 * next-day arrow (no day after today); the arrows change the day, a tap on it opens the calendar.
 */
public class DateTabView extends LinearLayout implements View.OnClickListener {
    public interface OnDateChangeListener {
        void onDateChanged(String date);
    }

    public interface OnDateClickListener {
        void onDateClick(String date);
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private final TextView prev;
    private final TextView title;
    private final TextView next;
    private OnDateChangeListener changeListener;
    private OnDateClickListener clickListener;

    public DateTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        prev = add(context.getString(R.string.play_calendar_prev));
        title = add(format.format(new Date()));
        next = add(context.getString(R.string.play_calendar_next));
        updateArrows();
    }

    private TextView add(String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setPadding(24, 12, 24, 12);
        v.setOnClickListener(this);
        addView(v);
        return v;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        changeListener = listener;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        clickListener = listener;
    }

    public String getTitleText() {
        return title.getText().toString();
    }

    public void setTitleText(String date) {
        title.setText(date);
        updateArrows();
    }

    public void setClickEnable(boolean enable) {
        prev.setEnabled(enable);
        title.setEnabled(enable);
        next.setEnabled(enable);
        // Re-enabling runs the arrow check again, so next does not come back on while the title
        // shows today.
        if (enable) {
            updateArrows();
        }
    }

    private void updateArrows() {
        // Comparing zero-padded yyyy-MM-dd strings orders them as dates, so next stays off on
        // today or later. It also stays off while the title is disabled.
        next.setEnabled(title.isEnabled() && getTitleText().compareTo(format.format(new Date())) < 0);
    }

    @Override
    public void onClick(View v) {
        if (v == title) {
            if (clickListener != null) {
                clickListener.onDateClick(getTitleText());
            }
            return;
        }
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(getTitleText()));
        } catch (ParseException e) {
            // A title that does not parse ends the tap with nothing changed.
            return;
        }
        // Calendar rolls across months and years, so stepping back from the first of a month gives
        // the last day of the month before.
        c.add(Calendar.DAY_OF_MONTH, v == next ? 1 : -1);
        setTitleText(format.format(c.getTime()));
        if (changeListener != null) {
            changeListener.onDateChanged(getTitleText());
        }
    }
}
