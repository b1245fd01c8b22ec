/*
 * Callable that, when run, asks RestApi.GetRecordPlayAddress for a playback URL covering startTime
 * to endTime, which RestApi reads as epoch milliseconds. The constructor takes deviceSn first, but
 * RestApi expects channelId first, so call reorders the stored fields.
 */
package com.lorreno.lcsdk.rest;

import java.util.concurrent.Callable;

public class GetRecordRestUrlTask implements Callable<String> {
    String deviceSn;
    long startTime;
    long endTime;
    int channelId;
    boolean isEncrypt;
    long context;

    public GetRecordRestUrlTask(String deviceSn, int channelId ,long startTime, long endTime, boolean isEncrypt, long context) {
        this.deviceSn = deviceSn;
        this.startTime = startTime;
        this.endTime = endTime;
        this.channelId = channelId;
        this.isEncrypt = isEncrypt;
        this.context = context;
    }

    @Override
    public String call() throws Exception {
        return RestApi.getInstance().GetRecordPlayAddress(channelId,deviceSn, startTime, endTime, isEncrypt, context);
    }

}
