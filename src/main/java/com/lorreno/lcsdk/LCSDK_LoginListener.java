package com.lorreno.lcsdk;

/** Receives the P2P service's login results and device disconnections. */
public interface LCSDK_LoginListener {
    void onLoginResult(int iStatus, String strCode, int times);

    void onNetSDKDisconnect(String deviceSn);
}
