/*
 * Callable that captures one live-stream request. When run on a pool thread, it logs and returns
 * the String from RestApi.GetRealPlayAddress: a URL, a status code as text, or null. It differs
 * from the MTS task only in the method it calls, which also accepts status 10000.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.log.Logger;

import java.util.concurrent.Callable;

public class GetRTRestUrlTask implements Callable<String> {
    String deviceSn;
    int streamMode;
    int channelId;
    boolean isEncrypt;
    long context;


    public GetRTRestUrlTask(String deviceSn, int channelId,
                            int streamMode, boolean isEncrypt, long context) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.streamMode = streamMode;
        this.isEncrypt = isEncrypt;
        this.context = context;
    }

    @Override
    public String call() throws Exception {
        Logger.d(RestApi.tag, "GetRTRestUrlTask");
        return RestApi.getInstance().GetRealPlayAddress(deviceSn, channelId, streamMode, isEncrypt, context);
    }

}
