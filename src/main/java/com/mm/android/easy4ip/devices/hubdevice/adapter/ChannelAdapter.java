/*
 * Lists a hub device's channels, one row per Channel showing its name and an offline marker. The
 * hub Device is looked up by serial once in the constructor, and getView combines the hub's online
 * state with each channel's status. updateChannels swaps in a new list and refreshes the view. The
 * constructor and updateChannels both empty a list that holds a single channel with negative
 * status.
 */
package com.mm.android.easy4ip.devices.hubdevice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
    
    private String deviceSn;
    private List<Channel> channels;
    private Context context;
    private Device device;
    private Channel currentChannel;
    
    public ChannelAdapter(Context context, String sn, List<Channel> channels) {
        
        
        this.context = context;
        this.deviceSn = sn;
        this.channels = channels;
        // With an empty serial, device stays null and getView shows the offline marker on every
        // row.
        if (!TextUtils.isEmpty(sn)) {
            device = DeviceManager.getInstance().getDeviceBySN(sn);
        }
        removeOfflineSingle(channels);
    }

    // A single channel with a negative online status is not shown.
    private void removeOfflineSingle(List<Channel> channels) {
        // This removes from the caller's own list, because this.channels is the same reference;
        // lists of two or more are left alone, so two channels both at -1 are both shown.
        if (channels.size() == 1 && channels.get(0).getOnlineStatus() < 0) {
            this.channels.remove(0);
        }
    }

    /**
     根据设备index获取到通道号。

     @param index 设备index。
     @return 返回对应设备的通道号。
     */
    public int getChannelNum(int index) {
        return channels.get(index).getNum();
    }

    public void updateChannels(List<Channel> channels, String hubSn) {
        this.channels = channels;
        // The hub serial is passed to the Device found in the constructor; no new lookup is done,
        // so a null device stays null.
        if (device != null) {
            device.setIsOnline(hubSn);
        }
        removeOfflineSingle(channels);
        notifyDataSetChanged();
    }

    /**
     获取item总数。

     @return 返回item总数。
     */
    @Override
    public int getCount() {
        return channels.size();
    }

    /**
     根据index获取对应的Channel对象。

     @param i 设备index。
     @return 返回对应的设备的Channel对象。
     */
    @Override
    public Object getItem(int i) {
        return channels.get(i);
    }

    /**
     获取对应位置的item的id。

     @param i 需要获取id的位置。
     @return 返回对应位置的item的id。
     */
    @Override
    public long getItemId(int i) {
        // Row ids are positions, not channel numbers.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.preview_hub_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.preview_hub_item_name);
            holder.outlineView = (ImageView) convertView.findViewById(R.id.preview_hub_item_outline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        currentChannel = (Channel) getItem(position);
        int onlineStatus = currentChannel.getOnlineStatus();
        // The marker is reset to visible on every bind because rows are recycled; it is hidden
        // only when the hub is known and online and the channel status is 1 or 3, so a status of 2
        // keeps it shown.
        holder.outlineView.setVisibility(View.VISIBLE);
        if (device != null && CommonHelper.isDeviceOnline(device) && (onlineStatus == 1 || onlineStatus == 3)) {
            holder.outlineView.setVisibility(View.GONE);
        }
        holder.nameView.setText(currentChannel.getName());
        return convertView;
    }
    
    class ViewHolder {
        TextView nameView;
        ImageView outlineView;
    }
    
}
