/*
 * Keeps a flip state per row position in a SparseBooleanArray, and getView shows it as the icon's
 * selected state. Each icon carries its row position as its tag, and the adapter is the one click
 * listener for all icons. onClick only posts the event and never changes the stored state, so the
 * icon changes after setFlip and a redraw.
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
import com.mm.android.logic.db.Channel;
import com.mm.android.qcw1000.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The channels of the image flip screen, each with its flip icon. A tap on an icon posts a
 * "videoFlip" SettingChangedEvent with the row's channel ("channelNum", as text); the icon changes
 * when the screen calls setFlip after the device took it.
 */
public class VideoFlipAdapter2 extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final List<Channel> channels;
    /**
     * Keyed by row position, not by any channel field. A position that was never set reads as
     * false.
     */
    private final SparseBooleanArray flips = new SparseBooleanArray();

    public VideoFlipAdapter2(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    /**
     * Only stores the state; the icon shows it after the caller's notifyDataSetChanged.
     */
    public void setFlip(int position, boolean flip) {
        flips.put(position, flip);
    }

    public boolean isFlip(int position) {
        return flips.get(position);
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
            // Inflated without a parent, so the item layout's root layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.device_settings_video_flip_item, null);
        }
        ((TextView) convertView.findViewById(R.id.device_settings_video_flip_text)).setText(channels.get(position).getName());
        ImageView icon = (ImageView) convertView.findViewById(R.id.device_settings_video_flip_icon);
        icon.setSelected(isFlip(position));
        // onClick sends this tag. Resetting it on every bind keeps a recycled icon pointing at the
        // row it shows now.
        icon.setTag(position);
        icon.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // String.valueOf turns the Integer tag into text, so a tap on the third row sends "2".
        bundle.putString("channelNum", String.valueOf(v.getTag()));
        SettingChangedEvent event = new SettingChangedEvent(bundle);
        event.setType("videoFlip");
        EventBus.getDefault().post(event);
    }
}
