package com.mm.android.logic.utility;

import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.mm.android.logic.R;

/** Texts for the player's and device's result codes. */
public class ChannelNames {
    /** The name of the channel with this id, or "channel does not exist" (a failed open gives an error code). */
    public static String getName(int channelId, Context context) {
        com.mm.android.logic.db.Channel channel = com.mm.android.logic.db.ChannelManager.getInstance().getChannelById(channelId);
        return channel != null ? channel.getName() : context.getString(R.string.common_msg_channel_not_exist);
    }

    public static String getErrorText(int code, Context context) {
        switch (code) {
            case INetSDK.NET_LOGIN_ERROR_PASSWORD:
                return context.getString(R.string.common_msg_wrong_password);
            case INetSDK.NET_NETWORK_ERROR:
                return context.getString(R.string.common_connect_failed);
            case -2147483624:
                return context.getString(R.string.common_msg_no_record);
            default:
                return context.getString(R.string.common_msg_unknow_error);
        }
    }
}
