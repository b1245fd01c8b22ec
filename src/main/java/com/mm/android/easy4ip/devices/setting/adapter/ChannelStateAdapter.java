/*
 * Fills each cloud storage row through BaseMessageAdapter's convert callback, picking the state
 * text from the channel's cloud state.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.Channel;
import com.mm.android.qcw1000.R;

import java.util.List;

/** The cloud storage list's rows: each channel's name and whether its cloud storage is open. */
public class ChannelStateAdapter extends BaseMessageAdapter<Channel> {

    public ChannelStateAdapter(int layoutId, List<Channel> list, Context context) {
        super(layoutId, list, context);
    }

    /**
     * Only AppConstant.CLOUD_STATE_ENABLED reads as open. Any other value, unknown ones included,
     * shows the not-open string. The resource id is passed straight to setText, which resolves it.
     */
    @Override
    public void convert(CommonViewHolder holder, Channel channel, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.channel_state_name)).setText(channel.getName());
        ((TextView) holder.getView(R.id.channel_state_state)).setText(channel.getCloudState() == AppConstant.CLOUD_STATE_ENABLED
                ? R.string.device_setting_cloud_open : R.string.device_setting_cloud_not_open);
    }
}
