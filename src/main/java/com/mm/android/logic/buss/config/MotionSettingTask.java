package com.mm.android.logic.buss.config;

import java.util.HashMap;

/** Channel switches kept in the cloud (BusinessManager.get/setChannelConfig); the answers' callback. */
public class MotionSettingTask {
    public interface MotionSettingCallback {
        /** Each asked channel's switch state. */
        void onGetChannelConfig(int code, HashMap<Integer, Boolean> config, String sn);

        /** configInfo is the change that was asked for. */
        void onSetChannelConfig(int result, String devSN, int channel, HashMap<String, Boolean> configInfo);
    }
}
