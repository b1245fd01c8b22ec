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

    /** The device's versions and the state of its upgrade, for the callback on the main thread. */
    public void queryUpgradeInfo(final com.mm.android.logic.db.Device device, final CloudUpgradeTask.Callback callback) {
        final ThingInfo[] state = new ThingInfo[1];
        DeviceOperationManager.async(new ResultCallback<com.mm.android.logic.params.DeviceVersion>() {
            @Override
            public void onResult(com.mm.android.logic.params.DeviceVersion version) {
                callback.onUpgradeInfo(version == null ? -1 : DeviceOperationManager.SUCCESS, state[0] == null ? null : state[0].getStatus(),
                        state[0] == null ? null : state[0].getPercent(), version);
            }
        }, new DeviceOperationManager.Work<com.mm.android.logic.params.DeviceVersion>() {
            public com.mm.android.logic.params.DeviceVersion run() {
                try {
                    JSONObject d = CloudApi.call("device.UpgradeInfo", 10000, "deviceId", device.getSN(), "target", "");
                    state[0] = queryState(device.getSN(), "");
                    return CloudApi.parse(d, com.mm.android.logic.params.DeviceVersion.class);
                } catch (BusinessException e) {
                    return null;
                }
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
