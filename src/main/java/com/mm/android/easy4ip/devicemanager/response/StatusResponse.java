package com.mm.android.easy4ip.devicemanager.response;

/** A device's alarm input answer: the result code (20000 when supported) and the input count. */
public class StatusResponse {
    private final int resultCode;
    private final int count;

    public StatusResponse(int resultCode, int count) {
        this.resultCode = resultCode;
        this.count = count;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getCount() {
        return count;
    }
}
