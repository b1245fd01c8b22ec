package com.mm.android.logic.buss.play;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.logic.db.Device;
import com.mm.camera.DeviceKey;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.HashMap;
import java.util.Map;

/** The play engines' device business: each device's play key, its P2P login, SDK messages and device events. */
public class PlayBusiness {
    private static final PlayBusiness instance = new PlayBusiness();
    private final Map<String, DeviceKey> keys = new HashMap<String, DeviceKey>();

    public static PlayBusiness getInstance() {
        return instance;
    }

    /** The device's key for the player, null for no device. */
    public synchronized DeviceKey getDeviceKey(Device device) {
        if (device == null || device.getSN() == null) return null;
        DeviceKey key = keys.get(device.getSN());
        if (key == null) {
            key = new DeviceKey();
            key.deviceSN = device.getSN();
            keys.put(device.getSN(), key);
        }
        return key;
    }

    /** The device's shared P2P login; the caller releases it through P2pLoginManager2. */
    public P2pLoginInfo getP2pLoginInfo(Device device) {
        return device == null ? null : P2pLoginManager2.getInstance().getLoginInfo(device.getSN());
    }

    public void handleMessage(String message) {
        LogHelper.d("PlayBusiness", "sdk message: " + message, null);
    }

    /** A device disconnected or changed: its key is made anew on the next play. */
    public synchronized void onDeviceEvent(String deviceSN) {
        keys.remove(deviceSN);
    }

    /** Whether the cloud sees the device: 1 online, 0 offline or unknown, else the cloud's error. */
    public int queryDeviceStatus(String sn) {
        try {
            return com.mm.android.environment.CloudApi.call("device.QueryStatus", 10000, "deviceId", sn).optBoolean("online") ? 1 : 0;
        } catch (com.mm.android.mobilecommon.exception.BusinessException e) {
            return e.errorCode;
        }
    }
}
