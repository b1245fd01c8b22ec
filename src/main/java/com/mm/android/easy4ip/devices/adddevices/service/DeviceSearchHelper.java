package com.mm.android.easy4ip.devices.adddevices.service;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.logic.utility.NetSdkUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

/**
 * Reaches a device being added on the local network: finds its address by a LAN search for its
 * serial number, logs in with its user and password (kept AES-256 encrypted with the account key)
 * and reads or sets its Wi-Fi there. The account token is not needed for this LAN login.
 */
public class DeviceSearchHelper implements AddDeviceService {
    private static final int WAIT_MS = 5000;

    public void stopSearch(long searchHandle) {
        INetSDK.StopSearchDevices(searchHandle);
    }

    @Override
    public Observable<SDKDEV_WLAN_DEVICE_LIST_EX> queryWlanList(String token, final Device device, int channel) {
        return Observable.create(new Observable.OnSubscribe<SDKDEV_WLAN_DEVICE_LIST_EX>() {
            @Override
            public void call(Subscriber<? super SDKDEV_WLAN_DEVICE_LIST_EX> subscriber) {
                SDKDEV_WLAN_DEVICE_LIST_EX list = new SDKDEV_WLAN_DEVICE_LIST_EX();
                long handle = login(device);
                boolean ok = handle != 0 && INetSDK.GetDevConfig(handle, INetSDK.SDK_DEV_WLAN_DEVICE_CONFIG_EX, -1, list, WAIT_MS);
                if (handle != 0) {
                    INetSDK.Logout(handle);
                }
                subscriber.onNext(ok ? list : null);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<Integer> connectWlan(String token, final WlanInfo wlan, final Device device, final String password) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                long handle = login(device);
                CFG_NETAPP_WLAN cfg = new CFG_NETAPP_WLAN();
                boolean ok = handle != 0 && INetSDK.GetNewDevConfig(handle, "WLan", -1, cfg, WAIT_MS);
                if (ok) {
                    CFG_NETAPP_WLAN.CFG_WLAN_INFO info = cfg.stuWlanInfo[0];
                    info.bEnable = true;
                    info.szSSID = Arrays.copyOf(wlan.getWlanSSID().getBytes(), info.szSSID.length);
                    info.szKeys[0] = Arrays.copyOf(password.getBytes(), info.szKeys[0].length);
                    ok = INetSDK.SetNewDevConfig(handle, "WLan", -1, cfg, WAIT_MS);
                }
                int result = ok ? 0 : INetSDK.GetLastError();
                if (handle != 0) {
                    INetSDK.Logout(handle);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /** Logs in to the device at the address the LAN search finds for it; 0 when it is not found or refuses. */
    private long login(Device device) {
        String ip = findAddress(device.getSN());
        if (ip == null) {
            return 0;
        }
        String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppEnvironment.getInstance().getKey(), device.getPassWord());
        int port = device.getPort() == null ? 37777 : Integer.parseInt(device.getPort());
        return INetSDK.LoginEx2(ip, port, device.getUserName(), pwd, 0x13, "", null, 0);
    }

    /** The LAN address of the device with the serial number, waiting up to WAIT_MS; null when none answers. */
    private String findAddress(final String sn) {
        final String[] ip = new String[1];
        final CountDownLatch found = new CountDownLatch(1);
        long handle = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
            @Override
            public void invoke(DEVICE_NET_INFO_EX info) {
                if (info != null && NetSdkUtils.bytesToString(info.szSerialNo).equalsIgnoreCase(sn)) {
                    ip[0] = NetSdkUtils.bytesToString(info.szIP);
                    found.countDown();
                }
            }
        });
        try {
            found.await(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        stopSearch(handle);
        return ip[0];
    }
}
