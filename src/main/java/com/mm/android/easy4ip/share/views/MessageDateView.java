/*
 * setDayCount builds one cell per day and stores each day's yyyy-MM-dd string in dates at the same
 * index as the cell's tag; the cell itself shows MM-dd. The selection is one index, and only that
 * cell is marked selected; a tap selects it and reports it. The edit-mode flag changes only
 * through the event bus, which the view joins while attached to a window and leaves when detached.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.easy4ip.message.event.AlarmMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A strip of the last days, today last and selected at first; a tap selects a day and tells the
 * listener its position and date (yyyy-MM-dd). The strip also holds the alarm page's edit mode:
 * each "modeChange" event switches it, before the page hears the event.
 */
public class MessageDateView extends LinearLayout implements View.OnClickListener {

    public interface OnDateSelectedListener {
        void onDateSelected(int position, String date);
    }

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat labelFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    private String[] dates = new String[0];
    private int selected;
    private boolean editMode;
    private OnDateSelectedListener listener;

    public MessageDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDayCount(int count) {
        // Rebuilding every cell drops the earlier selection and any disabled state.
        removeAllViews();
        dates = new String[count];
        Calendar day = Calendar.getInstance();
        // Starting count - 1 days back puts today in the last cell. With 7, cell 0 is six days ago
        // and cell 6 is today, which select(count - 1) then marks. With 0 the strip is empty and
        // the selected position becomes -1.
        day.add(Calendar.DAY_OF_MONTH, -(count - 1));
        for (int i = 0; i < count; i++) {
            dates[i] = dayFormat.format(day.getTime());
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(labelFormat.format(day.getTime()));
            cell.setTag(i);
            cell.setOnClickListener(this);
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        select(count - 1);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectPosition() {
        return selected;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Lets the days be picked, or not (while editing). */
    public void setEnableView(boolean enable) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in setDayCount is the index into dates.
        int position = (Integer) v.getTag();
        select(position);
        if (listener != null) {
            listener.onDateSelected(position, dates[position]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onModeChange(AlarmMessageEvent event) {
        // Other event codes are ignored. Each modeChange flips the flag, so it starts false and
        // follows the number of events heard.
        if ("modeChange".equals(event.getCode())) {
            editMode = !editMode;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
