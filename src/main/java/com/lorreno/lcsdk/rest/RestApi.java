/*
 * Turns device and record lookups into blocking REST calls on one shared TelberenClient_inside and
 * condenses each reply into a single value. init or init_Md5 must run first to create mClient and
 * set host and credentials; until then each address lookup returns "-2" without sending anything.
 * Every lookup builds a typed request and sends it through request with a timeout. filtration then
 * reduces the HTTP and API codes to one int, and the lookup either returns that code as text or
 * reads the resource field. The Get* task classes run these methods on CustomExecutor threads,
 * while queryGenerateRecordUrlById starts its own thread and answers through a Handler.
 */
package com.lorreno.lcsdk.rest;

import android.os.Handler;

import com.lorreno.common.log.Logger;
import com.lorreno.common.rest.client.TelberenClient_inside;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;
import com.lorreno.common.rest.client.api.GenerateRecordUrlById_inside;
import com.lorreno.common.rest.client.api.GetPlaybackTransferStreamUrlByFile_inside;
import com.lorreno.common.rest.client.api.GetPlaybackTransferStreamUrlByTime_inside;
import com.lorreno.common.rest.client.api.GetRealTransferStreamUrl_inside;
import com.lorreno.common.rest.client.api.GetServerConfig_inside;
import com.lorreno.common.rest.client.api.GetTalkTransferStreamUrl_inside;
import com.lorreno.lcsdk.login.ServerInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Singleton around TelberenClient_inside. Address lookups return a String: the resource URL on
 * success, "-2" when no client exists, "-1" when no response came back, otherwise the API or HTTP
 * code, or null if a successful response carried no resource.
 */
public class RestApi {

    // 与服务器通信超时(毫秒)
    public static final int DMS_TIMEOUT = 60000;
    /**
     * Timeout in milliseconds that each stream-address lookup passes to request. GetServerConfig
     * and queryGenerateRecordUrlById pass 5000 instead, and the one-argument request uses
     * DMS_TIMEOUT.
     */
    public static final int RTSP_TIMEOUT = 10000;
    public static final String tag = "LCSDK";
    /**
     * Read by init and init_Md5 but only ever false in this class, so both replace mClient with a
     * new client on every call.
     */
    private boolean mInit = false;
    private String mHost;
    /**
     * Set only by init_Md5 and returned by getToken; init leaves whatever value was stored before.
     */
    private String mPassword = "";

    /**
     * filtration compares only against SC_OK; any other HTTP code is passed through unchanged as
     * the failure value.
     */
    public final class HttpCode {
        public static final int SC_OK = 200;
        public static final int Bad_Request = 400;
        public static final int Unauthorized = 401;
        public static final int Forbidden = 403;
        public static final int Not_Found = 404;
        public static final int Precondition_Failed = 412;
        public static final int Internal_Server_Error = 500;
        public static final int Service_Unavailable = 503;
    }

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static RestApi sInstance = null;

    /**
     * Null until init or init_Md5 runs. The address lookups test it first and return "-2" when it
     * is missing; request logs an error and returns null.
     */
    private TelberenClient_inside mClient;

    private RestApi() {
    }

