/*
 * Shows a list of record-time labels with a check mark on the row at selectedPosition. Callers
 * read the chosen label back with getRecordTime, and setSelectedPosition moves the mark and
 * redraws the list.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

import java.util.ArrayList;

public class RecordTimeAdapter extends BaseAdapter {

    private ArrayList<String> times;
    private Context context;
    /**
     * Starts at 0, so the first row is marked until a selection is set; a position outside the
     * list marks no row at all.
     */
    private int selectedPosition = 0;

    public RecordTimeAdapter(Context context, ArrayList<String> times) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so changes the caller makes to it
        // show on the next refresh.
        this.times = times;
    }

    public String getRecordTime(int position){
        return this.times.get(position);
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecordTime(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordTimeHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching it applies the list's layout parameters
            // to the item while leaving the adding to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.device_settings_recordtime_item, parent, false);
            holder = new RecordTimeHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.record_time_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.record_time_select);
            convertView.setTag(holder);
        } else {
            holder = (RecordTimeHolder) convertView.getTag();
        }
        holder.nameView.setText(times.get(position));
        if(position == selectedPosition){
            holder.checkView.setVisibility(View.VISIBLE);
        }else {
            holder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class RecordTimeHolder {
        TextView nameView;
        ImageView checkView;
    }
}
