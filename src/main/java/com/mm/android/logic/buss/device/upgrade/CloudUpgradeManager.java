package com.mm.android.logic.buss.device.upgrade;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.mobilecommon.entity.things.ThingInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

/**
 * Firmware upgrades run by the cloud: starting one for a device, a channel or an accessory
 * (target "" for the device itself) and reading its state (status downloading, upgrading or idle,
 * with a percent).
 */
public class CloudUpgradeManager {
    private static final CloudUpgradeManager INSTANCE = new CloudUpgradeManager();

    public static CloudUpgradeManager getInstance() {
        return INSTANCE;
    }

    /** 20000 once the upgrade started, else the cloud's code. */
    public void upgrade(final String sn, final String target, ResultCallback<Integer> callback) {
        DeviceOperationManager.async(callback, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                return DeviceOperationManager.cloud("device.Upgrade", "deviceId", sn, "target", target);
            }
        });
    }

    /** The upgrade's state, or null when the cloud can't be asked. */
    public ThingInfo queryState(String sn, String target) {
        try {
            JSONObject d = CloudApi.call("device.UpgradeStatus", 10000, "deviceId", sn, "target", target);
            ThingInfo info = new ThingInfo();
            info.setState(d.optString("state"));
            info.setStatus(d.optString("status"));
            info.setPercent(d.optString("percent", "0"));
            return info;
        } catch (BusinessException e) {
            return null;
        }
    }
}
