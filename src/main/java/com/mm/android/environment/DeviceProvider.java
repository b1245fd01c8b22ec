package com.mm.android.environment;

import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

/** The account's channels by uuid, for screens that treat a channel gone from the account as an error. */
public class DeviceProvider {
    public static final int NO_CHANNEL = 3016;

    public UniChannelInfo getChannel(String channelUuid) throws BusinessException {
        UniChannelInfo channel = AppEnvironment.channelService().getChannelByUuid(channelUuid);
        if (channel == null) {
            throw new BusinessException(NO_CHANNEL, "The channel is not in the account");
        }
        return channel;
    }
}
