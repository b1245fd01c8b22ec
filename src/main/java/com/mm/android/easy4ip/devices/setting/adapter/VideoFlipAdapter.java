/*
 * Shows one row per channel id, with the channel's name and a toggle icon whose selected state
 * comes from checkStates, keyed by row position. Tapping an icon does not change that state.
 * Instead it posts a "smartTrack" SettingChangedEvent on the default EventBus that asks for the
 * opposite of the icon's current state. The adapter changes checkStates only through setChecked.
 * Channel names come from the ChannelManager list read once in the constructor.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.qcw1000.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoFlipAdapter extends BaseAdapter implements View.OnClickListener {

    private String deviceSn;
    /**
     * Read once at construction; channel ids are used as indexes into this list.
     */
    private List<Channel> channels;
    private List<Integer> channelIds;
    private Context context;
    /**
     * Keyed by row position, not by channel id; the constructor seeds false for each position of
     * the initial ids.
     */
    private HashMap<Integer, Boolean> checkStates;

    public VideoFlipAdapter(Context context, String deviceSn, List<Integer> channelIds) {
        this.context = context;
        this.deviceSn = deviceSn;
        this.channelIds = channelIds;
        channels = ChannelManager.getInstance().getChannels(this.deviceSn);
        checkStates = new HashMap<>();
        for (int i = 0; i < channelIds.size(); i++) {
            checkStates.put(i, false);
        }
    }

    /**
     * Does not redraw; the new state shows on the next getView.
     */
    public void setChecked(int position, boolean checked) {
        checkStates.put(position, checked);
    }

    /**
     * Replaces the ids and redraws, but leaves checkStates as it was, so positions beyond the
     * original count have no entry.
     */
    public void setChannelIds(List<Integer> channels) {
        this.channelIds = channels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channelIds.size();
    }

    @Override
    public Object getItem(int position) {
        return channelIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoFlipHolder holder;
        if (convertView == null) {
            holder = new VideoFlipHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_settings_video_flip_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.device_settings_video_flip_text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.device_settings_video_flip_icon);
            convertView.setTag(holder);
        } else {
            holder = (VideoFlipHolder) convertView.getTag();
        }
        // The icon's selected flag is set only when checkStates has an entry for this position;
        // otherwise it is left unchanged.
        for (Map.Entry<Integer, Boolean> entry : checkStates.entrySet()) {
            if (entry.getKey() == position) {
                if (entry.getValue()) {
                    holder.iconView.setSelected(true);
                } else {
                    holder.iconView.setSelected(false);
                }
                break;
            }
        }
        // channelIds.get(position) is an index into channels, e.g. ids [2, 5] at position 1 take
        // the row's name from channels.get(5).
        holder.nameView.setText(channels.get(channelIds.get(position)).getName());
        // One shared listener serves every icon; the position tag set next tells the rows apart.
        holder.iconView.setOnClickListener(this);
        holder.iconView.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The icon's tag holds the list position of its row
        ImageView imageView = (ImageView) v.findViewById(R.id.device_settings_video_flip_icon);
        Bundle bundle = new Bundle();
        // enable is the inverse of what the icon shows, so tapping a selected icon requests
        // disabling.
        bundle.putBoolean("enable", !imageView.isSelected());
        bundle.putInt("channelId", channelIds.get((Integer) v.getTag()));
        SettingChangedEvent event = new SettingChangedEvent(bundle);
        event.setType("smartTrack");
        EventBus.getDefault().post(event);
    }

    class VideoFlipHolder {
        TextView nameView;
        ImageView iconView;
    }
}
