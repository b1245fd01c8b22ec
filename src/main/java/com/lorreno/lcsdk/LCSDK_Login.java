package com.lorreno.lcsdk;

import com.lorreno.lcsdk.login.Login;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager;

/** The app's entry to the P2P service: sign-in to its servers, device tunnels and login results. */
public class LCSDK_Login {
    private static final LCSDK_Login instance = new LCSDK_Login();

    public static LCSDK_Login getInstance() {
        return instance;
    }

    /**
     * Signs in to the P2P service: the primary server takes the account (or, with useP2pKey, the
     * server key as password), the secondary one is the CS server.
     */
    public void init(String primaryIp, int primaryPort, String secondaryIp, int secondaryPort,
                     String account, String password, boolean useP2pKey) {
        P2pLoginManager p2p = P2pLoginManager.getInstance();
        p2p.setCsServer(secondaryIp, secondaryPort);
        p2p.login(account, password, primaryIp + ":" + primaryPort);
    }

    /** A device login asked for through LCSDK_NetsdkLogin.netSDKLoginAsyn, as LoginResultParams JSON. */
    public void NotifyLoginResult(String json) {
        Login.getInstance().notifyLoginResult(json);
    }

    /** The local port that tunnels to the device's port, or a value <= 0 when there is none. */
    public int getP2PPort(String deviceSn, int devicePort, int timeout) {
        return Login.getInstance().getP2PPort(deviceSn, timeout, devicePort);
    }

    /** The same for a target described as JSON ({"Sn", "Port", ...}), as a talk asks for its tunnel. */
    public int getP2PPort(String target, int timeout) {
        return Login.getInstance().getP2PPort(target, timeout);
    }

    /** Whether tunnels go through the relay server; the P2P service here always connects directly. */
    public boolean isRelay() {
        return false;
    }
}
