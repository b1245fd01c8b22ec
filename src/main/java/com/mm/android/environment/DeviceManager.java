package com.mm.android.environment;

import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

/** Device look-ups that fail loudly: a device the account does not have is an error (3001). */
public class DeviceManager {
    public static final int NO_DEVICE = 3001;

    /** The kept device, else the cloud's list is asked again. */
    public Object getDeviceInfo(String deviceId) throws BusinessException {
        UniDeviceInfo device = AppEnvironment.getDeviceService().getDevice(deviceId);
        if (device == null) {
            AppEnvironment.getDeviceService().getDevices(true, true);
            device = AppEnvironment.getDeviceService().getDevice(deviceId);
        }
        if (device == null && AppEnvironment.getDeviceService().failure() != null) {
            throw AppEnvironment.getDeviceService().failure();
        }
        if (device == null) {
            throw new BusinessException(NO_DEVICE, "The device does not exist");
        }
        return device;
    }

    /** The channel with this uuid ("serial$group$index"); an unknown one is an error (3001). */
    public Object getChannelInfo(String channelUuid) throws BusinessException {
        getDeviceInfo(BackgroundCall.deviceOf(channelUuid));
        Object channel = AppEnvironment.channelService().getChannelByUuid(channelUuid);
        if (channel == null) {
            throw new BusinessException(NO_DEVICE, "The channel does not exist");
        }
        return channel;
    }
}
