package com.mm.android.logic.buss.device;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import rx.Observable;
import rx.Subscriber;

/**
 * Device operations of the settings screens: cloud ones through CloudApi (20000 on success, else
 * the cloud's code) and device ones through the device SDK on the device's P2P login (0, else the
 * SDK's error). Work runs in the background; callbacks hear on the main thread.
 */
public class DeviceOperationManager {
    public static final int SUCCESS = 20000;
    private static final DeviceOperationManager INSTANCE = new DeviceOperationManager();

    public static DeviceOperationManager getInstance() {
        return INSTANCE;
    }

    /** A cloud call's code: 20000, or the code of its failure. */
    public static int cloud(String method, Object... params) {
        try {
            CloudApi.call(method, 10000, params);
            return SUCCESS;
        } catch (BusinessException e) {
            return e.errorCode;
        }
    }

    /** Runs work in the background and hands its value to callback on the main thread. */
    public static <T> void async(ResultCallback<T> callback, final Work<T> work) {
        ThreadHelper.execute(callback, new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> s) {
                s.onNext(work.run());
                s.onCompleted();
            }
        });
    }

    public interface Work<T> {
        T run();
    }

    /** Runs a device control on the device's login: 0, or the SDK's last error. */
    static int control(String sn, int type, Object param) {
        P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(sn);
        try {
            if (login.loginHandle == 0) {
                return INetSDK.GetLastError();
            }
            return INetSDK.ControlDevice(login.loginHandle, type, param, 5000) ? 0 : INetSDK.GetLastError();
        } finally {
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    /** Runs a cloud method in the background; callback gets its code. */
    private void cloudAsync(ResultCallback<Integer> callback, final String method, final Object... params) {
        async(callback, new Work<Integer>() {
            public Integer run() {
                return cloud(method, params);
            }
        });
    }

    /** Renames the device (channel -1) or one of its channels. */
    public void modifyName(String sn, int channel, String name, ResultCallback<Integer> callback) {
        cloudAsync(callback, "device.ModifyName", "deviceId", sn, "channelId", channel, "name", name);
    }

    public void modifyApName(String sn, String apSn, String name, ResultCallback<Integer> callback) {
        cloudAsync(callback, "device.ModifyApName", "deviceId", sn, "apId", apSn, "name", name);
    }

    /** 20000, 40001 (no cloud storage) or 40002 (wrong old password). */
    public void modifyCloudPassword(String sn, String oldPwd, String newPwd, ResultCallback<Integer> callback) {
        cloudAsync(callback, "device.ModifyCloudPassword", "deviceId", sn, "oldPassword", oldPwd, "newPassword", newPwd);
    }

    /** Changes the password of the device's user on the device itself. */
    public void modifyDevicePassword(final String sn, final String user, final String oldPwd, final String newPwd,
                                     ResultCallback<Integer> callback) {
        async(callback, new Work<Integer>() {
            public Integer run() {
                USER_INFO_NEW info = new USER_INFO_NEW(), old = new USER_INFO_NEW();
                copy(user, info.name);
                copy(newPwd, info.passWord);
                copy(user, old.name);
                copy(oldPwd, old.passWord);
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(sn);
                try {
                    if (login.loginHandle == 0) {
                        return INetSDK.GetLastError();
                    }
                    return INetSDK.OperateUserInfoNew(login.loginHandle, 6, info, old, 5000) ? 0 : INetSDK.GetLastError();
                } finally {
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        });
    }

    /** share false gives the device shared with account back (the account's own share ends). */
    public void deleteShare(boolean share, String sn, String account, final DeleteShareTask.Callback callback) {
        cloudAsync(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onDeleteShareResult(code);
            }
        }, share ? "device.Share" : "device.CancelShare", "deviceId", sn, "account", account);
    }

    public void setCollectLog(final CollectLogTask.Callback callback, String sn, final boolean enable) {
        cloudAsync(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onCollectLogSet(code, enable);
            }
        }, "device.SetCollectLog", "deviceId", sn, "enable", enable);
    }

    /** Restarts the device (the cloud passes the restart on). */
    public void rebootDevice(final HotPicTask.Callback callback, String sn) {
        cloudAsync(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onHotPicEnableResult(code);
            }
        }, "device.Reboot", "deviceId", sn);
    }

    /** Removes the device from the account, with its cloud recordings when deleteCloudRecords. */
    public void deleteDevice(final DeleteDeviceTask.Callback callback, String sn, boolean deleteCloudRecords) {
        cloudAsync(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onDeleteDeviceResult(code);
            }
        }, "device.Unbind", "deviceId", sn, "deleteCloudRecords", deleteCloudRecords);
    }

    /** Removes a camera bound to the hub sn (its channel) from the account. */
    public void deleteChannel(final DeleteChannelTask.Callback callback, String sn, final int channel) {
        cloudAsync(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onDeleteChannelResult(code, channel);
            }
        }, "device.UnbindChannel", "deviceId", sn, "channelId", channel);
    }

    /** Reads the device's name, online state and channels' names from the cloud into the stored ones. */
    public void getDeviceInfo(final DeviceInfoTask.Callback callback, final String sn, boolean needCapability) {
        async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onDeviceInfoResult(code);
            }
        }, new Work<Integer>() {
            public Integer run() {
                return readInfo(sn, -1);
            }
        });
    }

    public void getChannelInfo(final ChannelInfoTask.Callback callback, final String sn, final int channel) {
        async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onChannelInfoResult(code);
            }
        }, new Work<Integer>() {
            public Integer run() {
                return readInfo(sn, channel);
            }
        });
    }

    /** Stores what the cloud's device list says of the device (channel -1) or of one channel. */
    private static int readInfo(String sn, int channel) {
        try {
            org.json.JSONArray list = CloudApi.call("device.List", 10000).optJSONArray("devices");
            for (int i = 0; list != null && i < list.length(); i++) {
                org.json.JSONObject d = list.optJSONObject(i);
                com.mm.android.logic.db.Device device = com.mm.android.logic.db.DeviceManager.getInstance().getDeviceBySN(sn);
                if (!sn.equals(d.optString("deviceId")) || device == null) {
                    continue;
                }
                if (channel < 0) {
                    device.setDeviceName(d.optString("name"));
                    device.setIsOnline(String.valueOf(d.optBoolean("online")));
                    com.mm.android.logic.db.DeviceManager.getInstance().update(device);
                }
                org.json.JSONArray chs = d.optJSONArray("channels");
                for (int c = 0; chs != null && c < chs.length(); c++) {
                    org.json.JSONObject o = chs.optJSONObject(c);
                    com.mm.android.logic.db.Channel ch = com.mm.android.logic.db.ChannelManager.getInstance().getChannel(sn, o.optInt("channelId"));
                    if (ch != null && (channel < 0 || channel == ch.getNum())) {
                        ch.setName(o.optString("name"));
                        ch.setOnlineStatus(o.optBoolean("online", d.optBoolean("online")) ? 1 : 0);
                        com.mm.android.logic.db.ChannelManager.getInstance().updateChannel(ch);
                    }
                }
                return SUCCESS;
            }
            return SUCCESS;
        } catch (BusinessException e) {
            return e.errorCode;
        }
    }

    private static void copy(String s, byte[] target) {
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, target, 0, Math.min(b.length, target.length - 1));
    }
}
