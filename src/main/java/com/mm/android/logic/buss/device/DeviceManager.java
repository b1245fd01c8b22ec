package com.mm.android.logic.buss.device;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.CtrlType;
import com.company.NetSDK.DISKCTRL_PARAM;
import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.environment.CloudApi;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.mm.android.logic.buss.task.WlanConnectionTask;
import com.mm.android.logic.buss.task.WlanListTask;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;

import java.util.Arrays;
import com.mm.android.logic.db.SharedAccount;
import com.mm.android.logic.params.PermissionResult;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;


/**
 * Sharing, permission checks and storage formatting of the settings screens (see
 * DeviceOperationManager for how the work runs).
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** Shares (share true) the device with the account or takes the share back. */
    public void shareDevice(final boolean share, final String sn, final String account,
                            final ShareDeviceTask.OnShareDeviceListener listener) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onShareDeviceResult(code);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                return DeviceOperationManager.cloud(share ? "device.Share" : "device.CancelShare", "deviceId", sn, "account", account);
            }
        });
    }

    /** The accounts the device is shared with, or null when the cloud can't be asked. */
    public void getSharedAccounts(final String sn, ResultCallback<List<SharedAccount>> callback) {
        DeviceOperationManager.async(callback, new DeviceOperationManager.Work<List<SharedAccount>>() {
            public List<SharedAccount> run() {
                try {
                    JSONArray list = CloudApi.call("device.ListShares", 10000, "deviceId", sn).optJSONArray("shares");
                    List<SharedAccount> shares = new ArrayList<>();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        SharedAccount a = new SharedAccount();
                        a.setToAccount(list.optJSONObject(i).optString("account"));
                        shares.add(a);
                    }
                    return shares;
                } catch (BusinessException e) {
                    return null;
                }
            }
        });
    }

    /** Asks the cloud whether the account may do the operation (type, value) on the device. */
    public void checkPermission(final Device device, final String type, final String value,
                                final DiskStateTask.DiskStateListener listener) {
        DeviceOperationManager.async(new ResultCallback<PermissionResult>() {
            @Override
            public void onResult(PermissionResult r) {
                listener.onPermissionResult(r);
            }
        }, new DeviceOperationManager.Work<PermissionResult>() {
            public PermissionResult run() {
                PermissionResult r = new PermissionResult();
                try {
                    JSONObject d = CloudApi.call("device.CheckPermission", 10000, "deviceId", device.getSN(),
                            "type", type, "value", value);
                    r.hasPermission = d.optBoolean("permission");
                } catch (BusinessException e) {
                    r.resultCode = e.errorCode;
                }
                return r;
            }
        });
    }

    /** Formats the device's storage card on the device. */
    public void formatDisk(final Device device, NET_DEV_DISKSTATE state, final DiskFormatTask.DiskFormatListener listener) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onFormatResult(code);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                DISKCTRL_PARAM param = new DISKCTRL_PARAM();
                return DeviceOperationManager.control(device.getSN(), CtrlType.SDK_CTRL_DISK, param);
            }
        });
    }

    /** The device's Wi-Fi config ("WLan"): the listener gets 0 and the CFG_NETAPP_WLAN, else the SDK's error. */
    public void getWifiConnection(final Device device, final WlanConnectionTask.WlanConnectListener listener) {
        final CFG_NETAPP_WLAN cfg = new CFG_NETAPP_WLAN();
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onWifiConnectionInfo(code, 0, code == 0 ? cfg : null);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                return WlanConfigManager.config(device.getSN(), "WLan", -1, cfg, false);
            }
        });
    }

    /** The networks the device sees: the listener gets 0 and the SDKDEV_WLAN_DEVICE_LIST_EX, else the SDK's error. */
    public void getWifiList(final Device device, final WlanListTask.WlanListListener listener) {
        final SDKDEV_WLAN_DEVICE_LIST_EX list = new SDKDEV_WLAN_DEVICE_LIST_EX();
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onWifiListResult(code, 0, code == 0 ? list : null);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                return WlanConfigManager.scan(device.getSN(), list);
            }
        });
    }

    /** Joins the device to the network with the password (its "WLan" config, switched on). */
    public void setWifiConfig(final Device device, final WlanInfo wlan, final String password,
                              final WlanConfigManager.WlanConfigListener listener) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onWifiConfigResult(code == 0, code);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                CFG_NETAPP_WLAN cfg = new CFG_NETAPP_WLAN();
                int code = WlanConfigManager.config(device.getSN(), "WLan", -1, cfg, false);
                if (code != 0) {
                    return code;
                }
                CFG_NETAPP_WLAN.CFG_WLAN_INFO info = cfg.stuWlanInfo[0];
                info.bEnable = true;
                info.szSSID = Arrays.copyOf(wlan.getWlanSSID().getBytes(), 36);
                info.szKeys[0] = Arrays.copyOf(password.getBytes(), 128);
                return WlanConfigManager.config(device.getSN(), "WLan", -1, cfg, true);
            }
        });
    }
}
