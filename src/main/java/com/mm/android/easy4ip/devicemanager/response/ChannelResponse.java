package com.mm.android.easy4ip.devicemanager.response;

import java.util.HashMap;

/** A per-channel (or per alarm input) switch answer: the result code and each number's state. */
public class ChannelResponse {
    private final int resultCode;
    private final HashMap<Integer, Boolean> data;

    public ChannelResponse(int resultCode, HashMap<Integer, Boolean> data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public HashMap<Integer, Boolean> getData() {
        return data;
    }
}
