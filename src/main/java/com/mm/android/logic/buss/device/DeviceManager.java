/*
 * Each public method packs its work into a DeviceOperationManager.Work, runs it through
 * DeviceOperationManager.async, and turns the result into the arguments of a task listener. Cloud
 * calls report 20000 or the error code of a BusinessException, with -1 where the input is rejected
 * before any call. Device calls go through the device SDK on the P2P login or through
 * WlanConfigManager, and report 0 on success where they return a code. Where a listener needs more
 * than one value, the work returns an array or fills an object that was allocated before async and
 * that the callback also holds. queryInfo is package-visible so DeviceFamilyManager can reuse it.
 */
package com.mm.android.logic.buss.device;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.CtrlType;
import com.company.NetSDK.DISKCTRL_PARAM;
import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.task.WlanConnectionTask;
import com.mm.android.logic.buss.task.WlanListTask;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.SharedAccount;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.logic.params.PermissionResult;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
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
        // The code from DeviceOperationManager.cloud is passed straight through: 20000 on success,
        // else the cloud's error code.
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onShareDeviceResult(code);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                // share picks the cloud method; both methods take the same deviceId and account
                // parameters.
                return DeviceOperationManager.cloud(share ? "device.Share" : "device.CancelShare", "deviceId", sn, "account", account);
            }
        });
    }

    /** The accounts the device is shared with, or null when the cloud can't be asked. */
    public void getSharedAccounts(final String sn, ResultCallback<List<SharedAccount>> callback) {
        // callback is handed to async unchanged, so it receives the list, or null, directly.
        DeviceOperationManager.async(callback, new DeviceOperationManager.Work<List<SharedAccount>>() {
            public List<SharedAccount> run() {
                try {
                    // A missing "shares" array gives an empty list, not null; null only comes from
                    // a BusinessException thrown by the call.
                    JSONArray list = CloudApi.call("device.ListShares", 10000, "deviceId", sn).optJSONArray("shares");
                    List<SharedAccount> shares = new ArrayList<>();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        SharedAccount a = new SharedAccount();
                        // Only each entry's "account" field is kept; the other SharedAccount
                        // fields stay as constructed.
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
                // Only one field is set per outcome: hasPermission on success (false when
                // "permission" is absent), or resultCode on a BusinessException; the other field
                // keeps whatever PermissionResult starts with.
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

    /** The device's storage card state (sizes in MB), or null when the device can't be asked. */
    public void queryDiskState(final Device device, ResultCallback<NET_DEV_DISKSTATE> callback) {
        DeviceOperationManager.async(callback, new DeviceOperationManager.Work<NET_DEV_DISKSTATE>() {
            public NET_DEV_DISKSTATE run() {
                NET_DEV_DISKSTATE state = new NET_DEV_DISKSTATE();
                // The login is taken for each query and released in the finally block, even when
                // the query fails or returns false.
                com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo login =
                        com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2.getInstance().getLoginInfo(device.getSN());
                try {
                    // A zero handle short-circuits the query, so no SDK call is made and the
                    // callback gets null; the filled state is returned only when QueryDevState
                    // returns true.
                    return login.loginHandle != 0 && com.company.NetSDK.INetSDK.QueryDevState(login.loginHandle,
                            com.company.NetSDK.INetSDK.SDK_DEVSTATE_DISK, state, 5000) ? state : null;
                } finally {
                    com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        });
    }

    /** The battery level of the device's channel, from the cloud ("device.GetElectric"). */
    public void querySetting(final DeviceSettingTask.DeviceSettingListener listener, final String sn, final int channel) {
        // The work returns a pair {code, level}, which the callback unpacks into the listener's
        // two arguments.
        DeviceOperationManager.async(new ResultCallback<int[]>() {
            @Override
            public void onResult(int[] r) {
                listener.onDeviceSettingResult(r[0], r[1]);
            }
        }, new DeviceOperationManager.Work<int[]>() {
            public int[] run() {
                try {
                    JSONObject d = CloudApi.call("device.GetElectric", 10000, "deviceId", sn, "channelId", channel);
                    // An absent "electric" field gives -1, the same level that is reported on
                    // failure; for example, a BusinessException with code 40001 reaches the
                    // listener as (40001, -1).
                    return new int[]{DeviceOperationManager.SUCCESS, d.optInt("electric", -1)};
                } catch (BusinessException e) {
                    return new int[]{e.errorCode, -1};
                }
            }
        });
    }

    /** Sets the device's cover mode (modeJson from DeviceJsonUtil.buildCoverModeJson) in the cloud. */
    public void setCoverMode(final String sn, final CoverSetTask.CoverSetListener listener, final String modeJson) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onCoverModeResult(code);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                try {
                    // Only the integer "mode" of modeJson is sent; a missing key sends 0, and text
                    // that isn't JSON gives -1 without calling the cloud.
                    return DeviceOperationManager.cloud("device.SetCoverMode", "deviceId", sn, "mode", new JSONObject(modeJson).optInt("mode"));
                } catch (org.json.JSONException e) {
                    return -1;
                }
            }
        });
    }

    /** Uploads a cover picture (JPEG bytes) of the device to the cloud. */
    public void uploadCover(final CoverUploadTask.CoverUploadListener listener, final String sn, final byte[] picture) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                listener.onCoverUploadResult(code);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                // A null picture gives -1 with no cloud call; otherwise the bytes go as a single
                // Base64 line, since NO_WRAP leaves out line breaks.
                return picture == null ? -1 : DeviceOperationManager.cloud("device.UploadCover", "deviceId", sn,
                        "picture", android.util.Base64.encodeToString(picture, android.util.Base64.NO_WRAP));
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
                // A fresh DISKCTRL_PARAM, with its fields as constructed, goes to
                // DeviceOperationManager.control, which returns 0 or the SDK's last error and
                // releases the login.
                DISKCTRL_PARAM param = new DISKCTRL_PARAM();
                return DeviceOperationManager.control(device.getSN(), CtrlType.SDK_CTRL_DISK, param);
            }
        });
    }

    /** The device's Wi-Fi config ("WLan"): the listener gets 0 and the CFG_NETAPP_WLAN, else the SDK's error. */
    public void getWifiConnection(final Device device, final WlanConnectionTask.WlanConnectListener listener) {
        // Allocated before async so the work can fill it and the callback can hand on the same
        // object; the listener gets it only with code 0, and its second argument is always 0.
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
        // The same pattern as getWifiConnection: WlanConfigManager.scan fills this list in the
        // background, and the listener sees it only when the code is 0.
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
                // Reads the current "WLan" config first, so the write below keeps every field this
                // method doesn't touch; a failed read ends the work with that code.
                int code = WlanConfigManager.config(device.getSN(), "WLan", -1, cfg, false);
                if (code != 0) {
                    return code;
                }
                CFG_NETAPP_WLAN.CFG_WLAN_INFO info = cfg.stuWlanInfo[0];
                info.bEnable = true;
                // Only the first WLAN entry is changed. Arrays.copyOf pads with zero bytes or cuts
                // to the field size: an 8-byte SSID becomes 8 bytes followed by 28 zeros, and the
                // password fills 128 bytes the same way. getBytes uses the platform's default
                // charset.
                info.szSSID = Arrays.copyOf(wlan.getWlanSSID().getBytes(), 36);
                info.szKeys[0] = Arrays.copyOf(password.getBytes(), 128);
                // The same call with true puts the changed config on the device; its code decides
                // the listener's success flag (code == 0).
                return WlanConfigManager.config(device.getSN(), "WLan", -1, cfg, true);
            }
        });
    }

    /** Checks a serial number (and the code typed with it, may be empty) with the cloud. */
    public void queryDeviceInfo(final String code, final String sn, final QueryDeviceInfoTask.Callback callback) {
        // Holds the code for the callback, as in DeviceFamilyManager: it is set to 20000 before
        // queryInfo, so a BusinessException replaces it.
        final int[] result = new int[1];
        DeviceOperationManager.async(new ResultCallback<AddDeviceInfo>() {
            @Override
            public void onResult(AddDeviceInfo info) {
                callback.onDeviceInfoResult(result[0], info);
            }
        }, new DeviceOperationManager.Work<AddDeviceInfo>() {
            public AddDeviceInfo run() {
                try {
                    result[0] = DeviceOperationManager.SUCCESS;
                    return queryInfo(sn);
                } catch (BusinessException e) {
                    result[0] = e.errorCode;
                    return null;
                }
            }
        });
    }

    /** What the cloud knows of a serial number: family, model, pairing mode, bound accounts. */
    static AddDeviceInfo queryInfo(String sn) throws BusinessException {
        // Every field is read with an opt method, so absent keys give empty strings, false for
        // exist and 0 for wifiBand instead of throwing.
        JSONObject d = CloudApi.call("device.QueryInfo", 10000, "deviceId", sn);
        AddDeviceInfo info = new AddDeviceInfo();
        info.setDeviceSN(sn);
        info.setDeviceSerial(d.optString("model"));
        info.setDeviceFamily(d.optString("family"));
        // exist is kept as the text "true" or "false".
        info.setDevExist(String.valueOf(d.optBoolean("exist")));
        info.setWifiBand(d.optInt("wifiBand"));
        String mode = d.optString("pairMode");
        // The loop compares every constant's name with pairMode; when none matches, the pair mode
        // stays as AddDeviceInfo sets it.
        for (AddDeviceInfo.DevicePairMode m : AddDeviceInfo.DevicePairMode.values()) {
            if (m.name().equals(mode)) {
                info.setPairMode(m);
            }
        }
        // Each entry of "users" is appended to the list returned by getUsers(), so that list must
        // be non-null and mutable.
        JSONArray users = d.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            info.getUsers().add(users.optString(i));
        }
        return info;
    }

    /**
     * Gives a device found on the LAN and not yet initialised its admin password, with the
     * contact (phone or mail, by the device's reset way) for resetting it; 20000 or the SDK's error.
     */
    public void initDeviceAccount(final com.company.NetSDK.DEVICE_NET_INFO_EX device, int deviceType, final String resetContact,
                                  final String password, final InitDeviceAccountTask.Callback callback) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onAccountInitResult(code);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT in = new com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT();
                // Every byte field is copied to the length of the struct's own array, padding with
                // zeros or cutting longer input.
                in.szMac = Arrays.copyOf(device.szMac, in.szMac.length);
                in.szUserName = Arrays.copyOf("admin".getBytes(), in.szUserName.length);
                in.szPwd = Arrays.copyOf(password.getBytes(), in.szPwd.length);
                String contact = resetContact == null ? "" : resetContact;
                if (contact.contains("@")) {
                    in.szMail = Arrays.copyOf(contact.getBytes(), in.szMail.length);
                } else {
                    in.szCellPhone = Arrays.copyOf(contact.getBytes(), in.szCellPhone.length);
                }
                in.byPwdResetWay = device.byPwdResetWay;
                // The device is addressed by the IP it reported in szIP, converted to a String for
                // InitDevAccountByIP.
                String ip = com.mm.android.logic.utility.NetSdkUtils.bytesToString(device.szIP);
                boolean ok = com.company.NetSDK.INetSDK.InitDevAccountByIP(in, new com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT(), 5000, null, ip);
                // Success reports 20000, like the cloud calls, while a failure reports the SDK's
                // last error.
                return ok ? DeviceOperationManager.SUCCESS : com.company.NetSDK.INetSDK.GetLastError();
            }
        });
    }

    /** Keeps the device's info (a JSON object, such as its encrypted password) and, unless null, its name in the cloud. */
    public void updateDeviceInfo(final String sn, final String name, final String infoJson) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                return DeviceOperationManager.cloud("device.ModifyInfo", "deviceId", sn, "name", name, "info", infoJson);
            }
        });
    }
}
