package com.mm.android.environment;

import com.mm.android.logic.utility.AppUtils;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessageGroup;

import java.util.List;

/** The channels of the account's devices, from DeviceService's device list. */
public class ChannelService {

    public List<UniChannelInfo> getChannels(String deviceId) {
        return AppEnvironment.getDeviceService().channelsOf(deviceId);
    }

    /** The channel with this index ("0", "1", ...) of the device, or null. */
    public UniChannelInfo getChannel(String deviceId, String childId) {
        for (UniChannelInfo c : getChannels(deviceId)) {
            if (String.valueOf(c.getIndex()).equals(childId)) {
                return c;
            }
        }
        return null;
    }

    /** What the channel stores for an alarm ("video", or "picture" for a picture-storing doorbell), as its storage page saved it. */
    public String getChildType(String deviceId, String childId) {
        return AppUtils.getPlaybackType(deviceId);
    }

    /** The channel with this uuid ("serial$group$index"), or null. */
    public UniChannelInfo getChannelByUuid(String uuid) {
        int first = uuid == null ? -1 : uuid.indexOf('$');
        return first < 0 ? null : getChannel(uuid.substring(0, first), uuid.substring(uuid.lastIndexOf('$') + 1));
    }

    /** The group of a device's channels whose latest messages are asked for together. */
    public ChannelMessageGroup createMessageGroup(String deviceId, boolean online) {
        return new ChannelMessageGroup(deviceId, online);
    }
}
