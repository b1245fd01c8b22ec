package com.lorreno.lcsdk;

/** Logs a device in on the P2P service's request: asynchronously (result through NotifyLoginResult) or synchronously (result JSON returned). */
public interface LCSDK_NetsdkLogin {
    int netSDKLoginAsyn(int deviceId, String deviceSn);

    String netSDKLoginSyn(int deviceId, String deviceSn);
}
