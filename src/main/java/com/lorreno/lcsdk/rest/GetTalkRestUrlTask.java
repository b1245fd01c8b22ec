/*
 * Callable that, when run, logs and calls RestApi.AsynGetTalkPlayAddress with the stored values
 * and yields its result: a talk-stream URL, a status code as text, or null. It carries no context,
 * so no timing log is keyed to a session.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.log.Logger;

import java.util.concurrent.Callable;

public class GetTalkRestUrlTask implements Callable<String> {
    String deviceSn;
    int subType;
    int channelId;
    boolean isEncrypt;

    public GetTalkRestUrlTask(String deviceSn, int channelId, int subType, boolean isEncrypt) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.subType = subType;
        this.isEncrypt = isEncrypt;
    }

    @Override
    public String call() throws Exception {
        Logger.d(RestApi.tag, "AsynGetTalkPlayAddress");
        return RestApi.getInstance().AsynGetTalkPlayAddress(deviceSn, channelId, subType, isEncrypt);
    }

}
