/*
 * Lists the time periods of one weekday as "start - stop" rows. setDay copies the whole week's
 * map, picks the day's key from AppConstant.WEEKDAY_KEYS, and copies that day's slices into the
 * list that the rows read. Taps report only the row position to a PeriodClickListener, which has
 * to resolve the slice itself.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.utils.TimeUtils;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedDayPlanAdapter extends BaseAdapter {

    private Context context;

    private int selectedDay;
    private String dayKey;
    private ArrayList<TimeSlice> slices;
    private HashMap<String, ArrayList<TimeSlice>> timeSlicesByDay;
    private PeriodClickListener listener;

    public SelectedDayPlanAdapter(Context context) {
        this.context = context;
        timeSlicesByDay = new HashMap<String, ArrayList<TimeSlice>>();
        slices = new ArrayList<TimeSlice>();
    }

    /**
     * day must be a valid index into AppConstant.WEEKDAY_KEYS; no refresh is triggered here, so
     * callers notify the view afterwards.
     */
    public void setDay(int day, HashMap<String, ArrayList<TimeSlice>> timeSlicesTemp) {
        this.selectedDay = day;
        this.timeSlicesByDay.clear();
        this.timeSlicesByDay.putAll(timeSlicesTemp);
        dayKey = AppConstant.WEEKDAY_KEYS[this.selectedDay];
        ArrayList<TimeSlice> slices = this.timeSlicesByDay.get(dayKey);
        // When the map has no entry for the day, the list is left as it was, so it still holds the
        // previously set day's periods, or none on first use.
        if (slices != null) {
            this.slices.clear();
            this.slices.addAll(slices);
        }
    }

    public void setListener(PeriodClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return slices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows read slices directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SelectedDayHolder holder;
        if (convertView == null) {
            holder = new SelectedDayHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_day_plan_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.selected_day_item_rl);
            holder.periodView = (TextView) convertView.findViewById(R.id.time_period);
            convertView.setTag(holder);
        } else {
            holder = (SelectedDayHolder) convertView.getTag();
        }
        TimeSlice slice = slices.get(position);
        // Each time string is parsed to a long and formatted back, so the displayed text follows
        // TimeUtils' format rather than the stored one.
        long start = TimeUtils.parseTime(slice.getBeginTime());
        long stop = TimeUtils.parseTime(slice.getEndTime());
        String startStr = TimeUtils.formatTime(start);
        String stopStr = TimeUtils.formatTime(stop);
        String time = startStr + " - " + stopStr;
        holder.periodView.setText(time);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener set, taps are ignored.
                if (listener != null) {
                    listener.onPeriodClick(position);
                }
            }
        });
        return convertView;
    }

    public interface PeriodClickListener {
        void onPeriodClick(int position);
    }

    class SelectedDayHolder {
        RelativeLayout itemLayout;
        TextView periodView;
    }
}
