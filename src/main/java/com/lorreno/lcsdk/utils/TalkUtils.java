/*
 * Resolves a talk URL on a new thread and reports it to the caller's Handler. A P2P port is tried
 * first, unless forceMTS is set, using PlayWindowUtils' relay-dependent timeouts. Without a
 * positive port it falls back to GetTalkRestUrlTask with PlayWindowUtils.RTSP_TIMEOUT seconds. The
 * reply uses only Message.what (TYPE_P2P or TYPE_MTS) and obj; no request tag is sent back.
 */
package com.lorreno.lcsdk.utils;

import android.os.Handler;
import android.os.Message;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.lcsdk.rest.CustomExecutor;
import com.lorreno.lcsdk.rest.GetTalkP2PUrlTask;
import com.lorreno.lcsdk.rest.GetTalkRestUrlTask;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 对讲地址拼接工具类
 */

public class TalkUtils {

    public static final int PROTOCOL_RTSP = 1;

    public static final int PROTOCOL_HLS = 2;

    public static final int PROTOCOL_NETSDK = 3;

    public static final int PROTOCOL_LOCAL = 4;

    public static final int PROTOCOL_P2P = 5;

    /**
     * Message.what values; a failure is also sent as TYPE_MTS, with null obj.
     */
    public static final int TYPE_MTS = 0;

    public static final int TYPE_P2P = 1;

    private static final String tag = "LCSDK";

    /**
     * uuid reaches only the P2P task; the rest task gets src, channelNo, subType and protoType.
     */
    public static void getTalkUrl(final String src, final int channelNo, final String deviceTicket, final String token, final int subType, final boolean protoType, final boolean forceMTS, final long uuid, final Handler handler) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Future future = null;

                if (forceMTS == false) {
                    future = CustomExecutor.getInstance().sumbit(new GetTalkP2PUrlTask(src, channelNo, uuid));
                }

                try {
                    int p2pPort = 0;

                    // A P2P failure is swallowed here so p2pPort stays 0 and the rest path runs.
                    try {
                        boolean isRelay = LCSDK_Login.getInstance().isRelay();

                        if (future != null) {
                            p2pPort = (int) future.get(isRelay ? PlayWindowUtils.P2P_WITHRELAY_TIMEOUT : PlayWindowUtils.P2P_WITHOUTRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
                        }
                    } catch (Exception e) {
                        // 获取P2P端口失败时改用rest地址
                    }

                    String str = null;


                    if (p2pPort > 0x0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("rtsp://127.0.0.1:");
                        sb.append(p2pPort);
                        sb.append("/cam/realmonitor?channel=" + (channelNo + 1) + "&subtype=" + subType);
                        if (protoType) {
                            sb.append("&encrypt=1");
                        }
                        str = sb.toString();
                        Logger.d(tag, "LCSDK_Talk p2pUrl" + str);
                        Message msg = handler.obtainMessage(TYPE_P2P, str);
                        msg.sendToTarget();
                    } else {
                        future = CustomExecutor.getInstance().sumbit(new GetTalkRestUrlTask(src, channelNo, subType, protoType));
                        // Waits up to 10 s; a timeout or task error goes to the catch below.
                        str = (String) future.get(PlayWindowUtils.RTSP_TIMEOUT, TimeUnit.SECONDS);
                        Logger.d(tag, "LCSDK_Talk rtspUrl" + str);
                        Message msg = handler.obtainMessage(TYPE_MTS, str);
                        msg.sendToTarget();
                    }

                } catch (Exception e) {
                    // Any failure in the outer try still produces a reply: TYPE_MTS with null obj.
                    Logger.d(tag, "receive an exception" + e);

                    Message msg = handler.obtainMessage(TYPE_MTS, null);
                    msg.sendToTarget();

                    e.printStackTrace();

                }

            }
        }).start();
    }

}
