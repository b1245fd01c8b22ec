package com.mm.android.easy4ip.devicemanager.entity;

import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;

/** A device config by name (e.g. "VideoInOptions") with its data; getErrorCode is 0 after a good read. */
public class ConfigPack {
    private String configName;
    private Object data;
    private int errorCode;

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** A read "VideoInOptions" config as the cloud's flip state: "flip" or "normal" (null for other data). */
    public String getState() {
        return data instanceof CFG_VIDEO_IN_OPTIONS
                ? (((CFG_VIDEO_IN_OPTIONS) data).bFlip ? "flip" : "normal") : null;
    }

    /** The flip of each channel of a read "VideoInOptions" array. */
    public boolean[] getFlipStates() {
        CFG_VIDEO_IN_OPTIONS[] options = data instanceof CFG_VIDEO_IN_OPTIONS[]
                ? (CFG_VIDEO_IN_OPTIONS[]) data : new CFG_VIDEO_IN_OPTIONS[0];
        boolean[] states = new boolean[options.length];
        for (int i = 0; i < options.length; i++) {
            states[i] = options[i].bFlip;
        }
        return states;
    }
}
