/*
 * Resolves stream addresses for live view and device recording playback, plus a NetSDK handle,
 * each on its own new thread, and reports back through the caller's Handler. Every reply is a
 * Message built as obtainMessage(what, arg1, arg2, obj): what is a TYPE_* value, arg1 a SUB_TYPE_*
 * value, arg2 the caller's playReqTag, and obj the URL, handle or null on failure. The URL methods
 * first try for a local P2P port through CustomExecutor, waiting a timeout picked from
 * LCSDK_Login's relay flag. When no positive port arrives, they fall back to a rest task and wait
 * up to RTSP_TIMEOUT seconds. Replies arrive asynchronously, so playReqTag is what lets a caller
 * match a reply to its request.
 */
package com.lorreno.lcsdk.utils;

import android.os.Handler;
import android.os.Message;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.LCSDK_Login;
import com.lorreno.lcsdk.login.Login;
import com.lorreno.lcsdk.rest.CustomExecutor;
import com.lorreno.lcsdk.rest.GetP2PUrlTask;
import com.lorreno.lcsdk.rest.GetRTRestUrlByMTSTask;
import com.lorreno.lcsdk.rest.GetRTRestUrlTask;
import com.lorreno.lcsdk.rest.GetRecordExRestUrlTask;
import com.lorreno.lcsdk.rest.GetRecordRestUrlTask;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 *实况与录像拼接工具类
 */
public class PlayWindowUtils {

    /**
     * Passed as the timeout argument to Login.getNetSDKHandler in getDHHandle.
     */
    public static final int GETNETSDKHANDLE_TIMEOUT = 15000;

    /**
     * Always paired with TimeUnit.SECONDS, here and in TalkUtils, so a rest URL lookup blocks for
     * at most 10 s before a TimeoutException.
     */
    public static final int RTSP_TIMEOUT = 10;

    /**
     * Milliseconds to wait for the P2P port when isRelay() is false, so that attempt gets only 50
     * ms before the rest fallback.
     */
    public static final int P2P_WITHOUTRELAY_TIMEOUT = 50;

    /**
     * Milliseconds to wait for the P2P port when isRelay() is true, giving that attempt up to 5 s.
     */
    public static final int P2P_WITHRELAY_TIMEOUT = 5000;

    public static final int PROTOCOL_RTSP = 1;

    public static final int PROTOCOL_HLS = 2;

    public static final int PROTOCOL_NETSDK = 3;

    public static final int PROTOCOL_LOCAL = 4;

    public static final int PROTOCOL_P2P = 5;

    /**
     * The TYPE_* values go into Message.what; both recording methods reply with
     * TYPE_PLAY_DEV_RECORD and getDHHandle with TYPE_PLAY_DH_RT.
     */
    public static final int TYPE_PLAY_RT = 0;

    public static final int TYPE_PLAY_DEV_RECORD = 1;

    public static final int TYPE_PLAY_CLOUD_RECORD = 2;

    public static final int TYPE_PLAY_DH_RT = 3;

    public static final int TYPE_RE_PLAY = 4;

    /**
     * The SUB_TYPE_* values go into Message.arg1; SUB_TYPE_P2P is sent only when the URL was built
     * from a local P2P port, and SUB_TYPE_MTS covers rest URLs, failures and the getDHHandle
     * reply.
     */
    public static final int SUB_TYPE_MTS = 0;

    public static final int SUB_TYPE_P2P = 1;

    private static final String tag = "LCSDK";

