package com.mm.easy4ip.dhcommonlib.p2plogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the P2P module's shared device logins: getLoginInfo hands out a device's login
 * (through P2pLoginManager) and counts its users; release gives one back.
 */
public class P2pLoginManager2 {

    private static final P2pLoginManager2 instance = new P2pLoginManager2();
    private final Map<String, Integer> users = new HashMap<String, Integer>();

    public static P2pLoginManager2 getInstance() {
        return instance;
    }

    /** The device's login; loginHandle is 0 when the device can't be logged in. */
    public P2pLoginInfo getLoginInfo(String deviceSn) {
        P2pLoginInfo info = new P2pLoginInfo();
        info.loginHandle = P2pLoginManager.getInstance().getHandle(deviceSn);
        info.loginKey = deviceSn;
        synchronized (users) {
            Integer n = users.get(deviceSn);
            users.put(deviceSn, n == null ? 1 : n + 1);
        }
        return info;
    }

    public void release(String loginKey) {
        synchronized (users) {
            Integer n = users.get(loginKey);
            if (n == null || n <= 1) {
                users.remove(loginKey);
            } else {
                users.put(loginKey, n - 1);
            }
        }
    }
}
