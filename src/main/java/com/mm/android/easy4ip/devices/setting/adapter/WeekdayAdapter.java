/*
 * Lists one row per entry of AppConstant.WEEKDAY_NAME_IDS so that the user can tick further days.
 * The day at selectedPosition has no tap handler. Other rows toggle their key in selectedDays,
 * which getSelectedDays returns as the same list object. A day that already holds exactly six
 * slices in timeSlicesByDay is refused with a toast.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.common.util.ConvertUtils;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekdayAdapter extends BaseAdapter {

    /**
     * Index into WEEKDAY_KEYS of the day whose row cannot be toggled; defaults to 0.
     */
    private int selectedPosition;
    private HashMap<String, ArrayList<TimeSlice>> timeSlicesByDay;
    private ArrayList<String> checkedDays;
    private Context context;
    private boolean protectionPlan = false;
    /**
     * Returned by getSelectedDays as the same list object, so callers see later toggles made on
     * it.
     */
    private final ArrayList<String> selectedDays;

    public WeekdayAdapter(Context context) {
        this.context = context;
        selectedDays = new ArrayList<String>();
        timeSlicesByDay = new HashMap<String, ArrayList<TimeSlice>>();
        checkedDays = new ArrayList<String>();
    }

    public ArrayList<String> getSelectedDays() {
        return selectedDays;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * 添加已经选择了的天数
     *
     * @param checkedDays 已经选中天数的天键值
     */
    public void addCheckedDays(ArrayList<String> checkedDays) {
        // Appends to the existing list, so calling it twice with the same key stores that key
        // twice.
        this.checkedDays.addAll(checkedDays);
    }

    public void putTimeSlices(HashMap<String, ArrayList<TimeSlice>> timeSlicesByDay) {
        this.timeSlicesByDay.putAll(timeSlicesByDay);
    }

    public void setProtection(boolean protection) {
        this.protectionPlan = protection;
    }

    /**
     * position must be a valid index into WEEKDAY_KEYS; getCount uses WEEKDAY_NAME_IDS, so the two
     * arrays need matching lengths.
     */
    public String getDayKey(int position) {
        return AppConstant.WEEKDAY_KEYS[position];
    }

    @Override
    public int getCount() {
        return AppConstant.WEEKDAY_NAME_IDS.length;
    }

    @Override
    public Object getItem(int position) {
        return getDayKey(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WeekdayHolder holder;
        if (convertView == null) {
            holder = new WeekdayHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.weekday_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.weekday_rl);
            holder.dayView = (TextView) convertView.findViewById(R.id.week_day_tv);
            holder.checkView = (ImageView) convertView.findViewById(R.id.checked_iv);
            convertView.setTag(holder);
        } else {
            holder = (WeekdayHolder) convertView.getTag();
        }
        String selectedDay = AppConstant.WEEKDAY_KEYS[selectedPosition];
        boolean equal = getDayKey(position).equals(selectedDay);
        boolean checked = checkedDays.contains(getDayKey(position));
        holder.checkView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        // Every row bind rebuilds selectedDays from checkedDays, so toggles made since then are
        // replaced whenever any row is bound.
        selectedDays.clear();
        selectedDays.addAll(checkedDays);
        holder.itemLayout.setOnClickListener(equal ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check mark's visibility holds the toggle state: it starts VISIBLE or
                // INVISIBLE and is switched between GONE and VISIBLE here.
                boolean checked = (holder.checkView.getVisibility() == View.VISIBLE);
                holder.checkView.setVisibility(checked ? View.GONE : View.VISIBLE);
                if (checked) {
                    if (selectedDays.contains(getDayKey(position))) {
                        selectedDays.remove(getDayKey(position));
                    }
                } else {
                    if (!selectedDays.contains(getDayKey(position))) {
                        ArrayList<TimeSlice> timeSlices = timeSlicesByDay.get(AppConstant.WEEKDAY_KEYS[position]);
                        // Only exactly six slices block the day: with 6 periods the toast shows
                        // the day name followed by the limit text and the day stays unticked,
                        // while 5 or 7 are accepted.
                        if (timeSlices != null && timeSlices.size() == 6) {
                            String tip = protectionPlan
                                    ? context.getString(R.string.protection_plan_setting_surpass_six)
                                    : context.getString(R.string.videos_plan_setting_surpass_six);
                            tip = context.getString(AppConstant.WEEKDAY_NAME_IDS[position]) + tip;
                            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                            holder.checkView.setVisibility(View.GONE);
                        } else {
                            selectedDays.add(getDayKey(position));
                        }
                    }
                }
            }
        });
        // offset equals the row's own position as long as WEEKDAY_KEYS has no duplicate keys.
        int offset = ConvertUtils.indexOf(AppConstant.WEEKDAY_KEYS, getDayKey(position));
        holder.dayView.setText(context.getString(AppConstant.WEEKDAY_NAME_IDS[offset]));
        return convertView;
    }

    class WeekdayHolder {
        RelativeLayout itemLayout;
        TextView dayView;
        ImageView checkView;
    }
}
