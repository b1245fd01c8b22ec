package com.mm.android.environment;

import android.os.Message;

import com.google.gson.Gson;
import com.mm.android.mobilecommon.entity.ApGuardPlanInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.handler.BaseHandler;

/** Cloud calls about a device's accessories (APs), answered to a BaseHandler: what 1, else arg1 = code. */
public class DeviceModule {

    /** Keeps the AP's guard plan as the gateway's "apGuardPlan/<apId>" setting. */
    public void setApGuardPlan(final String deviceId, final String apId, final ApGuardPlanInfo plan, final BaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    CloudApi.call("things.setting.Set", 10000, "deviceId", deviceId, "channelId", 0,
                            "name", "apGuardPlan/" + apId, "value", new Gson().toJson(plan));
                    msg.what = 1;
                } catch (BusinessException e) {
                    msg.arg1 = e.errorCode;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** Switches a gateway's output (its "alarm" siren) on or off; apId "" for the gateway itself. */
    public void setAlarmOutput(final String deviceId, final String apId, final String output, final boolean enable, final BaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    CloudApi.call("device.SetAlarmSound", 10000, "deviceId", deviceId, "apId", apId, "output", output, "enable", enable);
                    msg.what = 1;
                } catch (BusinessException e) {
                    msg.arg1 = e.errorCode;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** Renames the gateway's accessory ("device.ModifyApName"). */
    public void modifyApName(final String deviceId, final String apId, final String name, final BaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    CloudApi.call("device.ModifyApName", 10000, "deviceId", deviceId, "apId", apId, "name", name);
                    msg.what = 1;
                } catch (BusinessException e) {
                    msg.arg1 = e.errorCode;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
