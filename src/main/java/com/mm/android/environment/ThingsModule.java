package com.mm.android.environment;

import android.os.Message;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.logic.buss.device.upgrade.CloudUpgradeManager;
import com.mm.android.mobilecommon.entity.things.ThingInfo;
import com.mm.android.mobilecommon.handler.MessageHandler;

/** Upgrades of a gateway's accessories through the cloud; answers as MessageHandler messages. */
public class ThingsModule {

    public void upgradeDevice(String sn, String apId, String upgradeUrl, final MessageHandler handler) {
        CloudUpgradeManager.getInstance().upgrade(sn, apId, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                Message msg = handler.obtainMessage(code == 20000 ? 1 : 0);
                msg.arg1 = code;
                handler.sendMessage(msg);
            }
        });
    }

    /** Called off the main thread; the handler gets what 1 with the ThingInfo. */
    public void queryUpgradeState(String sn, String apId, MessageHandler handler) {
        ThingInfo info = CloudUpgradeManager.getInstance().queryState(sn, apId);
        handler.sendMessage(handler.obtainMessage(info == null ? 0 : 1, info));
    }
}
