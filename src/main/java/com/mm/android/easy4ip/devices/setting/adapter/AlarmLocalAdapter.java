/*
 * Lists alarm input channel numbers, each with a push switch whose state sits in a
 * SparseBooleanArray keyed by channel number rather than list position. A tap does not flip the
 * switch. It posts an event carrying the current state on the default EventBus. setChecked does
 * not call notifyDataSetChanged, so a new state shows only after the list redraws.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.qcw1000.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The device's local alarm inputs with their push switches. A tap posts SettingChangedEvent
 * "alarmLocal" (isCancelPush, channelNum); the screen changes the switch when the push is set.
 */
public class AlarmLocalAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<Integer> channels;
    /**
     * Channels never passed to setChecked read as false, so their switches show off.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();

    public AlarmLocalAdapter(Context context, ArrayList<Integer> channels) {
        this.context = context;
        this.channels = channels;
    }

    public void setChecked(int channel, boolean isChecked) {
        checked.put(channel, isChecked);
    }

    /**
     * Replaces the list and redraws; switch states carry over because they are keyed by channel
     * number.
     */
    public void setChannels(ArrayList<Integer> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when no recycled view is given; a recycled row gets its label,
            // state and listener set again.
            convertView = LayoutInflater.from(context).inflate(R.layout.device_settings_alarm_local_item, parent, false);
        }
        final int channel = channels.get(position);
        ((TextView) convertView.findViewById(R.id.alarm_local_name)).setText(context.getString(R.string.alarm_message_alarm_local) + " " + (channel + 1));
        ImageView switchView = (ImageView) convertView.findViewById(R.id.alarm_local_switch);
        switchView.setSelected(checked.get(channel));
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The state is read at tap time, not when the row was bound, so a setChecked made
                // since then is respected. isCancelPush is true when the switch is currently on.
                bundle.putBoolean("isCancelPush", checked.get(channel));
                bundle.putInt("channelNum", channel);
                SettingChangedEvent event = new SettingChangedEvent(bundle);
                event.setType("alarmLocal");
                EventBus.getDefault().post(event);
            }
        });
        return convertView;
    }
}
