package com.mm.android.logic.buss.config;

import java.util.HashMap;

/** Device switches kept in the cloud (BusinessManager.get/setDeviceConfig); the answers' callback. */
public class SubscribeTask {
    public interface SubscribeCallback {
        /** The switches read, keyed by their names in lower case. */
        void onGetDeviceConfig(int result, HashMap<String, Boolean> configInfo, String devSN);

        /** configInfo is the change that was asked for. */
        void onSetDeviceConfig(int result, String devSN, HashMap<String, Boolean> configInfo);
    }
}
