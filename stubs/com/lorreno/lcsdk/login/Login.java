package com.lorreno.lcsdk.login;

import com.company.NetSDK.DeviceStore;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the P2P SDK's device tunnels (com.lorreno.lcsdk.login.Login): a device known to
 * the device stand-in (DeviceStore) is reached at its local port on 127.0.0.1; NetSDK handles
 * come from INetSDK logins on that port or from the app's login results (notifyLoginResult).
 */
public class Login {
    private static final Login instance = new Login();
    private final Map<String, Long> handles = new HashMap<String, Long>();

    public static Login getInstance() {
        return instance;
    }

    /** The local port of the device's tunnel, -1 when the device is unknown. */
    public int getP2PPort(String deviceSn, int timeout, long context) {
        int port = DeviceStore.getPort(deviceSn);
        return port > 0 ? port : -1;
    }

    /** json: {"Sn","Port",...}; the tunnel of the device named by "Sn". */
    public int getP2PPort(String json, int timeout) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return getP2PPort(o.get("Sn").getAsString(), timeout, 0);
    }

    /** 0 when the device is reached through P2P, 1 when only through the cloud's relay (MTS). */
    public int getStreamMode(String deviceSn, int channelId, int streamMode) {
        return DeviceStore.getPort(deviceSn) > 0 ? 0 : 1;
    }

    /** json: {"Sn","User","Pwd",...}; blank credentials take the handle of the app's own login. */
    public long getNetSDKHandler(String json, int timeout) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        String sn = o.get("Sn").getAsString();
        String user = o.has("User") ? o.get("User").getAsString() : "";
        if (user.isEmpty()) {
            synchronized (handles) {
                Long h = handles.get(sn);
                return h == null ? 0 : h;
            }
        }
        return getNetSDKHandler(sn, user, o.has("Pwd") ? o.get("Pwd").getAsString() : "", timeout, 0);
    }

    /** Logs in on the device's tunnel; 0 when the device is unknown or the password is wrong. */
    public Long getNetSDKHandler(String deviceSn, String user, String password, int timeout, long context) {
        long h = INetSDK.LoginEx2("127.0.0.1", DeviceStore.getPort(deviceSn), user, password, 0, "",
                new NET_DEVICEINFO_Ex(), 0);
        if (h != 0) {
            synchronized (handles) {
                handles.put(deviceSn, h);
            }
        }
        return h;
    }

    /** A device login result of the app (LoginResultParams as JSON: deviceSn, loginhandle). */
    public void notifyLoginResult(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        if (o.has("deviceSn") && o.has("loginhandle")) {
            long h = Long.parseLong(o.get("loginhandle").getAsString());
            synchronized (handles) {
                handles.put(o.get("deviceSn").getAsString(), h);
            }
        }
    }
}
