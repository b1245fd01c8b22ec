/*
 * Callable that, when run, asks RestApi.GetRecordPlayAddressEx for the playback URL of record
 * fileId on deviceSn. It yields a URL, a status code as text, or null.
 */
package com.lorreno.lcsdk.rest;

import java.util.concurrent.Callable;

public class GetRecordExRestUrlTask implements Callable<String> {
    String deviceSn;
    String fileId;
    boolean isEncrypt;
    long context;

    public GetRecordExRestUrlTask(String deviceSn, String fileId, boolean isEncrypt, long context) {
        this.deviceSn = deviceSn;
        this.fileId = fileId;
        this.isEncrypt = isEncrypt;
        this.context = context;
    }

    @Override
    public String call() throws Exception {
        return RestApi.getInstance().GetRecordPlayAddressEx(deviceSn, fileId, isEncrypt, context);
    }

}
