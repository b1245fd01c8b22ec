package com.mm.android.environment;

import com.mm.android.messagemodule.callback.MessageCallback;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;

/** Alarm requests of the accessory-alarm screen: the alarm's device and silencing its siren. */
public class AlarmManager {

    /** The account works through the cloud (not a local device login). */
    public boolean isCloudMode() throws BusinessException {
        return true;
    }

    /** Answers what 1 with the device in obj, or what 0 when the account has no such device. */
    public void queryDevice(final String deviceId, final boolean refresh, final MessageCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AppEnvironment.getDeviceService().getDevices(true, refresh);
                UniDeviceInfo device = AppEnvironment.getDeviceService().getDevice(deviceId);
                callback.obtainMessage(device == null ? 0 : 1, device).sendToTarget();
            }
        });
    }

    /** Only the owner of an online device can silence it. */
    public boolean isAlarmOffSupported(UniDeviceInfo device) {
        return !device.isShareFrom() && AppEnvironment.getDeviceService().isOnline(device);
    }

    /** Switches the device's alarm sound (siren) on or off; what 1 on success. */
    public void turnOffAlarmSound(final String deviceId, final boolean enable, final MessageCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CloudApi.call("device.SetAlarmSound", 10000, "deviceId", deviceId, "enable", enable);
                    callback.sendEmptyMessage(1);
                } catch (BusinessException e) {
                    callback.obtainMessage(0, e.errorCode, 0).sendToTarget();
                }
            }
        });
    }
}
