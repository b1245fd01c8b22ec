/*
 * Callable that builds a JSON talk descriptor for deviceSn and returns the port that
 * LCSDK_Login.getP2PPort gives for it. It logs begin and end timestamps keyed by context.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.LCSDK_Login;

import java.util.concurrent.Callable;

public class GetTalkP2PUrlTask implements Callable<Integer> {

    String deviceSn;
    int channelId;
    long context;

    public GetTalkP2PUrlTask(String deviceSn, int channelId, long context) {
        this.deviceSn = deviceSn;
        this.channelId = channelId;
        this.context = context;
    }

    @Override
    public Integer call() throws Exception {
        Logger.d("LOG_TALK_STEP", context + "_P2P_GetUrlBegin_" + System.currentTimeMillis());
        // deviceSn is pasted in without escaping, so a quote or backslash in it breaks the JSON.
        // For deviceSn ABC the text is
        // {"Sn":"ABC","Type":1,"isTalk":true,"Port":554,"User":"","Pwd":""}.
        StringBuilder urlStrBld = new StringBuilder();
        urlStrBld.append("{\"Sn\":\"" + deviceSn + "\",");
        urlStrBld.append("\"Type\":1,");
        urlStrBld.append("\"isTalk\":true,");
        urlStrBld.append("\"Port\":554,");
        urlStrBld.append("\"User\":\"\",");
        urlStrBld.append("\"Pwd\":\"\"}");
        Logger.d("GetTalkP2PUrlTask", "getP2pPort" + urlStrBld.toString());
        int ret = LCSDK_Login.getInstance().getP2PPort(urlStrBld.toString(), 50);
        Logger.d("LOG_TALK_STEP", context + "_P2P_GetUrlEnd_" + System.currentTimeMillis());
        return ret;
    }
}