    /**
     * Live URL lookup. A true forceMTS skips P2P entirely. With useRep true, P2P is tried only
     * when Login reports stream mode 0 for this device, channel and streamMode. Example: forceMTS
     * and useRep false, relay false, and the port task takes longer than 50 ms; p2pPort stays 0,
     * so the rest task runs and gets up to 10 s.
     */
    public static void getRTUrl(final String deviceSn, final int channelId, final int streamMode, final boolean usePrivateProtocol, final int playReqTag, final boolean forceMTS, final boolean useRep, final long uuid, final Handler handler) {

        // The blocking future.get calls run on this new thread, so the caller returns at once and
        // learns the result only through the handler.
        new Thread(new Runnable() {
            public void run() {
                Future future = null;

                if (forceMTS == false) {
                    if (useRep == false) {
                        future = CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(deviceSn, channelId, streamMode, uuid));
                    } else {
                        int i = Login.getInstance().getStreamMode(deviceSn, channelId, streamMode);
                        if (i == 0x0) {
                            future = CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(deviceSn, channelId, streamMode, uuid));
                        }
                    }
                }


                int p2pPort = 0;

                // Kept separate from the next try so that a timeout, interruption or failed P2P
                // task only leaves p2pPort at 0 and falls through to the rest path instead of
                // reporting failure.
                try {
                    boolean isRelay = LCSDK_Login.getInstance().isRelay();

                    if (future != null) {
                        // The cast unboxes the task result; a null or non-Integer result throws
                        // here and is swallowed like a timeout.
                        p2pPort = (int) future.get(isRelay ? P2P_WITHRELAY_TIMEOUT : P2P_WITHOUTRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
                    }


                } catch (Exception e) {
                    // 获取P2P端口失败时改用rest地址
                }

                try {


                    // Only a positive port counts; 0 (no task, timeout, error) or a negative value
                    // goes to rest.
                    if (p2pPort > 0x0) {

                        // usePrivateProtocol becomes the encrypt query value 1 or 0.
                        String str = Utils.buildP2pUrl(p2pPort, channelId, streamMode, usePrivateProtocol ? 0x1 : 0x0);

                        Logger.d(tag, "LCSDK_PlayWindow p2pUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_RT, PlayWindowUtils.SUB_TYPE_P2P,
                                playReqTag, str);
                        msg.sendToTarget();

                    } else {
                        // The rest task is submitted only after P2P has given up, so the worst
                        // case waits the P2P timeout plus 10 s.
                        future = CustomExecutor.getInstance().sumbit(new GetRTRestUrlTask(deviceSn, channelId, streamMode,
                                usePrivateProtocol, uuid));

                        // A null task result is passed on as obj unchanged; a timeout or task
                        // failure jumps to the catch below.
                        String str = (String) future.get(RTSP_TIMEOUT, TimeUnit.SECONDS);

                        Logger.d(tag, "LCSDK_PlayWindow rtspUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_RT, PlayWindowUtils.SUB_TYPE_MTS,
                                playReqTag, str);
                        msg.sendToTarget();
                    }


                } catch (Exception e) {
                    // Any failure on either path still sends one TYPE_PLAY_RT reply, with null obj
                    // and SUB_TYPE_MTS.
                    Logger.d(tag, "receive an exception" + e);

                    Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_RT, PlayWindowUtils.SUB_TYPE_MTS,
                            playReqTag, null);
                    msg.sendToTarget();

                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Live URL lookup that starts the P2P task, unless forceMTS is set, and GetRTRestUrlByMTSTask
     * at the same time. It waits a fixed 5 s for the port whatever the relay flag, and has no
     * useRep check. When P2P wins, the rest future's result is never read.
     */
    public static void getRTUrlByMTS(final String deviceSn, final int channelId, final int streamMode, final boolean usePrivateProtocol, final int playReqTag, final boolean forceMTS, final long uuid, final Handler handler) {

        new Thread(new Runnable() {
            public void run() {
                Future future = null;
                Future restFuture = null;
                String str = null;

                if (forceMTS == false) {
                    future = CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(deviceSn, channelId, streamMode, uuid));

                }

                // Submitted before waiting on P2P, so the rest lookup overlaps that wait; the
                // fallback then waits up to 10 s more, for at most 15 s in total.
                restFuture = CustomExecutor.getInstance().sumbit(new GetRTRestUrlByMTSTask(deviceSn, channelId, streamMode,
                        usePrivateProtocol, uuid));

                try {

                    int p2pPort = 0;

                    if (future != null) {
                        // The inner catch keeps a P2P failure from skipping the rest fallback,
                        // unlike an exception from restFuture.get, which reaches the outer catch.
                        try {
                            p2pPort = (int) future.get(5, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            //把Future操作放置在try-catch，rest url有机会仍然执行
                        }
                    }

                    if (p2pPort > 0x0) {

                        str = Utils.buildP2pUrl(p2pPort, channelId, streamMode, usePrivateProtocol ? 0x1 : 0x0);

                        Logger.d(tag, "LCSDK_PlayWindow p2pUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_RT, PlayWindowUtils.SUB_TYPE_P2P,
                                playReqTag, str);
                        msg.sendToTarget();
                    } else {

                        str = (String) restFuture.get(RTSP_TIMEOUT, TimeUnit.SECONDS);

                        Logger.d(tag, "LCSDK_PlayWindow rtspUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_RT, PlayWindowUtils.SUB_TYPE_MTS,
                                playReqTag, str);
                        msg.sendToTarget();
                    }


                } catch (Exception e) {
                    Logger.d(tag, "receive an exception" + e);

                    Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_RT, PlayWindowUtils.SUB_TYPE_MTS,
                            playReqTag, null);
                    msg.sendToTarget();

                    e.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * Device recording URL for a time range. The P2P port is always requested with stream mode 0,
     * and the useRep check reads stream mode 0 for this channel. startSec and stopSec go unchanged
     * either to buildDevRecordUrl, which reads them as epoch milliseconds through Date, or to
     * GetRecordRestUrlTask.
     */
    public static void getDevRecordUrl(final String deviceSn, final int channelId, final long startSec, final long stopSec, final boolean usePrivateProtocol, final int playReqTag, final boolean forceMTS, final boolean useRep, final long uuid, final Handler handler) {

        new Thread(new Runnable() {
            public void run() {
                Future future = null;

                if (forceMTS == false) {
                    if (useRep) {
                        int mode = Login.getInstance().getStreamMode(deviceSn, channelId, 0);
                        if (mode == 0x0) {
                            future = CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(deviceSn, channelId, 0, uuid));
                        }

                    } else {
                        future = CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(deviceSn, channelId, 0,  uuid));
                    }
                }


                int p2pPort = 0;

                try {
                    boolean isRelay = LCSDK_Login.getInstance().isRelay();

                    if (future != null) {
                        p2pPort = (int) future.get(isRelay ? P2P_WITHRELAY_TIMEOUT : P2P_WITHOUTRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
                    }

                } catch (Exception e) {
                    // 获取P2P端口失败时改用rest地址
                }

                try {


                    if (p2pPort > 0x0) {
                        // For example, port 12345 and channelId 0 produce a /cam/playback URL with
                        // channel=1.
                        String str = Utils.buildDevRecordUrl(p2pPort, channelId, startSec, stopSec, usePrivateProtocol);

                        Logger.d(tag, "LCSDK_PlayWindow p2pUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_DEV_RECORD, PlayWindowUtils.SUB_TYPE_P2P,
                                playReqTag, str);
                        msg.sendToTarget();

                    } else {

                        // Same fallback shape as getRTUrl: submitted only after P2P fails, then a
                        // 10 s wait.
                        future = CustomExecutor.getInstance().sumbit(new GetRecordRestUrlTask(deviceSn, channelId, startSec, stopSec, usePrivateProtocol,
                                uuid));

                        String str = (String) future.get(RTSP_TIMEOUT, TimeUnit.SECONDS);

                        Logger.d(tag, "LCSDK_PlayWindow rtspUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_DEV_RECORD, PlayWindowUtils.SUB_TYPE_MTS,
                                playReqTag, str);
                        msg.sendToTarget();
                    }


                } catch (Exception e) {
                    // This catch does not log; it only replies with TYPE_PLAY_DEV_RECORD,
                    // SUB_TYPE_MTS and a null URL.
                    Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_DEV_RECORD, PlayWindowUtils.SUB_TYPE_MTS,
                            playReqTag, null);
                    msg.sendToTarget();
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Recording playback by file name. No channel is passed in, so the P2P port task and the
     * useRep stream-mode check both use the fixed channel 1 and stream mode 0.
     */
    public static void getDevRecordExUrl(final String deviceSn, final String fileName, final boolean usePrivateProtocol, final int playReqTag, final boolean forceMTS, final boolean useRep, final long uuid, final Handler handler) {

        new Thread(new Runnable() {
            public void run() {
                Future future = null;

                if (forceMTS == false) {
                    if (useRep == false) {
                        future = CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(deviceSn, 1, 0, uuid));

                    } else {
                        int i = Login.getInstance().getStreamMode(deviceSn, 1, 0);
                        if (i == 0x0) {
                            future = CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(deviceSn, 1, 0, uuid));
                        }
                    }
                }
                int p2pPort = 0;

                try {
                    boolean isRelay = LCSDK_Login.getInstance().isRelay();

                    if (future != null) {
                        p2pPort = (int) future.get(isRelay ? P2P_WITHRELAY_TIMEOUT : P2P_WITHOUTRELAY_TIMEOUT, TimeUnit.MILLISECONDS);
                    }


                } catch (Exception e) {
                    // 获取P2P端口失败时改用rest地址
                }

                try {


                    if (p2pPort > 0x0) {
                        // fileName is inserted into the URL path exactly as given.
                        String str = Utils.buildDevRecordUrlEx(p2pPort, fileName, usePrivateProtocol);

                        Logger.d(tag, "LCSDK_PlayWindow p2pUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_DEV_RECORD, PlayWindowUtils.SUB_TYPE_P2P,
                                playReqTag, str);
                        msg.sendToTarget();
                    } else {

                        // The rest task receives fileName and usePrivateProtocol only, plus uuid.
                        future = CustomExecutor.getInstance().sumbit(new GetRecordExRestUrlTask(deviceSn, fileName, usePrivateProtocol,
                                uuid));

                        String str = (String) future.get(RTSP_TIMEOUT, TimeUnit.SECONDS);

                        Logger.d(tag, "LCSDK_PlayWindow rtspUrl" + str);

                        Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_DEV_RECORD, PlayWindowUtils.SUB_TYPE_MTS,
                                playReqTag, str);
                        msg.sendToTarget();
                    }


                } catch (Exception e) {

                    Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_DEV_RECORD, PlayWindowUtils.SUB_TYPE_MTS,
                            playReqTag, null);
                    msg.sendToTarget();
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * No P2P or rest choice: it blocks on Login.getNetSDKHandler and sends the returned Long as
     * obj under TYPE_PLAY_DH_RT and SUB_TYPE_MTS. If that call throws, the thread ends without
     * sending a message.
     */
    public static void getDHHandle(final String deviceSn, final String deviceUser, final String password, final int playReqTag, final long uuid, final Handler handler) {

        new Thread(new Runnable() {
            public void run() {

                Long netSdkHandler = Login.getInstance().getNetSDKHandler(deviceSn, deviceUser, password, GETNETSDKHANDLE_TIMEOUT, uuid);

                Logger.d(tag, "netSdkHandler" + "is" + netSdkHandler);

                Message msg = handler.obtainMessage(PlayWindowUtils.TYPE_PLAY_DH_RT, PlayWindowUtils.SUB_TYPE_MTS,
                        playReqTag, netSdkHandler);
                msg.sendToTarget();
            }
        }).start();
    }
}
