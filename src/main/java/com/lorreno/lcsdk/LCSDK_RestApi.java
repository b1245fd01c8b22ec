package com.lorreno.lcsdk;

import com.lorreno.lcsdk.rest.RestApi;

/** The app's entry to the SDK's REST client: set-up is handed on to RestApi. */
public class LCSDK_RestApi {
    private static final LCSDK_RestApi instance = new LCSDK_RestApi();

    public static LCSDK_RestApi getInstance() {
        return instance;
    }

    /** Host, port (0 = http), and the key and secret that sign each request. */
    public void init(String host, int port, String key, String secret) {
        RestApi.getInstance().init(host, port, key, secret);
    }

    /** The client description (terminal, version, OS, ...): RestApi's requests don't carry one. */
    public void setClientUaInfo(String terminal, String appVersion, String os, String osVersion,
                                String brand, String model, String terminalId, String appType) {
    }
}
