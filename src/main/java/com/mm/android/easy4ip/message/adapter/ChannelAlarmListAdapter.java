/*
 * Alarm list rows for a single device, whose channel list is read once when the adapter is built.
 * AP alarms show their resolved type name. Channel-numbered alarms show the type joined with a
 * 1-based channel number. Other alarms show the channel name above the type when the device has
 * several channels and the id is in range.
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
import com.mm.android.logic.utility.NetSdkUtils;
import com.mm.android.qcw1000.R;

import java.util.List;

public class ChannelAlarmListAdapter extends BaseAlarmListAdapter {
    /**
     * Loaded once for the given serial, so channel renames after construction do not show until a
     * new adapter is built.
     */
    private List<Channel> channels;

    public ChannelAlarmListAdapter(List<BaseAlarmMessage> messages, Context context, ListView listView,
                                   boolean scrollLoad, String sn) {
        super(messages, context, listView, scrollLoad);
        channels = ChannelManager.getInstance().getChannels(sn);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, BaseAlarmMessage message, int position, ViewGroup parent) {
        ImageView readTagView = (ImageView) holder.getView(R.id.message_list_item_read_tag);
        TextView typeTextView = (TextView) holder.getView(R.id.message_list_item_type);
        TextView deviceNameTextView = (TextView) holder.getView(R.id.message_list_item_device);

        // The unread marker shows when getChecked is 0.
        readTagView.setVisibility(message.getChecked() == 0 ? View.VISIBLE : View.GONE);
        if(AlarmMessageHelper.isApMessage(message)) {
            typeTextView.setVisibility(View.GONE);
            deviceNameTextView.setText(AlarmTypeResolver.getTypeName(context, message.getAlarmType()));
        } else {
            GeneralAlarmMessage generalAlarmMessage = (GeneralAlarmMessage)message;
            if (AlarmMessageHelper.isChannelNumbered(message)) {
                typeTextView.setVisibility(View.GONE);
                // Channel ids are zero-based, so id 0 is shown as channel 1.
                deviceNameTextView.setText(NetSdkUtils.join(new String[]{message.getAlarmTypeStr(),
                        String.valueOf(generalAlarmMessage.getAlarmChannelId()+1)}));
            } else {
                // With one channel or an id outside the list, the name line falls back to the
                // alarm type alone.
                if (channels != null && channels.size() > 1 &&
                        generalAlarmMessage.getAlarmChannelId() >= 0 && generalAlarmMessage.getAlarmChannelId() < channels.size()) {
                    typeTextView.setVisibility(View.VISIBLE);
                    typeTextView.setText(message.getAlarmTypeStr());
                    deviceNameTextView.setText(channels.get(generalAlarmMessage.getAlarmChannelId()).getName());
                } else {
                    typeTextView.setVisibility(View.GONE);
                    deviceNameTextView.setText(message.getAlarmTypeStr());
                }
            }
        }
    }



}
