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
}
