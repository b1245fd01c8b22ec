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

    private static void copy(String s, byte[] target) {
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, target, 0, Math.min(b.length, target.length - 1));
    }
}
