/*
 * Extends the base player view with entry points for live, device-record, cloud-record, HLS,
 * login-based and local-file playback. Each entry point either builds a PlayerParam and calls
 * playAsync at once, or first asks for a URL, P2P port or login handle in the background.
 * Background answers reach PlayHandler with the request tag in arg2, and only an answer whose tag
 * equals mPlayReqTag is acted on, so every new request, retry and stop bumps the tag. Request
 * parameters wait in mVideoParam until the answer arrives, and mUUID marks the session in logs and
 * in the context sent with results. When a P2P start fails before playback begins, the result is
 * intercepted and the same request is retried with MTS forced.
 */
package com.lorreno.lcsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.common.rest.client.api.GenerateRecordUrlById_inside;
import com.lorreno.lcsdk.Data.VideoPlayParameter;
import com.lorreno.lcsdk.listener.PlayAdaptListener;
import com.lorreno.lcsdk.login.LoginListener;
import com.lorreno.lcsdk.login.LoginObserver;
import com.lorreno.lcsdk.login.ReportService;
import com.lorreno.lcsdk.rest.RestApi;
import com.lorreno.lcsdk.utils.PlayWindowUtils;
import com.lorreno.lcsdk.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Implements PlayAdaptListener.PlayStatus; setListener hands this window to the adapter it builds,
 * and the two overridden hooks below let this class intercept a player result and learn when
 * playback began.
 */
