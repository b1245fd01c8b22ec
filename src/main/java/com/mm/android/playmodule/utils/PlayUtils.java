package com.mm.android.playmodule.utils;

import com.lorreno.videoview.PlayerSource;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;

/**
 * What a channel offers the player. Rights flags (8 preview, 32 playback, 64 download) are the
 * channel's rights from the device list (all of them on own devices, a share's on shared ones);
 * PTZ comes from the device's abilities; this app's cameras have no panorama or collection points.
 */
public class PlayUtils {
    public static boolean checkChannelFlag(UniChannelInfo channel, int flag) {
        return channel != null && (channel.getRights() & flag) != 0;
    }

    /** A channel without the preview right (flag 8) may not play live. */
    public static boolean isPlayForbidden(UniChannelInfo channel, UniDeviceInfo device, PlayerSource source) {
        return !checkChannelFlag(channel, 8);
    }

    public static boolean isSupportPtz(UniChannelInfo channel, UniDeviceInfo device) {
        return device != null && device.hasAbility(UniDeviceInfo.Abilitys.PTZ);
    }

    public static boolean isSupportRecord(UniChannelInfo channel, UniDeviceInfo device) {
        return channel != null;
    }

    public static boolean isSupportPanorama(UniChannelInfo channel, UniDeviceInfo device) {
        return false;
    }

    public static boolean isSupportCollection(UniChannelInfo channel, UniDeviceInfo device) {
        return false;
    }

    /** Sound-light cameras (siren and white light) carry the SirenLight ability. */
    public static boolean isSoundLightCamera(UniChannelInfo channel, UniDeviceInfo device) {
        return device != null && device.hasAbility(UniDeviceInfo.Abilitys.SirenLight);
    }

    public static boolean isCloudStorageSupported(UniChannelInfo channel, UniDeviceInfo device) {
        return device != null && device.hasAbility(UniDeviceInfo.Abilitys.CloudStorage);
    }

    /** No right to this kind of records: device records need flag 32, cloud records flag 8. */
    public static boolean hasNoRecordAuthority(UniChannelInfo channel, UniDeviceInfo device, RecordInfo.RecordType type) {
        return !checkChannelFlag(channel, type == RecordInfo.RecordType.DeviceLocal ? 32 : 8);
    }
}
