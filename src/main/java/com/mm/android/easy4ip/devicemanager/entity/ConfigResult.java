package com.mm.android.easy4ip.devicemanager.entity;

import android.util.SparseArray;

/** A motion detection config read: the result code, each region's on state, and the range. */
public class ConfigResult {
    private final int errorCode;
    private final SparseArray<Boolean> items;
    private final int config;

    public ConfigResult(int errorCode, SparseArray<Boolean> items, int config) {
        this.errorCode = errorCode;
        this.items = items;
        this.config = config;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SparseArray<Boolean> getItems() {
        return items;
    }

    public int getConfig() {
        return config;
    }
}
