package com.company.NetSDK;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the device SDK (NetSDK): the cameras of DeviceStore answer in memory. Logins check
 * user and password and return a handle > 0 (0 and GetLastError on failure); configs set are
 * returned by later gets of the same device (a "WLan" set must carry a seen network's password);
 * the Wi-Fi scan and doorbell ring files answer from the data; LAN searches and record queries answer from the data.
 */
public class INetSDK {

    public static final int NET_NETWORK_ERROR = 0x80000002;
    public static final int NET_INVALID_HANDLE = 0x80000004;
    public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    public static final int NET_ERROR_WLAN_PASSWORD = 0x80000190;
    public static final int SDK_DEV_WLAN_DEVICE_CONFIG_EX = 0x3B;
    public static final int SDK_DEVSTATE_DISK = 0x0002;

    private static volatile int lastError;
    private static final Set<Long> searches = new HashSet<Long>();
    private static long nextSearch = 1;
    private static final Gson gson = new Gson();

    public static int GetLastError() {
        return lastError;
    }

    /** Takes the door-station call state callback; the stand-in's devices make no calls. */
    public static void SetVTPCallStateCallBack(CB_fVTPCallStateCallBack callBack) {
    }

    /** Takes the callback for device messages; the stand-in's devices send none. */
    public static void SetDVRMessCallBack(CB_fMessageCallBack callBack) {
    }

    /** Logs in at a LAN address, or at a device's local P2P port on 127.0.0.1. */
    public static long LoginEx2(String ip, int port, String user, String password, int specCap, String reserved,
                                NET_DEVICEINFO_Ex deviceInfo, Integer error) {
        DeviceStore.Device d = DeviceStore.find(ip, port);
        if (d == null) {
            lastError = NET_NETWORK_ERROR;
            return 0;
        }
        if (!d.user.equals(user) || !d.password.equals(password)) {
            lastError = NET_LOGIN_ERROR_PASSWORD;
            return 0;
        }
        if (deviceInfo != null) {
            deviceInfo.nChanNum = Math.max(1, d.channels.size());
            deviceInfo.nDiskNum = d.cardMB > 0 ? 1 : 0;
        }
        lastError = 0;
        return DeviceStore.login(d);
    }

    public static long LoginWithPolicy(NET_IN_LOGIN_POLICY_PARAM in, NET_OUT_LOGIN_POLICY_PARAM out, int waitTime) {
        long handle = LoginEx2(in.szDeviceIp, in.nDevicePort, in.szUserName, in.szPassword, in.emSpecCap, "",
                out.stuDeviceInfo, 0);
        out.nError = lastError;
        return handle;
    }

    /** Ends a login: its handle is no longer valid. */
    public static boolean Logout(long loginHandle) {
        return DeviceStore.logout(loginHandle);
    }

    private static DeviceStore.Device device(long loginHandle) {
        DeviceStore.Device d = DeviceStore.byHandle(loginHandle);
        lastError = d == null ? NET_INVALID_HANDLE : 0;
        return d;
    }

    /** Moves the camera of a channel; true for a logged-in handle. */
    public static boolean SDKPTZControl(long loginHandle, int channel, int command, byte param1, byte param2,
                                        byte param3, boolean stop) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null) {
            return false;
        }
        synchronized (DeviceStore.class) {
            d.ptz.add(channel + ":" + command + ":" + param1 + ":" + param2 + (stop ? ":stop" : ":start"));
        }
        return true;
    }

    /** Searches the LAN: the callback gets every device on it once, on a thread of its own. */
    public static long StartSearchDevices(final CB_fSearchDevicesCB callBack) {
        final long handle;
        synchronized (searches) {
            handle = nextSearch++;
            searches.add(handle);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DeviceStore.Device d : DeviceStore.onLan()) {
                    synchronized (searches) {
                        if (!searches.contains(handle)) {
                            return;
                        }
                    }
                    DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
                    info.iIPVersion = 4;
                    put(d.ip, info.szIP);
                    put(d.mac, info.szMac);
                    put(d.id, info.szSerialNo);
                    info.byInitStatus = (byte) d.initStatus;
                    callBack.invoke(info);
                }
            }
        }, "NetSDK-search").start();
        return handle;
    }

    public static boolean StopSearchDevices(long searchHandle) {
        synchronized (searches) {
            return searches.remove(searchHandle);
        }
    }

    /** Gives a not yet initialised device (found by MAC, else by IP) its user and password. */
    public static boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT in, NET_OUT_INIT_DEVICE_ACCOUNT out, int waitTime,
                                             String localIp, String deviceIp) {
        DeviceStore.Device d = DeviceStore.byMac(text(in.szMac));
        if (d == null) {
            d = DeviceStore.find(deviceIp, 0);
        }
        if (d == null || d.initStatus == 2) {
            lastError = NET_NETWORK_ERROR;
            return false;
        }
        synchronized (DeviceStore.class) {
            d.user = text(in.szUserName);
            d.password = text(in.szPwd);
            d.initStatus = 2;
        }
        lastError = 0;
        return true;
    }

    /** SDK_CTRL_DISK formats the storage card (its records are gone); SDK_CTRL_REBOOT restarts. */
    public static boolean ControlDevice(long loginHandle, int type, Object param, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null) {
            return false;
        }
        if (type == CtrlType.SDK_CTRL_DISK) {
            synchronized (DeviceStore.class) {
                d.records.clear();
            }
        }
        return true;
    }

    /** SDK_DEVSTATE_DISK fills a NET_DEV_DISKSTATE: the device's card of which each stored record takes 64 MB. */
    public static boolean QueryDevState(long loginHandle, int type, Object out, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null || type != SDK_DEVSTATE_DISK) {
            return false;
        }
        NET_DEV_DISKSTATE disk = (NET_DEV_DISKSTATE) out;
        disk.dwVolume = d.cardMB;
        synchronized (DeviceStore.class) {
            disk.dwFreeSpace = disk.dwVolume - 64L * d.records.size();
        }
        return true;
    }

    /** Type 6 changes the password of user opParam to its passWord when subParam holds the old one. */
    public static boolean OperateUserInfoNew(long loginHandle, int type, Object opParam, Object subParam, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null || type != 6) {
            return false;
        }
        USER_INFO_NEW user = (USER_INFO_NEW) opParam, old = (USER_INFO_NEW) subParam;
        synchronized (DeviceStore.class) {
            if (!d.user.equals(text(old.name)) || !d.password.equals(text(old.passWord))) {
                lastError = NET_LOGIN_ERROR_PASSWORD;
                return false;
            }
            d.password = text(user.passWord);
        }
        return true;
    }

    /**
     * Fills config with what SetNewDevConfig last stored for the device, command and channel;
     * a config never set leaves config as it is (a motion grid is then the empty 18 x 22 one). False for a handle not logged in.
     */
    public static boolean GetNewDevConfig(long loginHandle, String command, int channel, Object config, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null) {
            return false;
        }
        String json;
        synchronized (DeviceStore.class) {
            json = d.configs.get(command + "#" + channel);
        }
        if (json != null) {
            copy(gson.fromJson(json, config.getClass()), config);
        } else if ("WLan".equals(command) && config instanceof CFG_NETAPP_WLAN) {
            JsonObject net = network(d, text(d.wifi, "current"));
            CFG_NETAPP_WLAN.CFG_WLAN_INFO info = ((CFG_NETAPP_WLAN) config).stuWlanInfo[0];
            info.bEnable = !d.wifi.has("enable") || d.wifi.get("enable").getAsBoolean();
            put(text(d.wifi, "current"), info.szSSID);
            put(net == null ? "" : text(net, "password"), info.szKeys[0]);
        } else if ("MotionDetect".equals(command) && config instanceof CFG_MOTION_INFO) {
            // A camera's motion grid is 18 rows of 22 cells, none set until the user draws.
            CFG_MOTION_INFO motion = (CFG_MOTION_INFO) config;
            motion.nMotionRow = 18;
            motion.nMotionCol = 22;
            motion.byRegion = new byte[18][22];
        }
        return true;
    }

    /** SDK_DEV_WLAN_DEVICE_CONFIG_EX fills a SDKDEV_WLAN_DEVICE_LIST_EX with the networks the device sees. */
    public static boolean GetDevConfig(long loginHandle, int command, int channel, Object out, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null || command != SDK_DEV_WLAN_DEVICE_CONFIG_EX) {
            return false;
        }
        SDKDEV_WLAN_DEVICE_LIST_EX list = (SDKDEV_WLAN_DEVICE_LIST_EX) out;
        JsonArray nets = d.wifi.has("networks") ? d.wifi.getAsJsonArray("networks") : new JsonArray();
        list.bWlanDevCount = nets.size();
        list.lstWlanDev = new SDKDEV_WLAN_DEVICE_LIST_EX.SDKDEV_WLAN_DEVICE_EX[nets.size()];
        for (int i = 0; i < nets.size(); i++) {
            JsonObject n = nets.get(i).getAsJsonObject();
            SDKDEV_WLAN_DEVICE_LIST_EX.SDKDEV_WLAN_DEVICE_EX e = new SDKDEV_WLAN_DEVICE_LIST_EX.SDKDEV_WLAN_DEVICE_EX();
            put(text(n, "ssid"), e.szSSID);
            e.nRSSIQuality = n.has("rssi") ? n.get("rssi").getAsInt() : -50;
            e.byAuthMode = (byte) (n.has("authMode") ? n.get("authMode").getAsInt() : 0);
            e.byEncrAlgr = (byte) (n.has("encrAlgr") ? n.get("encrAlgr").getAsInt() : 0);
            list.lstWlanDev[i] = e;
        }
        return true;
    }

    /** The doorbell's ring files ("ringFiles" of the data). */
    public static boolean GetRingFileList(long loginHandle, NET_IN_GET_RINGFILELIST in, NET_OUT_GET_RINGFILELIST out, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null) {
            return false;
        }
        out.nRingFileNum = d.ringFiles.size();
        out.szRingFileList = new byte[d.ringFiles.size()][];
        for (int i = 0; i < d.ringFiles.size(); i++) {
            out.szRingFileList[i] = new byte[128];
            put(d.ringFiles.get(i), out.szRingFileList[i]);
        }
        return true;
    }

    static JsonObject network(DeviceStore.Device d, String ssid) {
        if (d.wifi.has("networks")) {
            for (JsonElement e : d.wifi.getAsJsonArray("networks")) {
                if (text(e.getAsJsonObject(), "ssid").equals(ssid)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    public static boolean SetNewDevConfig(long loginHandle, String command, int channel, Object config, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null) {
            return false;
        }
        if ("WLan".equals(command) && config instanceof CFG_NETAPP_WLAN) {
            CFG_NETAPP_WLAN.CFG_WLAN_INFO info = ((CFG_NETAPP_WLAN) config).stuWlanInfo[0];
            JsonObject net = network(d, text(info.szSSID));
            if (info.bEnable && (net == null || !text(net, "password").equals(text(info.szKeys[0])))) {
                lastError = NET_ERROR_WLAN_PASSWORD;
                return false;
            }
            d.wifi.addProperty("current", text(info.szSSID));
        }
        synchronized (DeviceStore.class) {
            d.configs.put(command + "#" + channel, gson.toJson(config));
        }
        return true;
    }

    /**
     * Fills out with the storage-card records of a channel (of recordType, 0 for all) that overlap
     * start..end, in the data's order; returns their count, or -1 for a handle not logged in.
     */
    public static int QueryRecordFile(long loginHandle, int channel, int recordType, NET_TIME start, NET_TIME end,
                                      NET_RECORDFILE_INFO[] out, int waitTime) {
        DeviceStore.Device d = device(loginHandle);
        if (d == null) {
            return -1;
        }
        long from = millis(start), to = millis(end);
        int count = 0;
        for (long[] r : d.records) {
            if (count < out.length && r[0] == channel && (recordType == 0 || r[3] == recordType) && r[1] < to && r[2] > from) {
                NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
                info.ch = channel;
                info.nRecordFileType = (int) r[3];
                info.starttime = netTime(r[1]);
                info.endtime = netTime(r[2]);
                out[count++] = info;
            }
        }
        return count;
    }

    private static long millis(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((int) t.dwYear, (int) t.dwMonth - 1, (int) t.dwDay, (int) t.dwHour, (int) t.dwMinute, (int) t.dwSecond);
        return c.getTimeInMillis();
    }

    private static NET_TIME netTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    private static void copy(Object from, Object to) {
        try {
            for (Class<?> c = to.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(to, f.get(from));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(String s, byte[] target) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, target, 0, Math.min(b.length, target.length));
    }

    private static String text(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }
}
