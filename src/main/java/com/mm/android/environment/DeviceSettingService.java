package com.mm.android.environment;

import android.os.Message;

import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.handler.BaseHandler;

/**
 * Switches of a device's accessories kept in the cloud ("device.GetLightSwitch" /
 * "device.SetLightSwitch", e.g. type "sound-light" of the alarm bell). The handler gets what 1
 * (obj the switch state for a query) or what 0 with arg1 the cloud's code.
 */
public class DeviceSettingService {

    public void queryLightState(final String sn, final String mode, final String type, final BaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean on = CloudApi.call("device.GetLightSwitch", 10000, "deviceId", sn, "mode", mode, "type", type).optBoolean("enable");
                    handler.obtainMessage(1, on).sendToTarget();
                } catch (BusinessException e) {
                    handler.obtainMessage(0, e.errorCode, 0).sendToTarget();
                }
            }
        }).start();
    }

    public void setLightSwitch(final String sn, final String mode, final String type, final boolean enable, final BaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = DeviceOperationManager.cloud("device.SetLightSwitch", "deviceId", sn, "mode", mode, "type", type, "enable", enable);
                Message msg = handler.obtainMessage(code == DeviceOperationManager.SUCCESS ? 1 : 0, code, 0);
                msg.sendToTarget();
            }
        }).start();
    }
}
