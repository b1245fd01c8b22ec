/*
 * Builds the month grid in code and redraws it from three pieces of state: the shown month, the
 * selected date and the day-video map. Every setter and every arrow tap ends in refresh, which
 * recomputes the text, enabled, activated and selected state and the colour of all 42 cells. An
 * arrow tap also hands a copy of the new month to the month listener, which can then supply that
 * month's map through setDayVideoMap. A day tap only reports the date, so the marked selection
 * changes only when the owner calls setSelectedDate.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The play screen's month calendar for picking a playback day. Days with video are marked
 * (activated, in their own colour): the day map holds per month ("yyyy-MM") one slot a day, slot
 * i for day i + 1, 1 where that day has video. The arrows change the month, a tap on a day up to
 * today picks it.
 */
public class CalendarPopup extends PopupWindow implements View.OnClickListener {
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(Calendar month);
    }

    private final Context context;
    private final TextView prev, title, next;
    /**
     * Six rows of seven cells are enough for any month, because a first-day offset of at most 6
     * plus 31 days reaches cell 36 at most.
     */
    private final TextView[] days = new TextView[42];
    private final Calendar month = Calendar.getInstance();
    private Date selectedDate = new Date();
    private Map<String, int[]> dayVideoMap = new HashMap<>();
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public CalendarPopup(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout header = row(root);
        // Prev, title and next share the cell helper and therefore the click listener, so onClick
        // tells them apart by identity.
        prev = cell(header, context.getString(R.string.play_calendar_prev));
        title = cell(header, "");
        next = cell(header, context.getString(R.string.play_calendar_next));
        for (int r = 0; r < 6; r++) {
            LinearLayout week = row(root);
            for (int d = 0; d < 7; d++) {
                days[r * 7 + d] = cell(week, "");
            }
        }
        setContentView(root);
        // Keeping day 1 makes DAY_OF_WEEK in refresh the month's starting column. It also stops
        // the arrows' month steps from clamping, as a step from day 31 into a 30-day month would.
        month.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    private LinearLayout row(LinearLayout parent) {
        LinearLayout row = new LinearLayout(context);
        parent.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    private TextView cell(LinearLayout row, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, 16, 0, 16);
        v.setOnClickListener(this);
        row.addView(v, new LinearLayout.LayoutParams(0, -2, 1));
        return v;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setDayVideoMap(HashMap<String, int[]> map) {
        // A null map becomes an empty one so refresh can look up keys without a check; a given map
        // is kept as the same object, not copied.
        dayVideoMap = map == null ? new HashMap<String, int[]>() : map;
        refresh();
    }

    /** Shows the month of date. */
    public void setDisplayDate(Date date) {
        month.setTime(date);
        month.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    public void setSelectedDate(Date date) {
        selectedDate = date;
        refresh();
    }

    private void refresh() {
        String key = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        title.setText(key);
        int[] video = dayVideoMap.get(key);
        String selected = new SimpleDateFormat("yyyy-MM-dd").format(selectedDate);
        Calendar today = Calendar.getInstance();
        // first is the column of day 1, with Sunday in column 0. A month starting on a Wednesday
        // (DAY_OF_WEEK 4) gives first 3, so cell 3 shows 1 and, in a 31-day month, cell 33 shows
        // 31.
        int first = month.get(Calendar.DAY_OF_WEEK) - 1, count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < days.length; i++) {
            int day = i - first + 1;
            TextView v = days[i];
            boolean inMonth = day >= 1 && day <= count;
            v.setText(inMonth ? String.valueOf(day) : "");
            Calendar c = (Calendar) month.clone();
            // Cells outside the month use day 1 only to keep the clone valid, since they are
            // disabled anyway. A day is enabled only if it is not after now, which keeps the rest
            // of the current month from being tapped.
            c.set(Calendar.DAY_OF_MONTH, inMonth ? day : 1);
            v.setEnabled(inMonth && !c.after(today));
            // The length check lets a short slot array leave the later days unmarked.
            boolean hasVideo = inMonth && video != null && day <= video.length && video[day - 1] == 1;
            v.setActivated(hasVideo);
            v.setSelected(inMonth && selected.equals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime())));
            v.setTextColor(context.getResources().getColor(v.isSelected() ? R.color.title_background_blue
                    : hasVideo ? R.color.play_video_day : R.color.cloud_item_unselected));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == prev || v == next) {
            month.add(Calendar.MONTH, v == next ? 1 : -1);
            refresh();
            if (monthListener != null) {
                monthListener.onMonthChanged((Calendar) month.clone());
            }
        } else if (v != title && v.isEnabled() && dateListener != null) {
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(((TextView) v).getText().toString()));
            dateListener.onDateSelected(c.getTime());
        }
    }
}