    public static RestApi getInstance() {
        if (sInstance == null) {
            synchronized (RestApi.class) {
                if (sInstance == null) {
                    sInstance = new RestApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Same as the two-argument form, using the 60000 ms DMS_TIMEOUT.
     */
    public <T extends TelberenResponse_inside> T request(TelberenRequest_inside telberenRequest) throws IOException {
        return this.request(telberenRequest, RestApi.DMS_TIMEOUT);
    }

    /**
     * Casts the client's reply to whatever response type the caller assigns it to. The cast is
     * unchecked, so a caller naming the wrong type fails with ClassCastException at its own
     * assignment. An IOException from the client is printed and swallowed, so despite the throws
     * clause callers get null, which filtration turns into -1.
     */
    @SuppressWarnings("unchecked")
    public <T extends TelberenResponse_inside> T request(TelberenRequest_inside telberenRequest, int requestTimeout)
            throws IOException {
        T respType = null;
        if (mClient == null) {
            Logger.e(tag, "request : mClient is null.");
        } else {
            try {
                respType = (T) mClient.request(telberenRequest, requestTimeout);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return respType;
    }

    /**
     * Runs the talk-stream lookup on the calling thread and blocks for up to RTSP_TIMEOUT. The
     * request carries the device id and the encryption flag as "1" or "0".
     */
    public String AsynGetTalkPlayAddress(String deviceId, int channelId, int subType, boolean isEncrypt) {
        String result = null;
        Logger.d("LOG_TALK_STEP", "MTS_GetUrlBegin_" + System.currentTimeMillis());
        if (mClient == null) {
            Logger.e(tag, "rest need reInit.");
            result = String.valueOf(-2);
        } else {
            GetTalkTransferStreamUrl_inside request = new GetTalkTransferStreamUrl_inside();
            request.data.deviceId = deviceId;
            request.data.encrypt = isEncrypt ? "1" : "0";
            GetTalkTransferStreamUrl_inside.Response respType = null;
            try {
                respType = request(request, RTSP_TIMEOUT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_TALK_STEP", "MTS_GetUrlEnd_" + System.currentTimeMillis());
            // Worked cases: no reply gives -1 and the result "-1". HTTP 200 with API code 1000
            // gives 0, and the URL is read. HTTP 404 gives "404", and HTTP 200 with API code 5
            // gives "5".
            int statusCode = filtration(respType);
            if (statusCode != 0 && statusCode != 10000) {
                Logger.d(tag, "AsynGetTalkPlayAddress faied : " + statusCode);
                result = String.valueOf(statusCode);
            } else if (respType.data != null && respType.data.resource != null) {
                result = respType.data.resource;
            } else {
                Logger.d(tag, "AsynGetTalkPlayAddress success data is null");
            }
        }
        return result;
    }

    /**
     * Blocking live-stream lookup that sends channel and stream mode as decimal strings; for
     * example, channelId 0 and streamMode 1 become "0" and "1".
     */
    public String GetRealPlayAddress(String deviceId, int channelId, int streamMode, boolean isEncrypt, long context) {
        String result = null;
        // The begin and end lines under LOG_PLAY_STEP carry the caller's context and a timestamp,
        // so the request time of each session can be read from the log.
        Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        Logger.d(tag, "deviceCode" + deviceId + "channelId" + channelId + "streamMode" + streamMode + "isEncrypt" + isEncrypt);
        if (mClient == null) {
            Logger.e(tag, "rest need reInit.");
            result = String.valueOf(-2);
        } else {
            GetRealTransferStreamUrl_inside request = new GetRealTransferStreamUrl_inside();
            request.data.deviceId = deviceId;
            request.data.channelId = String.valueOf(channelId);
            request.data.encrypt = isEncrypt ? "1" : "0";
            request.data.streamId = String.valueOf(streamMode);
            GetRealTransferStreamUrl_inside.Response respType = null;
            try {
                respType = request(request, RTSP_TIMEOUT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlEnd_" + System.currentTimeMillis());
            int statusCode = filtration(respType);
            // Accepts 10000 as well as 0. filtration already maps API code 10000 to 0 on HTTP 200,
            // so this test matters only if filtration returns 10000 from the HTTP code itself.
            if (statusCode != 0 && statusCode != 10000) {
                Logger.d(tag, "GetRealPlayAddress faied : " + statusCode);
                result = String.valueOf(statusCode);
            } else if (respType.data != null && respType.data.resource != null) {
                result = respType.data.resource;
            } else {
                Logger.e(tag, "AsynGetRealPlayAddress success data is null");
            }
        }
        return result;
    }

    /**
     * Sends exactly the same request as GetRealPlayAddress. The only difference is below, where
     * any non-zero status, 10000 included, is returned as an error string.
     */
    public String GetRealPlayAddressByMTS(String deviceId, int channelId, int streamMode, boolean isEncrypt, long context) {
        String result = null;
        Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        Logger.d(tag, "deviceCode" + deviceId + "channelId" + channelId + "streamMode" + streamMode + "isEncrypt" + isEncrypt);
        if (mClient == null) {
            Logger.e(tag, "rest need reInit.");
            result = String.valueOf(-2);
        } else {
            GetRealTransferStreamUrl_inside request = new GetRealTransferStreamUrl_inside();
            request.data.deviceId = deviceId;
            request.data.channelId = String.valueOf(channelId);
            request.data.encrypt = isEncrypt ? "1" : "0";
            request.data.streamId = String.valueOf(streamMode);
            GetRealTransferStreamUrl_inside.Response respType = null;
            try {
                respType = request(request, RTSP_TIMEOUT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlEnd_" + System.currentTimeMillis());
            int statusCode = filtration(respType);
            if (statusCode != 0) {
                Logger.d(tag, "GetRealPlayAddressByMTS faied : " + statusCode);
                result = String.valueOf(statusCode);
            } else if (respType.data != null && respType.data.resource != null) {
                result = respType.data.resource;
            } else {
                Logger.e(tag, "GetRealPlayAddressByMTS success data is null");
            }
        }
        return result;
    }

    public String GetRecordPlayAddress(int channelId, String deviceId, long startTime, long endTime, boolean isEncrypt, long context) {
        String result = null;
        Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        // Creating the formatter here keeps it local to this call; SimpleDateFormat is not
        // thread-safe, and pool threads may run this method at once. Times are epoch milliseconds
        // rendered in the default time zone, so in UTC 0 becomes "1970_01_01_00_00_00". This runs
        // before the mClient check.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        String startStr = format.format(new Date(startTime));
        String endStr = format.format(new Date(endTime));
        if (mClient == null) {
            Logger.e(tag, "rest need reInit.");
            result = String.valueOf(-2);
        } else {
            GetPlaybackTransferStreamUrlByTime_inside request = new GetPlaybackTransferStreamUrlByTime_inside();
            request.data.deviceId = deviceId;
            request.data.channelId = String.valueOf(channelId);
            request.data.startTime = startStr;
            request.data.endTime = endStr;
            request.data.encrypt = isEncrypt ? "1" : "0";
            GetPlaybackTransferStreamUrlByTime_inside.Response respType = null;
            try {
                respType = request(request, RTSP_TIMEOUT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlEnd_" + System.currentTimeMillis());
            int statusCode = filtration(respType);
            if (statusCode != 0) {
                Logger.d(tag, "GetRecordPlayAddress faied" + statusCode);
                result = String.valueOf(statusCode);
            } else if (respType.data != null && respType.data.resource != null) {
                result = respType.data.resource;
            } else {
                Logger.d(tag, "GetRecordPlayAddress success data is null");
            }
        }
        return result;
    }

    /**
     * Playback lookup by record id instead of a time range. The id is sent as given, and only
     * status 0 counts as success.
     */
    public String GetRecordPlayAddressEx(String deviceId, String recordId, boolean isEncrypt, long context) {
        String result = null;
        Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
        if (mClient == null) {
            Logger.e(tag, "rest need reInit.");
            result = String.valueOf(-2);
        } else {
            GetPlaybackTransferStreamUrlByFile_inside request = new GetPlaybackTransferStreamUrlByFile_inside();
            request.data.deviceId = deviceId;
            request.data.recordId = recordId;
            request.data.encrypt = isEncrypt ? "1" : "0";
            GetPlaybackTransferStreamUrlByFile_inside.Response respType = null;
            try {
                respType = request(request, RTSP_TIMEOUT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlEnd_" + System.currentTimeMillis());
            int statusCode = filtration(respType);
            if (statusCode != 0) {
                Logger.d(tag, "GetRecordPlayAddressEx faied" + statusCode);
                result = String.valueOf(statusCode);
            } else if (respType.data != null && respType.data.resource != null) {
                result = respType.data.resource;
            } else {
                Logger.d(tag, "GetRecordPlayAddressEx success data is null");
            }
        }
        return result;
    }

    /**
     * Unlike the address lookups, it does not test mClient first; with no client, request returns
     * null, filtration gives -1, and the method returns null. It also returns null on any failure
     * or when the reply has no service list. An empty service list gives an empty list; otherwise
     * there is one ServerInfo per element, in reply order.
     */
    public List<ServerInfo> GetServerConfig(int serverType) {
        List<ServerInfo> list = null;
        // 0 : all, 1 : p2p, other : pss
        String typeStr = serverType == 0 ? "all" : serverType == 1 ? "p2p" : "pss";
        GetServerConfig_inside request = new GetServerConfig_inside();
        request.data.type = typeStr;
        GetServerConfig_inside.Response respType = null;
        try {
            respType = request(request, 5000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int statusCode = filtration(respType);
        if (statusCode != 0) {
            Logger.d(tag, "AsynGetServerConfig faied" + statusCode);
        } else if (respType.data != null && respType.data.services != null) {
            // The 5 is only the initial capacity; the list grows to hold every service.
            list = new ArrayList<>(5);
            int size = respType.data.services.size();
            for (int index = 0; index < size; index++) {
                GetServerConfig_inside.ResponseData.ServicesElement element = respType.data.services.get(index);
                ServerInfo info = new ServerInfo();
                info.host = element.host;
                info.type = element.type;
                info.port = element.port;
                list.add(info);
            }
        } else {
            Logger.d(tag, "AsynGetServerConfig success data is null");
        }
        return list;
    }

    /**
     * Returns at once and does the lookup on a new thread for each call. The outcome reaches the
     * handler's thread as a message with what 2, arg1 0, arg2 restID, and obj set to the
     * ResponseData or null.
     */
    public void queryGenerateRecordUrlById(final String deviceSn, final long recordId, final String type, final String region, final String recordPath , final int restID,final long context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlBegin_" + System.currentTimeMillis());
                GenerateRecordUrlById_inside.Response respType = null;
                GenerateRecordUrlById_inside request = new GenerateRecordUrlById_inside();
                request.data.deviceId = deviceSn;
                request.data.recordId = recordId;
                request.data.type = type;
                request.data.region = region;
                request.data.recordPath = recordPath;
                System.out.println("recordId:"+recordId);
                try {
                    respType = request(request, 5000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Logger.d("LOG_PLAY_STEP", context + "_MTS_GetUrlEnd_" + System.currentTimeMillis());
                // On failure the receiver still gets a ResponseData, but its url holds the status
                // code as text, for example "-1" with no reply or "404". The receiver must
                // therefore tell a code from a real URL by its content.
                int statusCode  =  filtration(respType);
                if (statusCode  != 0) {
                    Logger.d(tag, "queryGenerateRecordUrlById faied" + statusCode);
                    if (respType == null){
                        // A null reply is replaced by an empty one so the code can still be
                        // carried in data.url. Any data the server did send is overwritten on the
                        // next line.
                        respType = new GenerateRecordUrlById_inside.Response();
                    }
                    respType.data = new GenerateRecordUrlById_inside.ResponseData();
                    respType.data.url = String.valueOf(statusCode);
                    handler.obtainMessage(2, 0, restID,respType.data).sendToTarget();

                } else if (respType.data != null && respType.data.url != null) {
                    handler.obtainMessage(2, 0, restID,respType.data).sendToTarget();

                } else {
                    // Success without a url sends obj as null, which the receiver has to handle
                    // separately.
                    Logger.d(tag, "queryGenerateRecordUrlById success data is null");
                    handler.obtainMessage(2, 0, restID,null).sendToTarget();

                }
            }
        }).start();
    }

    public void init_Md5(String host, int port, String user, String password) {
        if (!mInit || mClient == null) {
            mClient = new TelberenClient_inside();
        }
        mClient.setHost(host, port);
        if (port == 0) {
            mHost = "http://" + host;
        } else {
            mHost = "https://" + host;
        }
        this.mPassword = password;
        mClient.setAuthWithMd5(user, password);
    }

    /**
     * Same host handling as init_Md5, but it signs with key and secret. mPassword is not touched,
     * so getToken keeps any value from an earlier init_Md5.
     */
    public void init(String host, int port, String key, String secret) {
        if (!mInit || mClient == null) {
            mClient = new TelberenClient_inside();
        }

        mClient.setHost(host, port);
        if (port == 0) {
            mHost = "http://" + host;
        } else {
            mHost = "https://" + host;
        }
        mClient.setAuth(key, secret);
    }

    public String getHost() {
        return mHost;
    }

    public String getToken() {
        return this.mPassword;
    }
    /**
     * 错误码过滤
     *
     * @param resp 响应消息体
     * @return 0 表示成功; 响应为空时返回 -1; 否则返回接口错误码或 HTTP 状态码
     */
    public int filtration(TelberenResponse_inside resp) {
        // Success needs HTTP 200 and an API code of 0, 1000 or 10000, all reduced to 0. For
        // example, null gives -1, HTTP 200 with API code 2001 gives 2001, and HTTP 503 gives 503
        // whatever the API code.
        int ret = 0;
        if (resp == null) {
            ret = -1;
        } else {
            if (resp.getCode() == HttpCode.SC_OK) {
                switch (resp.getApiRetCode()) {
                    case 0:
                    case 10000:
                    case 1000:
                        ret = 0;
                        break;
                    default:
                        ret = resp.getApiRetCode();
                        break;
                }
            } else {
                ret = resp.getCode();
            }
        }
        return ret;
    }

}