public final class LCSDK_PlayWindow extends PlayWindow implements
        PlayAdaptListener.PlayStatus {

    private static final String tag = "LCSDK";
    /**
     * Receives the background URL, port and login answers and the internal fallback message; it is
     * created once in the constructor and passed to every request.
     */
    private PlayHandler mHandler;
    private LoginObserver mLoginObserver;
    /**
     * Route of the current session as set in this class: 1 for a direct URL or serial, 2 for cloud
     * or HLS, 3 for a login handle, 4 for a local file and 5 for a P2P port. rePlay acts only on
     * 5, LoginHandler only on 3, and getCurStreamMode tests for both.
     */
    private int mCurPlayProtocolType;
    /**
     * Holds what the public request methods saved so the handlers and rePlay can read it when the
     * answer arrives. It stays null until the first such request.
     */
    private VideoPlayParameter mVideoParam;
    /**
     * Started in the inside play methods for device URL and P2P routes, and stopped and cleared by
     * stop, stopAsync or a P2P interception.
     */
    private ReportService mReportService;
    private int mPlayReqTag = 1000; // 默认非0
    /**
     * Set when a P2P port is handed to the player and cleared when playback begins or on stop.
     * Only while it is true can isInterceptOnPlayerResult divert an error to the MTS retry.
     */
    private boolean isP2pBegin = false;
    private boolean mIsUseRep = true;//上报开关，默认开
    /**
     * Session id from Utils.generateUUID, written to LOG_PLAY_STEP logs and sent as the player
     * context. stop and stopAsync reset it to 0.
     */
    public long mUUID;
    /**
     * Adapter around the caller's LCSDK_PlayListener, built in setListener; setIndex, getIndex and
     * onPlayResult only log while it is null.
     */
    public PlayAdaptListener mPlayListener;


    public LCSDK_PlayWindow(Context context) {
        this(context, null);
    }

    public LCSDK_PlayWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LCSDK_PlayWindow(Context context, AttributeSet attrs,
            int defaultStyle) {
        super(context, attrs, defaultStyle);
        // A Handler built with no looper argument binds to the creating thread's looper, so
        // answers run on the thread that built the view.
        mHandler = new PlayHandler(this);
    }

    /**
     * Requests the cloud record URL through the REST API and plays it.
     *<p/>
     * @param uuid
     *            device SN or group UUID
     * @param recordId
     * @param fileName record file name
     * @param streamID
     * @param extra
     * @param hlsType
     * @param offsetTime
     * @param isEncrypt is StreamData is encrypt
     * @param PSK  encrypt key, only used if isEncrypt is true
     * @param timeout
     * @return
     *         -2 : error; 0: interface invoked successfully
     */
    public String playCloudRecordStream(String uuid, long recordId, String fileName, String streamID, String extra,
            int hlsType, int offsetTime, boolean isEncrypt, String PSK, int timeout) {
        // Starts a new session and only requests the record URL. Playback begins later in
        // handleCloudPlay, once the REST answer tagged with the bumped mPlayReqTag comes back, so
        // the returned "0" means the request was issued, not that playing started.
        mUUID = Utils.generateUUID();

        Logger.d("LOG_PLAY_STEP", mUUID +"_PlayBegin_"+System.currentTimeMillis());
        // Only PSK goes through the null check here; uuid and the other strings are passed on as
        // given.
        if (Utils.checkNUll(PSK)){
            Logger.d(tag, "LCSDK_PlayWindow playCloudRecordStream error! param is null");
            return "-2";
        }
        Logger.i(tag, "playCloudRecordStream deviceSn,recordId,hlsType,isEncrypt,PSK,timeout"+uuid+":"+recordId+":"+hlsType+":"+isEncrypt+":***:"+timeout);

        mPlayReqTag++;

        mVideoParam = new VideoPlayParameter();
        // The key is kept only for encrypted streams; with isEncrypt false the stored PSK is null
        // even if the caller gave one.
        String psk = isEncrypt? PSK:null;
        mVideoParam.saveCloudRecordStreamParam(recordId,fileName,hlsType, "",offsetTime,isEncrypt,psk,timeout);
        // The answer comes back to mHandler as message 2 and is routed to handleCloudPlay.
        RestApi.getInstance().queryGenerateRecordUrlById(uuid,recordId,fileName, streamID, extra, mPlayReqTag, mUUID,
                mHandler);


        return "0";
    }

    /**
     * Plays a cloud record stream directly.
     *<p/>
     * @param sessionId
     * @param host
     * @param sliceType
     * @param streamID
     * @param offsetTime
     * @param isEncrypt is StreamData is encrypt
     * @param PSK  encrypt key, only used if isEncrypt is true
     * @param timeout
     * @return
     *         -2 : error; 0: interface invoked successfully
     */
    public String playCloudRecordStream(String sessionId, String host, int sliceType, String streamID, int offsetTime,
            boolean isEncrypt, String PSK, int timeout) {
        // Plays at once without a REST lookup, so it needs no tag bump. mUUID is not regenerated,
        // so the context carries whatever session id is current.
        String token = null;
        if (Utils.checkNUll(sessionId, PSK)){
            Logger.d(tag, "LCSDK_PlayWindow playCloudRecordStream error! param is null");
            return "-2";
        }
        // A login observer left from an earlier login-based session is removed because this route
        // has no use for it.
        deleteLoginObserver();

        token = RestApi.getInstance().getToken();

        String psk = isEncrypt? PSK:null;
        PlayerParam param = new PlayerParam(sessionId, host, psk, isEncrypt, offsetTime, timeout, sliceType, streamID, token);
        playInsideByParam(param);
        mCurPlayProtocolType = 2;
        return "0";
    }


    /**
     * Plays a cloud stream by OSS session.
     *\param sessionId OSS sessionId
     *\param offsetTime 开始播放的时间
     *\param hlsType
     *\param streamID   IPC streamID
     *\param sliceType
     *\param timeout
     * @return
     *         -2 : error; 0: interface invoked successfully
     */

    public String playCloudStreamEx(String sessionId, int offsetTime, int hlsType, String streamID, int sliceType, int timeout) {
        // HLS-style playback from an OSS session with no lookup. The result is always unencrypted
        // with an empty key.
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP",  mUUID +"_PlayBegin_"+System.currentTimeMillis());

        if (Utils.checkNUll(sessionId)){
            Logger.d(tag, "LCSDK_PlayWindow playHlsStreamEx error! param is null");
            return "-2";
        }
        // sliceType is used only to build this prefix, which fills the host slot of PlayerParam;
        // hlsType takes the slot where the other cloud variant passes sliceType.
        String slicePrefix = Utils.generateSlicePrefix(sliceType, sessionId);

        String token = RestApi.getInstance().getToken();

        PlayerParam param = new PlayerParam(sessionId, slicePrefix, "", false, offsetTime, timeout, hlsType, streamID, token);
        playInsideByParam(param);
        Logger.d(tag, "LCSDK_PlayWindow playHlsStreamEx" + param.toJsonString());
        mCurPlayProtocolType = 2;
        return "0";
    }

    /**
     * The flag is read when device URL queries are issued (getRTUrl, getDevRecordUrl,
     * getDevRecordExUrl and the two record retries), so changing it affects the next request, not
     * a running one.
     */
    public void isUseReportSvr(boolean isUse)
    {
        mIsUseRep = isUse;
    }
    /**
     * Plays a record of a device logged in by user name and password (NVR/DVR).
     *<p/>
     * @param deviceSn device SN or group UUID
     * @param channelId
     * @param streamMode resolution
     * @param startTime
     * @param endTime
     * @param RecordType
     * @param userName  IPC user name
     * @param password  IPC password
     * @return
     *         -2 : error; 0: interface invoked successfully
     */
    public String playDHDevRecordStream(String deviceSn,int channelId,  LCSDK_StatusCode.STREAMMODE streamMode,
            long startTime, long endTime,int RecordType,String userName,String password) {
        // Login-based record playback. The login handle arrives as message 3, and
        // playDHStreamInside picks the record branch because the parameters saved here mark a
        // playback request.
        mUUID = Utils.generateUUID();

        Logger.d("LOG_PLAY_STEP", mUUID+"_PlayBegin_"+System.currentTimeMillis());

        if (Utils.checkNUll(deviceSn,streamMode,userName,password)){
            Logger.d(tag, "LCSDK_PlayWindow playDHDevRecrodStream error! param is null");
            return "-2";}
        // Record playback maps the sub stream to 2 and any other mode to 1, while the live paths
        // use 1 and 0.
        int tmpStreamMode = (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB)?2:1);
        Logger.i(tag, "LCSDK_PlayWindow playDHDevRecordStream"+deviceSn+channelId+tmpStreamMode
                +startTime+endTime+RecordType+userName+"***");
        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveDHDevRecordStreamParam(deviceSn, channelId, tmpStreamMode, startTime,endTime,RecordType);
        // Login with the caller's credentials happens in the background; the handle, or 0 on
        // failure, returns tagged with mPlayReqTag.
        PlayWindowUtils.getDHHandle(deviceSn,userName,password,mPlayReqTag,mUUID,mHandler);
        return "0";
    }

    /**
     * Removes any old observer before registering a fresh LoginObserver, so only one is attached
     * to LoginListener and disconnect notices reach LoginHandler for this session.
     */
    private void playDHDevRecordStreamInside(long nLoginHandle){
        deleteLoginObserver();
        // Builds the record param from the channel, stream mode, time range and record type saved
        // by playDHDevRecordStream, plus the new login handle.
        PlayerParam param = new PlayerParam(mVideoParam.getChannelId(),mVideoParam.getStreamMode(),nLoginHandle,
               mVideoParam.getStartTime(),mVideoParam.getEndTime(),mVideoParam.getRecordType());
        mLoginObserver = new LoginObserver(new LoginHandler(this));
        LoginListener.getInstance().addObserver(mLoginObserver);

       playInsideByParam(param);
    }

    /**
     * Plays the real-time stream of a device logged in by user name and password (NVR/DVR).
     *<p/>
     * @param deviceSn
     *            device SN or group UUID
     * @param channelId
     * @param streamMode resolution
     * @param userName  IPC user name
     * @param password  IPC password
     * @return
     *         -2 : error; 0: interface invoked successfully
     */
    public String playDHRTStream(String deviceSn, int channelId, LCSDK_StatusCode.STREAMMODE streamMode,String userName,String password) {
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID+"_PlayBegin_"+System.currentTimeMillis());
        if (Utils.checkNUll(deviceSn,streamMode,userName,password)){
            Logger.d(tag, "lCSDK_PlayWindow playDHRTStream error! param is null");
            return "-2";}
        // The sub stream becomes 1 and any other mode 0. This code is stored as the session's
        // stream mode.
        int tmpStreamMode = (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB)?1:0);
        Logger.i(tag, "LCSDK_PlayWindow playDHRTStream deviceSn,channelId,streamMode + username,passwd"+deviceSn+":"+channelId+":"+tmpStreamMode+":"+userName+":***");
        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveDHRTStreamParam(deviceSn, channelId,tmpStreamMode);

        // The same login request as the record variant; the answer is distinguished later only by
        // what mVideoParam says.
        PlayWindowUtils.getDHHandle(deviceSn, userName, password, mPlayReqTag, mUUID, mHandler);

        return "0";
    }


    private void playDHRTStreamInside(long loginHandle){
        deleteLoginObserver();
        PlayerParam param = new PlayerParam(mVideoParam.getChannelId(),mVideoParam.getStreamMode(), loginHandle);
        mLoginObserver = new LoginObserver(new LoginHandler(this));
        LoginListener.getInstance().addObserver(mLoginObserver);

        playInsideByParam(param);
    }


    /**
     * Reached from handleDHPlay with a non-zero handle; isPlayBack in the saved parameters
     * separates the record request from the live one.
     */
    private void playDHStreamInside(long loginHandle) {
        if (mVideoParam.isPlayBack())
        {
            playDHDevRecordStreamInside(loginHandle);
        }
        else
        {
            playDHRTStreamInside(loginHandle);
        }
    }


    /**
     * Plays a device stored record by channel and time range.
     *<p/>
     * @param deviceSn  device SN or group UUID
     * @param channelId
     * @param username  device user name; a default is used if empty
     * @param password  device password; a default is used if empty
     * @param startTime
     * @param endTime
     * @param isEncrypt  is StreamData is encrypt
     * @param PSK  encrypt key
     * @param timeout
     * @param forceMTS
     *          is force StreamData by MTS
     * @return
     *         -2 : error; 0: interface invoked successfully
     */
    public String playDevRecordStream(String deviceSn, int channelId,
            String username, String password, long startTime, long endTime,
            boolean isEncrypt, String PSK, int timeout, boolean forceMTS) {
        // Issues the URL query for a time-range record. The reply comes as message 1, and its arg1
        // makes handleDevRecordPlay choose URL playback (0) or a P2P port (any other value).
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID+"_PlayBegin_"+System.currentTimeMillis());

        if (Utils.checkNUll(deviceSn,PSK)){
            Logger.d(tag, "LCSDK_PlayWindow playDevRecordStream error!Param is null");
            return "-2";}


        // If either credential is null or empty, both are replaced by a fixed built-in pair, which
        // is what the P2P route later uses.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            username = "lorreno";
            password = "lc2014";
        }
        Logger.i(tag, "LCSDK_PlayWindow playDev RecordStream devicesn,channelId,startTime,endTime,isEncrypt,PSK,username,psw,forceMts"+deviceSn+":"+channelId+":"+startTime+":"+endTime+":"+isEncrypt+":***:"+username+":***:"+forceMTS);

        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveDevRecordStreamParam(deviceSn, channelId, username, password,
                startTime, endTime, isEncrypt, PSK, 0);
        mVideoParam.setTimeout(timeout);

        // forceMTS and mIsUseRep are passed to PlayWindowUtils; this class only reacts to the arg1
        // and string that come back.
        PlayWindowUtils.getDevRecordUrl(deviceSn, channelId,
                startTime, endTime, isEncrypt, mPlayReqTag, forceMTS , mIsUseRep,mUUID,mHandler);
        return "0";
    }

    /**
     * Plays straight from the serial with no lookup, as route 1. Like the other direct variants it
     * keeps the current mUUID.
     */
    public String playDevRecordStream(String deviceSn, boolean isEncrypt,
            String PSK, float offsetTime) {
        if (Utils.checkNUll(deviceSn,PSK)){
            Logger.d(tag, "LCSDK_PlayWindow playDevRecordStream error! param is null");
            return "-2";}
        deleteLoginObserver();
        PlayerParam param = new PlayerParam(true, deviceSn, isEncrypt, PSK, offsetTime);
        playInsideByParam(param);
        mCurPlayProtocolType = 1;
        return "0";
    }

    /**
     * Plays a device stored record by file name.
     *<p/>
     * @param deviceSn  device SN or group UUID
     * @param fileID    device record file name
     * @param username  device user name; a default is used if empty
     * @param password  device password; a default is used if empty
     * @param isEncrypt  is StreamData is encrypt
     * @param PSK  encrypt key
     * @param offsetTime offset of  PlayBack time
     * @param forceMTS  is force StreamData by MTS
     * @return
     *         -2 : error; 0: interface invoked successfully
     */
    public String playDevRecordStreamEx(String deviceSn, String fileID,
            String username, String password, boolean isEncrypt,
            String PSK, int offsetTime, boolean forceMTS) {

        // Same flow as the time-range variant but keyed by file id. The saved file name is what
        // rePlay later checks to choose the file-based MTS retry.
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID+"_PlayBegin_"+System.currentTimeMillis());
        if (Utils.checkNUll(deviceSn,fileID,PSK)){
            Logger.d(tag, "LCSDK_PlayWindow palyDevRecordStreamEx error! param is null");
            return "-2";
        }

        // The same credential fallback as the other device-record and live entry points.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            username = "lorreno";
            password = "lc2014";
        }
        Logger.i(
                tag,
                "LCSDK_PlayWindow playDev Record !devecesn, fileId,  psk, username, psw, forceMts :"
                        + deviceSn + " : " + fileID + " : ***:"+username+":***:"+forceMTS);
        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveDevRecordStreamParamEx(deviceSn, fileID, username, password,
                isEncrypt,PSK,offsetTime);

        // The reply is handled as message 1, the same as a time-range record request.
        PlayWindowUtils.getDevRecordExUrl(deviceSn, fileID, isEncrypt,
                mPlayReqTag, forceMTS,mIsUseRep,mUUID, mHandler);

        return "0";
    }

    /**
     * Retry for a file-based record with forceMTS fixed to true. The tag is bumped again, so only
     * the answer to this retry passes the check in PlayHandler.
     */
    private void playDevRecordExStreamByMts() {
        Logger.i(tag, "play Dev RecordEx Stream by Mts");
        mPlayReqTag++;
        PlayWindowUtils.getDevRecordExUrl(mVideoParam.getDeviceSn(),
                mVideoParam.getFileName(), mVideoParam.isEncrypt(),
                mPlayReqTag, true, mIsUseRep,mUUID,mHandler);
    }

    /**
     * Time-range counterpart of the file-based retry; it reuses the saved channel, range and
     * encryption flag and forces MTS.
     */
    private void playDevRecordStreamByMts() {
        Logger.i(tag, "play Dev Record Stream by Mts");
        mPlayReqTag++;
        PlayWindowUtils.getDevRecordUrl(mVideoParam.getDeviceSn(),
                mVideoParam.getChannelId(), mVideoParam.getStartTime(),
                mVideoParam.getEndTime(), mVideoParam.isEncrypt(),
                mPlayReqTag, true,mIsUseRep,mUUID, mHandler);
    }

    /**
     * P2P playback also needs the stored credentials, while the URL route needs only the key; both
     * carry the saved offset. Reporting starts with the stored stream mode plus one and a route
     * flag of 0 for P2P or 1 for URL.
     */
    private void playDevRecordStreamInside(String url, boolean isP2P) {
        deleteLoginObserver();
        PlayerParam param = null;
        if (isP2P) {
            param = new PlayerParam(true, url, mVideoParam.getUserName(),
                    mVideoParam.getPassword(), mVideoParam.isEncrypt(), mVideoParam.getPSK(), mVideoParam.getOffsetTime());
        } else {
            param =new PlayerParam(true, url, mVideoParam.isEncrypt(), mVideoParam.getPSK(), mVideoParam.getOffsetTime());
        }
        mReportService = new ReportService();
        mReportService.startReport(mVideoParam.getDeviceSn(),
                mVideoParam.getChannelId(), mVideoParam.getStreamMode()+1, isP2P? 0:1);
        playInsideByParam(param);
    }

    /**
     * Every playback goes through here. The session id becomes the param's context, so player
     * results can be tied to this session, and the param is sent to playAsync as JSON.
     */
    private void playInsideByParam(PlayerParam param) {
        param.setContext(""+mUUID);
        playAsync(param.toJsonString());
    }

    /**
     * Live retry with forceMTS true; unlike the record retries it passes no report flag.
     */
    private void playRTStreamByMts() {
        Logger.d(tag, "LCSDK_PlayWindow playRtStreamByTts");
        mPlayReqTag++;
        PlayWindowUtils.getRTUrlByMTS(mVideoParam.getDeviceSn(),
                mVideoParam.getChannelId(), mVideoParam.getStreamMode(), mVideoParam.isEncrypt(),
                mPlayReqTag,true,mUUID, mHandler);
    }

    /**
     * Live playback always starts at offset 0.0 and passes false as the playback flag; otherwise
     * it matches playDevRecordStreamInside, including how reporting starts.
     */
    private void playRTStreamInside(String url, boolean isP2P) {
        deleteLoginObserver();
        PlayerParam param = null;
        if (isP2P) {
            param = new PlayerParam(false, url, mVideoParam.getUserName(), mVideoParam.getPassword(),
                    mVideoParam.isEncrypt(), mVideoParam.getPSK(),0.0);
        } else {
            param = new PlayerParam(false, url, mVideoParam.isEncrypt(), mVideoParam.getPSK(),0.0);
        }
        mReportService = new ReportService();
        mReportService.startReport(mVideoParam.getDeviceSn(),
                mVideoParam.getChannelId(), mVideoParam.getStreamMode() +1, isP2P?0:1);
        playInsideByParam(param);
    }

    /**
     * 播放设备实时流
     * <p/>
     *
     * @param deviceSn
     *            用于表示平台pid或设备SN号
     * @param channelId
     * @param username
     * @param password
     * @param streamMode
     * @param isEncrypt
     *          是否对流进行加密
     * @param PSK
     *          playStreamData PrivateKey
     * @param forceMTS
     * @return
     *         -2 : 参数为空；0: 调用该接口成功
     */
    public String playRTStream(String deviceSn, int channelId,
            String username, String password, LCSDK_StatusCode.STREAMMODE streamMode,
            boolean isEncrypt, String PSK, boolean forceMTS) {

        // Issues the live URL query. The reply comes as message 0, and handleRTPlay starts URL or
        // P2P playback depending on arg1.
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID+"_PlayBegin_"+System.currentTimeMillis());


        if (Utils.checkNUll(deviceSn,PSK)){
            Logger.d(tag, "LCSDK_PlayWindow playRTStream error! param is null");
            return "-2";
        }
        // Sub stream becomes 1 and any other mode 0. The report service later receives this value
        // plus one.
        int streamModelType = (streamMode.equals(LCSDK_StatusCode.STREAMMODE.STREAM_SUB)?1:0);

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            username = "lorreno";
            password = "lc2014";
        }
        Logger.i(tag, "LCSDK_PlayWindow playRTStream devicesn,channel,streamMode,isEncrypt,PSK,userName,psw,forceMts"+deviceSn+":"+channelId+":"+streamModelType+":"+isEncrypt+":***:"+username+":***:"+forceMTS);

        mPlayReqTag++;
        mVideoParam = new VideoPlayParameter();
        mVideoParam.saveRTStreamParam(deviceSn, channelId, username, password,
                streamModelType, isEncrypt, PSK);

        // mIsUseRep is read at this moment, so isUseReportSvr must be called before this method to
        // affect this request.
        PlayWindowUtils.getRTUrl(deviceSn, channelId, streamModelType,
                isEncrypt, mPlayReqTag, forceMTS,mIsUseRep, mUUID,mHandler);
        return "0";
    }

    /**
     * Plays a playlist URL directly as route 2, with no encryption, offset or timeout.
     */
    public String playLiveStream(String m3u8Url, int slicetype) {
        mUUID = Utils.generateUUID();
        Logger.d("LOG_PLAY_STEP", mUUID+"_PlayBegin_"+System.currentTimeMillis());

        if (Utils.checkNUll(m3u8Url)){
            Logger.d(tag, "LCSDK_PlayWindow playLiveStream error! param is null");
            return "-2";
        }
        String slicePrefix = null;
        // The prefix is the URL up to and including its last slash, e.g. "a/b/index.m3u8" gives
        // "a/b/". A URL without ".m3u" leaves the prefix null.
        if(m3u8Url.contains(".m3u")) {
             slicePrefix = m3u8Url.substring(0, m3u8Url.lastIndexOf("/")+1);
        }
        final String token = RestApi.getInstance().getToken();

        PlayerParam param = new PlayerParam(m3u8Url, slicePrefix, "",false, 0, 0,slicetype, "", token);
        playInsideByParam(param);
        Logger.d(tag, "LCSDK_PlayWindow playLiveStream" + param.toJsonString());
        mCurPlayProtocolType = 2;
        return "0";
    }

    /**
     * Direct live playback from the serial with no lookup, as route 1, keeping the current mUUID.
     */
    public String playRTStream(String deviceSn, boolean isEncrypt,
            String PSK) {
        if (Utils.checkNUll(deviceSn,PSK)){
            Logger.d(tag, "LCSDK_PlayWindow playRTStream error! param is null");
            return "-2";}
        deleteLoginObserver();
        PlayerParam param = new PlayerParam(false, deviceSn, isEncrypt, PSK, 0.0);
        playInsideByParam(param);
        mCurPlayProtocolType = 1;
        return "0";
    }

    /**
     * 播放本地文件
     * 如文件名为test.ts，完整路径为/mnt/sdcard/test/tes.ts，则传入的字符串为/mnt/sdcard/test/tes.ts
     * <p/>
     *
     * @return
     *         -2 : 参数为空；0: 调用该接口成功
     */
    public String playLocalFile(String filePath, int streamModelType) {
        // Local playback needs no lookup, token or login; the path is handed on as given, and the
        // route becomes 4.
        mUUID = Utils.generateUUID();
        if (Utils.checkNUll(filePath)){
            Logger.d(tag, "LCSDK_PlayWindow playLocalFile error! pararm is null");
            return "-2";
        }

        PlayerParam param = new PlayerParam(filePath);
        playInsideByParam(param);
        Logger.d(tag,
                "LCSDK_PlayWindow playLocalFile" + param.toJsonString());

        mCurPlayProtocolType = 4;
        return "0";
    }

    /**
     * The index lives in the adapter, so setListener must be called first or the call is only
     * logged.
     */
    public void setIndex(int index) {
        if(mPlayListener == null) {
            Logger.d(tag, "please set listener before setIndex");
        }
        else {
            mPlayListener.setIndex(index);
        }
    }

    /**
     * Returns -1 when no listener has been set.
     */
    public int getIndex()
    {
        int index = -1;
        if(mPlayListener == null)
        {
            Logger.d("LCSDK","Easy4ipSDK_PlayWindow please set listener before setIndex");
        }
        else
        {
            index =  mPlayListener.getIndex();
        }
        return index;
    }

    /**
     * Each call wraps the caller's listener in a new adapter that also points back to this window
     * and installs it on the base player, replacing the previous adapter.
     */
    public void setListener(LCSDK_PlayListener playListener) {
        mPlayListener = new PlayAdaptListener(playListener,this);
        setPlayerListener(mPlayListener);
    }

    @Override
    public int stop() {
        mPlayReqTag++;
        mUUID=0;
        isP2pBegin = false;
        if (mReportService != null) {
            mReportService.stopReport();
            mReportService = null;
        }
        if (mLoginObserver != null) {
            LoginListener.getInstance().deleteObserver(mLoginObserver);
            mLoginObserver = null;
        }

        return super.stop();
    }

    @Override
    public void stopAsync() {
        mPlayReqTag++;
        mUUID = 0;
        isP2pBegin = false;
        if (mReportService != null) {
            mReportService.stopReport();
            mReportService = null;
        }

        super.stopAsync();
        if (mLoginObserver != null) {
            Logger.d(tag, "LCSDK_PlayWindow deleteObserver");
            LoginListener.getInstance().deleteObserver(mLoginObserver);
            mLoginObserver = null;
        }
    }

    @Override
    public boolean isInterceptOnPlayerResult(String msg,int type) {
        Logger.d(tag, "onPlayerResult" + isP2pBegin +"code "+msg+" type"+type);
        boolean flag = false;
        boolean isP2pErr = false;
        if (msg.equals("3") || msg.equals("99")) {
            isP2pErr = true;
        }
        Logger.d(tag, "isP2pBegin " + isP2pBegin + " resultSource " + type + " isP2pErr " + isP2pErr);
        if ((isP2pBegin) && (type == 0) && (isP2pErr)) {
            Logger.d(tag, "p2p error ! run MTS now");
            flag = true;
            isP2pBegin = false;
            mReportService.stopReport();
            mReportService = null;
            mHandler.sendEmptyMessage(4);
        }
        return flag;

    }

    @Override
    public void onPlayBegan() {
        isP2pBegin = false;
    }

    /**
     * 获取当前正在播放流的类型
     * <p/>
     *
     * @return
     * 0 表示播放P2P流或DH登录流，其他情况返回 -1
     */

    public int getCurStreamMode(){
        return mCurPlayProtocolType != 5 && mCurPlayProtocolType != 3 ?-1:0;
    }

    /**
     * Reports errors found by this class itself, with the session id as context. Without a
     * listener they are only logged.
     */
    private void onPlayResult(String context, String code, int type) {

        if(mPlayListener == null) {
            Logger.i(tag, "for getting more information,please set listener");
        }
        else
        mPlayListener.onPlayerResult(context, code, type);
    }

    /**
     * The host comes from RestApi and the token from the REST answer; the encryption, offset,
     * timeout, HLS type and extra fields all come from the saved parameters.
     */
    private void playCloudRecordStreamInside(String url, String token) {
        deleteLoginObserver();
        String host = RestApi.getInstance().getHost();
        PlayerParam param = new PlayerParam(url, host, mVideoParam.getPSK(), mVideoParam.isEncrypt(),
                mVideoParam.getOffsetTime(),mVideoParam.getTimeout(),mVideoParam.getHlsType(),mVideoParam.getExtraInfo(),token);
        playInsideByParam(param);
    }

    /**
     * Called by each play path that does not use a login, so an earlier login session's disconnect
     * notices stop reaching LoginHandler.
     */
    private void deleteLoginObserver() {
        if (mLoginObserver != null) {
            LoginListener.getInstance().deleteObserver(mLoginObserver);
            mLoginObserver = null;
        }
    }

    /**
     * Acts only when the current route is P2P (5). stopAsync first ends the failed session and
     * bumps the tag, then one MTS query is issued: a file-based record if this is playback with a
     * file name, a time-range record for other playback, and a live stream otherwise.
     */
    private void rePlay() {
        Logger.d(tag, "LCSDK_PlayWindow p2p error! now mts");
        if (mCurPlayProtocolType == 5) {
            Logger.d(tag, "rePlay" + mVideoParam.isPlayBack());
            stopAsync();
            if (mVideoParam.isPlayBack() && mVideoParam.getFileName() != null) {
                playDevRecordExStreamByMts();
            } else if (mVideoParam.isPlayBack()) {
                playDevRecordStreamByMts();
            } else {
                playRTStreamByMts();
            }
        }
    }

    /**
     * Receives notices through the LoginObserver registered for login-based sessions. The weak
     * reference lets the window be collected while the observer is still registered.
     */
    private static class LoginHandler extends Handler {

        private  WeakReference<LCSDK_PlayWindow> mWeakPlayWindow;

        public LoginHandler(LCSDK_PlayWindow playWindow)
        {
            mWeakPlayWindow = new WeakReference<LCSDK_PlayWindow>(playWindow);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.d(tag, "LCSDK_PlayWindow receive netsdk disconnect callback");
            LCSDK_PlayWindow playWindow = mWeakPlayWindow.get();
            // Reports only on the login route (3) and only when the device serial in msg.obj
            // matches the session's device; the result is -1 with type 3.
            if(playWindow != null && playWindow.mCurPlayProtocolType == 3) {
                String deviceSn = (String)msg.obj;
                if(playWindow.mVideoParam.getDeviceSn().equals(deviceSn)) {
                    playWindow.onPlayResult("" +playWindow.mUUID, "-1", 3);
                }
            }
        }
    }

    /**
     * Dispatches background answers by msg.what, with the weak reference keeping a pending answer
     * from holding the window alive.
     */
    private static class PlayHandler extends Handler {

        private WeakReference<LCSDK_PlayWindow> mWeakPlayWindow;

        public PlayHandler(LCSDK_PlayWindow playWindow)
        {
            mWeakPlayWindow = new WeakReference<LCSDK_PlayWindow>(playWindow);
        }

        @Override
        public void handleMessage(Message msg) {
            LCSDK_PlayWindow playWindow = mWeakPlayWindow.get();
            if(playWindow != null) {
                // Message 4 skips the tag check because it is posted by isInterceptOnPlayerResult
                // for the current session and carries no tag.
                if (msg.what == 4) // P2P失败，改走MTS
                {
                    playWindow.rePlay();
                }
                else {
                    // Replies to an older request are dropped here. Example: a request goes out
                    // with tag 1001, the user starts another (1002), and the 1001 reply returns
                    // without effect.
                    if (playWindow.mPlayReqTag != msg.arg2) return;
                    switch (msg.what) {
                    case 0:
                        handleRTPlay(playWindow, msg.obj, msg.arg1);
                        break;
                    case 1:
                        handleDevRecordPlay(playWindow, msg.obj, msg.arg1);
                        break;
                    case 2:
                        handleCloudPlay(playWindow, msg.obj);
                        break;
                    case 3:
                        handleDHPlay(playWindow, msg.obj);
                        break;
                    default:
                        break;

                    }
                    super.handleMessage(msg);
                }
            }
            }

        /**
         * A null answer becomes -1 with type 99. A url made only of digits with an optional minus
         * sign, such as "-5" or "404", is an error code passed on as is. Anything else is played
         * as route 2 with the token from the answer.
         */
        private void handleCloudPlay(LCSDK_PlayWindow playWindow, Object msgObj) {
            GenerateRecordUrlById_inside.ResponseData respData = (GenerateRecordUrlById_inside.ResponseData) msgObj;
            if(respData != null) {
                // 纯数字表示错误码
                if(respData.url.matches("^-?\\d+$")) {
                    playWindow.onPlayResult(""+playWindow.mUUID, respData.url, 99);
                }
                //走正常取流的过程
                else {
                    playWindow.mCurPlayProtocolType = 2;
                    playWindow.playCloudRecordStreamInside(respData.url, respData.token);
                }
            }else{
                playWindow.onPlayResult("" + playWindow.mUUID, "-1", 99);
            }
        }

        private void handleDHPlay(LCSDK_PlayWindow playWindow, Object msgObj) {
            // A handle of 0 means login failed and is reported as -1 with type 3. A non-zero
            // handle sets route 3 before playDHStreamInside, which is what lets LoginHandler
            // accept disconnect notices.
            long nLoginHandle = (long) msgObj;
            if(nLoginHandle != 0) {
                playWindow.mCurPlayProtocolType = 3;
                playWindow.playDHStreamInside(nLoginHandle);
            } else {
                playWindow.onPlayResult("" + playWindow.mUUID, "-1", 3);
            }
        }

        /**
         * When arg1 is 0, obj is a URL: null gives -1 with type 99, digits give that code with
         * type 99, and anything else plays as route 1. Any other arg1 means obj is a P2P port:
         * digits are an error code, and otherwise the route becomes 5 with isP2pBegin set, so a
         * P2P failure can fall back to MTS.
         */
        private void handleRTPlay(LCSDK_PlayWindow playWindow, Object msgObj, int type) {
            if(type == 0) {
                String urlForPlay = (String) msgObj;
                if (urlForPlay != null) {
                    if(urlForPlay.matches("^-?\\d+$")) {
                        playWindow.onPlayResult("" + playWindow.mUUID, urlForPlay, 99);
                    }
                    else {
                        playWindow.mCurPlayProtocolType = 1;
                        playWindow.playRTStreamInside(urlForPlay, false);
                    }
                }
                else {
                    playWindow.onPlayResult("" + playWindow.mUUID, "-1", 99);
                }
            }
            else {
                String port = (String) msgObj;
                if (port.matches("^-?\\d+$")) {
                    playWindow.onPlayResult(""+playWindow.mUUID, port, 99);
                }
                else {
                    playWindow.mCurPlayProtocolType = 5;
                    playWindow.isP2pBegin = true;
                    playWindow.playRTStreamInside(port, true);
                }
            }
        }

        /**
         * Handles a URL reply the same way handleRTPlay does. For any other arg1 the string is
         * played as a P2P port on route 5 with isP2pBegin set, which enables the MTS fallback.
         */
        private void handleDevRecordPlay(LCSDK_PlayWindow playWindow, Object msgObj, int type) {
            if(type == 0) {
                String urlForPlay = (String) msgObj;
                if (urlForPlay != null) {
                    if (urlForPlay.matches("^-?\\d+$")) {
                        playWindow.onPlayResult(""+playWindow.mUUID, urlForPlay, 99);
                    }
                    else {
                        playWindow.mCurPlayProtocolType = 1;
                        playWindow.playDevRecordStreamInside(urlForPlay, false);
                    }
                }
                else {
                    playWindow.onPlayResult(""+playWindow.mUUID, "-1", 99);
                }
            }
            else {
                String port = (String) msgObj;
                playWindow.mCurPlayProtocolType = 5;
                playWindow.isP2pBegin = true;
                playWindow.playDevRecordStreamInside(port, true);
            }
        }

    }
}
