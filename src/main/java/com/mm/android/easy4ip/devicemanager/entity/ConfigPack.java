package com.mm.android.easy4ip.devicemanager.entity;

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
}
