package com.mm.easy4ip.dhcommonlib.p2plogin;

import com.company.NetSDK.DeviceStore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorreno.lcsdk.LCSDK_LoginListener;
import com.lorreno.lcsdk.LCSDK_NetsdkLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the P2P module's account and device login. login() reports success at once to
 * the listener. addLoginDevices() logs each device in through the app's NetSDK login provider,
 * on the local port that the device stand-in (DeviceStore) gives it.
 */
public class P2pLoginManager {

    private static final P2pLoginManager instance = new P2pLoginManager();

    private LCSDK_LoginListener loginListener;
    private LCSDK_NetsdkLogin netsdkLogin;
    private final Map<String, Long> handles = new HashMap<String, Long>();

    public static P2pLoginManager getInstance() {
        return instance;
    }

    public void setUseSsl(boolean useSsl) {
    }

    public void setCsServer(String ip, int port) {
    }

    public void setLoginListener(LCSDK_LoginListener listener) {
        loginListener = listener;
    }

    public void setNetsdkLogin(LCSDK_NetsdkLogin login) {
        netsdkLogin = login;
    }

    public void login(String userName, String password, String server) {
        if (loginListener != null) {
            loginListener.onLoginResult(0, "", 0);
        }
    }

    /** params: a JSON array of serials, or of objects with the serial in "Sn". */
    public void addLoginDevices(String params) {
        for (JsonElement e : JsonParser.parseString(params).getAsJsonArray()) {
            loginDevice(e.isJsonObject() ? e.getAsJsonObject().get("Sn").getAsString() : e.getAsString());
        }
    }

    /** Logs a device in through the provider; its handle, 0 when that fails. */
    long loginDevice(String sn) {
        String json = netsdkLogin == null ? null : netsdkLogin.netSDKLoginSyn(DeviceStore.getPort(sn), sn);
        LoginResultParams result = json == null ? null : new Gson().fromJson(json, LoginResultParams.class);
        long handle = result == null || result.getLoginhandle() == null ? 0 : Long.parseLong(result.getLoginhandle());
        synchronized (this) {
            handles.put(sn, handle);
        }
        return handle;
    }

    /** The device's last login handle, logging it in when there is none. */
    long getHandle(String sn) {
        Long handle;
        synchronized (this) {
            handle = handles.get(sn);
        }
        return handle != null && handle > 0 ? handle : loginDevice(sn);
    }
}
