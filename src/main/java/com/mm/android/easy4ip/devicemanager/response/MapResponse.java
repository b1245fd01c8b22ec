package com.mm.android.easy4ip.devicemanager.response;

import java.util.Map;

/** A switch query's answer: the result code (20000 for success) and each channel's switch state. */
public class MapResponse {
    private final int resultCode;
    private final Map<Integer, Boolean> resultMap;

    public MapResponse(int resultCode, Map<Integer, Boolean> resultMap) {
        this.resultCode = resultCode;
        this.resultMap = resultMap;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Map<Integer, Boolean> getResultMap() {
        return resultMap;
    }
}
