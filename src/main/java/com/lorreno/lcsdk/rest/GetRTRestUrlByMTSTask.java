/*
 * Callable that captures one live-stream request. When run, it logs and calls
 * RestApi.GetRealPlayAddressByMTS with the stored values, so the Future yields a stream URL, a
 * status code as text, or null. The constructor takes channelId before streamMode.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.log.Logger;

import java.util.concurrent.Callable;

public class GetRTRestUrlByMTSTask implements Callable<String> {
    String deviceSn;
    int streamMode;
    int channelId;
    boolean isEncrypt;
    long context;
    public GetRTRestUrlByMTSTask(String deviceSn, int channelId,
                                 int streamMode, boolean isEncrypt, long context) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.streamMode = streamMode;
        this.isEncrypt = isEncrypt;
        this.context = context;
    }

    @Override
    public String call() throws Exception {
        Logger.d(RestApi.tag, "GetRTRestUrlByMTSTask");
        return RestApi.getInstance().GetRealPlayAddressByMTS(deviceSn, channelId, streamMode, isEncrypt, context);
    }

}
