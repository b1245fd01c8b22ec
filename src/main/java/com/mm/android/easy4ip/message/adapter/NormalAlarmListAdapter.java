/*
 * Alarm list rows across all devices, always with scroll-driven thumbnail loading. Each row shows
 * the device name, a per-device unread marker and a type line. For multi-channel devices, the type
 * line is prefixed with the channel name.
 */
package com.mm.android.easy4ip.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.easy4ip.message.helper.AlarmMessageHelper;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.params.AlarmTypeResolver;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.logic.utility.NetSdkUtils;
import com.mm.android.qcw1000.R;

import java.util.List;

public class NormalAlarmListAdapter extends BaseAlarmListAdapter {

    public NormalAlarmListAdapter(List<BaseAlarmMessage> messages, Context context, ListView listView) {
        // Scroll loading is always on for this list.
        super(messages, context, listView, true);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, BaseAlarmMessage message, int position, ViewGroup parent) {
        ImageView arrowView = (ImageView) holder.getView(R.id.message_list_item_arrow);
        ImageView readTagView = (ImageView) holder.getView(R.id.message_list_item_read_tag);
        TextView typeTextView = (TextView) holder.getView(R.id.message_list_item_type);
        TextView deviceNameTextView = (TextView) holder.getView(R.id.message_list_item_device);

        // Hides the arrow that the base convert may have shown, including for AP alarms with
        // linkage.
        arrowView.setVisibility(View.GONE);
        // Unread state is looked up per device id, so every row of a device shares one marker
        // state.
        readTagView.setVisibility(AppUtils.isAlarmUnread(message.getAlarmDeviceId()) ? View.VISIBLE : View.GONE);
        typeTextView.setVisibility(View.VISIBLE);
        if(AlarmMessageHelper.isApMessage(message)) {
            typeTextView.setText(AlarmTypeResolver.getTypeName(context, message.getAlarmType()));
        } else {
            GeneralAlarmMessage generalAlarmMessage = (GeneralAlarmMessage)message;
            if (AlarmMessageHelper.isChannelNumbered(message)) {
                typeTextView.setText(NetSdkUtils.join(new String[]{message.getAlarmTypeStr(),
                        String.valueOf(generalAlarmMessage.getAlarmChannelId()+1)}));
            } else {
                // Channels are read on every bind for the message's own device, since rows can
                // come from different devices.
                List<Channel> channels = ChannelManager.getInstance().getChannels(generalAlarmMessage.getAlarmDeviceId());
                // For example, channel id 1 on a 4-channel device gives "<channel 1 name>_<type>".
                // One channel or an id outside 0..3 gives the type alone.
                if (channels.size() <= 1 ||
                        generalAlarmMessage.getAlarmChannelId() < 0 || generalAlarmMessage.getAlarmChannelId() >= channels.size()) {
                    typeTextView.setText(message.getAlarmTypeStr());
                } else {
                    typeTextView.setText(channels.get(generalAlarmMessage.getAlarmChannelId()).getName() + "_" + message.getAlarmTypeStr());
                }
            }
        }

        deviceNameTextView.setText(message.getAlarmDeviceName());
    }


}
