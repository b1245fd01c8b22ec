/*
 * Runs the live-preview windows of a play window: each channel becomes per-window play info,
 * either as preview info built directly or as an encrypted loopback RTSP play info whose URL is
 * built on a worker thread and applied on the main thread. Player callbacks and SDK callbacks come
 * back here by window index; indexes at or above PLAYBACK_WINDOW_OFFSET are mapped back to their
 * base window, and results become handler messages and listener calls. The same class runs instant
 * playback on a second camera of a window, voice talk, and PTZ commands on its own thread pool.
 * The state fields playbackActive, talkActive, switchingStream, pendingWindow and lastDeviceSN are
 * shared between these paths. The constructor and registerDvrCallback register this object with
 * the SDK, and release or unregisterDvrCallback clear it; release also drops the activity, so
 * nothing that touches the activity may run after it.
 */
package com.mm.android.logic.play.control.preview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.lorreno.lcsdk.LCSDK_Login;
import com.mm.Interface.IPlayWindow;
import com.mm.camera.CameraInfo;
import com.mm.camera.DateTimeValue;
import com.mm.camera.DeviceKey;
import com.mm.camera.PlayInfo;
import com.mm.camera.PlaybackInfo;
import com.mm.camera.PreviewInfo;
import com.mm.camera.WindowInfo;
import com.mm.android.common.util.HashHelper;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.R;
import com.mm.android.logic.buss.play.PlayBusiness;
import com.mm.android.logic.buss.talk.TalkManager;
import com.mm.android.logic.config.AppConfig;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.params.TalkParams;
import com.mm.android.logic.params.TalkStopParams;
import com.mm.android.logic.play.control.PlayerManager;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.logic.utility.MediaUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;
import com.mm.easy4ip.dhcommonlib.util.DigestHelper;
import com.mm.uc.PlayWindow;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as both the SDK message callback and the call-state callback, so SDK events reach the two
 * invoke methods below.
 */
public class LivePreviewManager
  extends PlayerManager
  implements CB_fMessageCallBack, CB_fVTPCallStateCallBack
{
  // Window indexes at or above this value address the instant-playback camera of a window.
  public static final int PLAYBACK_WINDOW_OFFSET = 10000;
  private static final String TAG = "LivePreviewManager";
  /**
   * Receives preview events; release and unregisterDvrCallback set it to null, which is why every
   * use checks for null first.
   */
  private PreviewListener listener;
  private boolean needsRefresh = false;
  /**
   * True from the start of instant playback in togglePlayback until closePlayback; closePlayback
   * does nothing while it is false, so a repeated close is harmless.
   */
  private boolean playbackActive = false;
  /**
   * Holds the result of TalkManager.startTalk; stopTalk acts only while it is true, and
   * onDeviceEvent uses it together with lastDeviceSN.
   */
  private boolean talkActive = false;
  /**
   * Allows only one automatic stream-type switch in notifyPlayResult per playback session;
   * togglePlayback clears it when playback starts.
   */
  private boolean switchingStream = false;
  /**
   * Reported by isSubStream and passed to the listener's layout and refresh callbacks.
   */
  private boolean useSubStream = false;
  /**
   * Runs controlPtzAsync tasks; the pool has three times AppConfig.THREAD_COUNT threads and is
   * shut down in release.
   */
  private ExecutorService ptzExecutor = null;
  /**
   * -1 means no window; closePlayback and togglePlayback reset it, and startPreviewAll closes
   * playback on this index.
   */
  private int pendingWindow = -1;
  /**
   * Serial number of the device used by the last startTalk; a device event for the same serial
   * stops the active talk.
   */
  private String lastDeviceSN = null;
  private int focusedWindow = -1;
  
  private int defaultSplitNumber = 4;
  private int channelOffset = 0;
  
  /**
   * Directory-like prefix for automatic snapshots; when it is non-empty, onFrameReady saves a JPEG
   * named prefix + serial + "_" + channel number, e.g. "/s/" with serial "AB" and channel 2 gives
   * "/s/AB_2.jpg".
   */
  protected String snapshotPath;
  
  /**
   * Installs the EPTZ, TALK and RECORD toolbar images, creates the PTZ pool and registers this
   * object with both SDK callback setters; release and unregisterDvrCallback pass null to the same
   * setters.
   */
  public LivePreviewManager(Activity activity)
  {
    super(activity);
    setToolbarImages(new PlayerManager.TOOLBAR_IMAGE[] { PlayerManager.TOOLBAR_IMAGE.EPTZ, PlayerManager.TOOLBAR_IMAGE.TALK, PlayerManager.TOOLBAR_IMAGE.RECORD });
    
    this.ptzExecutor = Executors.newFixedThreadPool(AppConfig.THREAD_COUNT * 3);
    
    INetSDK.SetDVRMessCallBack(this);
    INetSDK.SetVTPCallStateCallBack(this);
  }
  
  /**
   * Marks the error codes for which handleStreamResult adds errorCode 666 to its failure message;
   * any other code is sent without that extra.
   */
  private boolean isFatalError(int code)
  {
    switch (code)
    {
    case -2147483548: 
    case -2147483547: 
    case -2147483531: 
    case -2147483498: 
    case 201: 
    case 202: 
    case 217: 
      return true;
    }
    return false;
  }
  
  /**
   * Builds encrypted live (non-playback) play info keyed only by the device serial; the pre-shared
   * key comes from generateRtspPsk on the same serial, so it matches whatever the device derives
   * from its serial.
   */
  private PlayInfo buildPlayInfo(int ch, String rtspUrl, String deviceSN)
  {
    if (rtspUrl == null) {
      return null;
    }
    PlayInfo playInfo = new PlayInfo();
    DeviceKey key = new DeviceKey();
    key.deviceSN = deviceSN;
    playInfo.deviceKey = key;
    playInfo.channelNum = ch;
    playInfo.setRtspUrl(rtspUrl);
    playInfo.setPsk(generateRtspPsk(deviceSN));
    playInfo.setEncrypted(true);
    playInfo.setPlayback(false);
    return playInfo;
  }
  
  private String buildRtspUrl(Channel channel)
  {
    String deviceSN = channel.getDeviceSN();
    Device device = DeviceManager.getInstance().getDeviceBySN(deviceSN);
    if (device == null) {
      return "";
    }
    String pwd = AppEnvironment.getInstance().getKey();
    String decodedPwd = Easy4IpComponentApi.instance().AesDecrypt256(pwd, device.getPassWord());
    int defaultRtspPort = 554;
    // A device port of zero or less falls back to 554.
    int port = device.getRtspPort() > 0 ? device.getRtspPort() : defaultRtspPort;
    int p2pPort = LCSDK_Login.getInstance().getP2PPort(deviceSN, port, PLAYBACK_WINDOW_OFFSET);
    StringBuffer rtspUrl = new StringBuffer();
    rtspUrl.append("rtsp://");
    rtspUrl.append(device.getUserName()).append(":");
    rtspUrl.append(decodedPwd).append("@");
    rtspUrl.append("127.0.0.1").append(":");
    rtspUrl.append(String.valueOf(p2pPort));
    // Channel numbers are zero-based here but one-based in the URL, hence the + 1; subtype and
    // encrypt are always 0 and 1.
    rtspUrl.append("/cam/realmonitor?channel=")
      .append(String.valueOf(channel.getNum() + 1))
      .append("&subtype=").append("0")
      .append("&encrypt=").append("1");
    return rtspUrl.toString();
  }
  
  /**
   * Reports a live-stream result for a base window index: codes 1 and 4 send message 102 with the
   * window name and reset the window if it is the selected one; every other code sends message 103
   * with the localized error text.
   */
  private void handleStreamResult(int windowIndex, String deviceName, int code)
  {
    switch (code)
    {
    case 1: 
    case 4: 
      Bundle b = new Bundle();
      b.putInt("num", windowIndex);
      // String concatenation turns a null name into the text "null" instead of leaving the extra
      // null.
      b.putString("textName", "" + deviceName);
      sendMessage(102, b);
      // The null check is needed because setPlayWindow(null) can clear the window while results
      // are still arriving.
      if ((this.playWindow != null) && 
        (this.playWindow.getSelectedWindowIndex() == windowIndex)) {
        resetWindow(windowIndex);
      }
      break;
    default: 
      String str = ChannelNames.getErrorText(code, this.activity);
      Bundle b1 = new Bundle();
      b1.putInt("num", windowIndex);
      b1.putString("textName", str);
      if (isFatalError(code)) {
        b1.putInt("errorCode", 666);
      }
      sendMessage(103, b1);
    }
  }
  
  /**
   * Devices on platform 0 always count as online; for any other platform only the exact string
   * "true" counts.
   */
  public static boolean isDeviceOnline(Device device)
  {
    if (device.getDevPlatform() == 0) {
      return true;
    }
    return device.getIsOnline().equals("true");
  }
  
  /**
   * Returns null when the channel, its device or the device key from PlayBusiness is missing, so
   * callers skip that window; the stream type comes from the device's preview type.
   */
  private PreviewInfo createPreviewInfo(Channel channel)
  {
    if (channel == null) {
      return null;
    }
    PreviewInfo previewInfo = new PreviewInfo();
    Device device = DeviceManager.getInstance().getDeviceBySN(channel.getDeviceSN());
    if (device == null) {
      return null;
    }
    LogHelper.d("LivePreviewManager", "设备ID：" + device.getId(), null);
    DeviceKey deviceKey = PlayBusiness.getInstance().getDeviceKey(device);
    if (deviceKey == null)
    {
      return null;
    }
    previewInfo.deviceKey = deviceKey;
    previewInfo.channelNum = channel.getNum();
    previewInfo.streamType = device.getPreviewType();
    previewInfo.setPlatform(device.getDevPlatform());
    return previewInfo;
  }
  
  /**
   * Reports a result for an instant-playback window. Code 1 sends message 104; code -2147483624
   * triggers one stream-type switch and a restart of the playback camera; anything else sends
   * message 105 with the error text in both textName and error.
   */
  private void notifyPlayResult(int windowIndex, String deviceName, int code)
  {
    if (code == 1)
    {
      Bundle b = new Bundle();
      b.putInt("num", windowIndex);
      b.putString("textName", "" + deviceName);
      sendMessage(104, b);
      // Unlike handleStreamResult, this path does not check playWindow for null.
      if (this.playWindow.getSelectedWindowIndex() == windowIndex) {
        resetWindow(windowIndex);
      }
    }
    else if ((code == -2147483624) && (!this.switchingStream))
    {
      this.switchingStream = true;
      PlaybackInfo info = (PlaybackInfo)this.playWindow.getWindowInfo(windowIndex);
      LogHelper.d("playback", "即时回放，切换码流", null);
      if (info != null)
      {
        // Stream type 1 becomes 2, and any other value becomes 1.
        int newStreamType = info.getStreamType() == 1 ? 2 : 1;
        info.setStreamType(newStreamType);
        // Deactivating, replacing the playback info and reactivating restarts the second camera
        // with the new stream type.
        this.playWindow.setWindowActive(windowIndex, false);
        this.playWindow.setPlaybackInfo(windowIndex, PLAYBACK_WINDOW_OFFSET, info);
        this.playWindow.setWindowActive(windowIndex, true);
        // Focusing is posted to the UI thread through the activity because this method can run
        // from a player callback.
        this.activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            LivePreviewManager.this.playWindow.focusWindow(windowIndex);
          }
        });
      }
    }
    else
    {
      String msg = ChannelNames.getErrorText(code, this.activity);
      Bundle b = new Bundle();
      b.putInt("num", windowIndex);
      b.putString("textName", msg);
      b.putString("error", msg);
      sendMessage(105, b);
    }
  }
  
  /**
   * Derives the RTSP pre-shared key: the serial is hashed and lowercased, prefixed with "HS:",
   * hashed and lowercased again, a fixed suffix is appended, and the result is digested. Only a
   * digest longer than 16 characters yields a key (its first 16 characters); a shorter or empty
   * digest, or a NoSuchAlgorithmException, leaves the empty string.
   */
  private String generateRtspPsk(String deviceSN)
  {
    String psk = "";
    try
    {
      String tmp = HashHelper.hash("HS:" + HashHelper.hash(deviceSN).toLowerCase()).toLowerCase() + "EASY4IP";
      
      tmp = DigestHelper.digest(tmp);
      if ((!TextUtils.isEmpty(tmp)) && (tmp.length() > 16)) {
        psk = tmp.substring(0, 16);
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    Log.i("32752", "livepreview generateRTSPPsk");
    return psk;
  }
  
  /**
   * Logs each URL it receives and ignores completion and errors.
   */
  Subscriber<String> rtspSubscriber = new Subscriber()
  {
    @Override
    public void onCompleted() {}
    
    @Override
    public void onError(Throwable e) {}
    
    @Override
    public void onNext(Object o)
    {
      onRtspUrl((String)o);
    }
    
    public void onRtspUrl(String url)
    {
      Log.i("marlow", "rtsp url received");
    }
  };
  
  /**
   * Clears every occupied window on the current page whose info has no device key or belongs to
   * the given serial. The page covers positions cells × page up to cells × (page + 1) − 1, e.g. 4
   * cells on page 2 gives positions 8 to 11. Each matched window sends message 123, with a
   * channel-not-exist text when its channel cannot be found, or with a disconnected text after the
   * window is cleared.
   */
  private void disconnectDevice(String deviceSN)
  {
    int currentPage = this.playWindow.getCurrentPage();
    int pageCellNumber = this.playWindow.getPageCellNumber();
    int begin = pageCellNumber * currentPage;
    int end = pageCellNumber * (currentPage + 1);
    for (int i = begin; i < end; i++)
    {
      int windowIndex = this.playWindow.getWindowIndexAt(i);
      WindowInfo wi = (WindowInfo)this.playWindow.getWindowInfo(windowIndex);
      boolean shouldDisconnectCurrentDevice = this.playWindow.isWindowOccupied(windowIndex);
      // An occupied window with no info or no key is treated as belonging to the device and is
      // handled too.
      if ((shouldDisconnectCurrentDevice) && ((wi == null) || (wi.deviceKey == null) || (wi.deviceKey.deviceSN.equals(deviceSN))))
      {
        Channel channel = getChannel(windowIndex);
        if (channel == null)
        {
          Bundle b = new Bundle();
          b.putInt("num", windowIndex);
          b.putString("textName", this.activity.getString(R.string.common_msg_channel_not_exist));
          sendMessage(123, b);
        }
        else
        {
          this.playWindow.clearWindow(windowIndex);
          notifyStateChanged(true);
          
          String str = DeviceManager.getInstance().getDeviceBySN(channel.getDeviceSN()).getDeviceName() + "-" + channel.getName();
          Bundle b = new Bundle();
          b.putInt("num", windowIndex);
          b.putString("textName", this.activity.getString(R.string.common_msg_disconnected));
          sendMessage(123, b);
        }
      }
    }
  }
  
  /**
   * Returns null for an empty window; otherwise it asks PlayBusiness for login info of the
   * window's device. The loginType argument is not read, and callers release the returned loginKey
   * when done.
   */
  private P2pLoginInfo getP2pLoginInfo(int windowIndex, int loginType)
  {
    Object wi = this.playWindow.getWindowInfo(windowIndex);
    if (wi == null) {
      return null;
    }
    String deviceSN = ((WindowInfo)wi).deviceKey.deviceSN;
    Device device = DeviceManager.getInstance().getDeviceBySN(deviceSN);
    
    return PlayBusiness.getInstance().getP2pLoginInfo(device);
  }
  
  public boolean isWindowInPage(int windowIndex)
  {
    return isIndexInCurrentPage(windowIndex);
  }
  
  /**
   * A window without a preview cell tag counts as not talking.
   */
  public boolean isWindowTalking(int windowIndex)
  {
    WindowCell cell = getWindowCell(windowIndex);
    if (cell == null) {
      return false;
    }
    return cell.isTalking();
  }
  
  /**
   * Maps a playback-camera index to its base window, e.g. 10003 becomes 3, while 3 stays 3.
   */
  public int stripPlaybackOffset(int windowIndex)
  {
    return windowIndex >= PLAYBACK_WINDOW_OFFSET ? windowIndex - PLAYBACK_WINDOW_OFFSET : windowIndex;
  }
  
  /**
   * Returns null for an empty window; otherwise it looks the device up by the serial in the
   * window's key.
   */
  public Device getDeviceAt(int windowIndex)
  {
    WindowInfo wi = (WindowInfo)this.playWindow.getWindowInfo(windowIndex);
    if (wi == null) {
      return null;
    }
    String deviceSN = wi.deviceKey.deviceSN;
    return DeviceManager.getInstance().getDeviceBySN(deviceSN);
  }
  
  /**
   * Stops every existing talk first, then talks on the selected window's device. lastDeviceSN is
   * recorded even if TalkManager reports failure, while talkActive follows the reported result.
   */
  public void startTalk(int ch)
  {
    stopAllTalk();
    
    Device device = getSelectedDevice();
    if (device == null) {
      return;
    }
    TalkParams talkParams = new TalkParams();
    talkParams.channel = ch;
    talkParams.device = device;
    talkParams.isDoorTalk = false;
    talkParams.isAutoStart = false;
    
    this.talkActive = TalkManager.getInstance().startTalk(talkParams);
    this.lastDeviceSN = device.getSN();
  }
  
  /**
   * Clears both SDK callbacks, stops the PTZ pool from taking new tasks and drops the listener and
   * activity before the superclass releases its resources. Any later controlPtzAsync submission is
   * rejected by the shut-down executor.
   */
  @Override
  public void release()
  {
    INetSDK.SetDVRMessCallBack(null);
    INetSDK.SetVTPCallStateCallBack(null);
    this.ptzExecutor.shutdown();
    this.listener = null;
    this.activity = null;
    super.release();
  }
  
  /**
   * Lets the superclass handle the event first, then forwards it to the listener.
   */
  @Override
  public void onWindowEvent(int windowIndex, int flag)
  {
    super.onWindowEvent(windowIndex, flag);
    if (this.listener != null) {
      this.listener.onWindowEvent(windowIndex, flag);
    }
  }
  
  /**
   * Returned by getSelectedWindows as the live list, so callers change this list directly.
   */
  private List<Integer> selectedWindows = new ArrayList();
  
  /**
   * Sends a PTZ pulse off the calling thread: the command goes out with its last flag false, and
   * after 200 ms the same command goes out with the flag true. The task returns quietly when the
   * window has no info, is invalid or has no login info. A zero login handle only releases the
   * login, and the login key is released after a pulse too.
   */
  public void controlPtzAsync(final int windowIndex, final int command, final byte param1, final byte param2)
  {
    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        WindowInfo windowInfo = (WindowInfo)LivePreviewManager.this.playWindow.getWindowInfo(windowIndex);
        if (windowInfo == null) {
          return;
        }
        if (!LivePreviewManager.this.playWindow.isWindowValid(windowIndex)) {
          return;
        }
        P2pLoginInfo loginInfo = LivePreviewManager.this.getP2pLoginInfo(windowIndex, 0);
        if (loginInfo == null) {
          return;
        }
        if (loginInfo.loginHandle == 0L) {
          P2pLoginManager2.getInstance().release(loginInfo.loginKey);
          return;
        }
        INetSDK.SDKPTZControl(loginInfo.loginHandle, windowInfo.channelNum, command, param1, param2, (byte)0, false);
        try
        {
          // If the sleep is interrupted, the exception is only printed and the second command is
          // still sent at once.
          Thread.sleep(200L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        INetSDK.SDKPTZControl(loginInfo.loginHandle, windowInfo.channelNum, command, param1, param2, (byte)0, true);
        P2pLoginManager2.getInstance().release(loginInfo.loginKey);
      }
    };
    // The future is only logged; no caller waits for the task or sees its outcome.
    Future future = this.ptzExecutor.submit(runnable);
    LogHelper.i("LivePreviewManager", "executorService.submit ret:" + future, null);
  }
  
  /**
   * Synchronous single PTZ command with the caller's step flag; it requires window info and
   * isPtzAvailable, and releases the login key on every path after getting it.
   */
  public void controlPtz(int windowIndex, int command, byte param1, byte param2, boolean step)
  {
    WindowInfo windowInfo = (WindowInfo)this.playWindow.getWindowInfo(windowIndex);
    if ((windowInfo == null) || (!isPtzAvailable())) {
      return;
    }
    P2pLoginInfo loginInfo = getP2pLoginInfo(windowIndex, 0);
    if (loginInfo == null) {
      return;
    }
    if (loginInfo.loginHandle == 0L) {
      P2pLoginManager2.getInstance().release(loginInfo.loginKey);
      return;
    }
    INetSDK.SDKPTZControl(loginInfo.loginHandle, windowInfo.getChannelNum(), command, param1, param2, (byte)0, step);
    P2pLoginManager2.getInstance().release(loginInfo.loginKey);
  }
  
  /**
   * Handles player results. Type 1 results are posted to the handler, which closes an active
   * instant playback for a playback-camera index, deactivates the base window and stops the EPTZ
   * flash. Other results build a "Device-Channel" name and go to notifyPlayResult for
   * playback-camera indexes or to handleStreamResult for base indexes.
   */
  @Override
  public void onPlayerResult(final int windowIndex, int resultCode, int connectType)
  {
    LogHelper.d("LivePreviewManager", "onPlayerResult:" + windowIndex + "resultCode:" + resultCode + ",type:" + connectType, null);
    Log.i("32752", "livepreview onPlayerResult->windex:" + windowIndex + " resultCode->" + resultCode + "" + " ,type->" + connectType, null);
    
    // Window info is always read at the base index, so results from a playback camera are resolved
    // through the base window's key.
    final int channelIndex = stripPlaybackOffset(windowIndex);
    if (connectType == 1)
    {
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (LivePreviewManager.this.focusedWindow == channelIndex) {}
          if ((windowIndex >= LivePreviewManager.PLAYBACK_WINDOW_OFFSET) && (LivePreviewManager.this.playbackActive))
          {
            LivePreviewManager.this.closePlayback(channelIndex, false);
            LivePreviewManager.this.playWindow.setWindowActive(channelIndex, false);
          }
          if (LivePreviewManager.this.playWindow != null) {
            LivePreviewManager.this.playWindow.stopFlash(channelIndex, LivePreviewManager.this.getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IPlayWindow.FlashMode.Normal);
          }
        }
      });
    }
    else
    {
      WindowInfo info = (WindowInfo)this.playWindow.getWindowInfo(channelIndex);
      if (info == null) {
        return;
      }
      if (info.deviceKey == null)
      {
        // A window with info but no device key still gets its result reported, with an empty name.
        handleStreamResult(channelIndex, "", resultCode);
        return;
      }
      String deviceSN = info.deviceKey.deviceSN;
      Channel channel = findChannel(info);
      Device device = DeviceManager.getInstance().getDeviceBySN(deviceSN);
      
      String deviceName = null;
      if (device != null)
      {
        deviceName = device.getDeviceName();
        String channelName;
        if (channel == null) {
          // Falls back to a two-digit one-based label when the channel is unknown, e.g. channel
          // number 4 gives "Channel 05"; Locale.US keeps the digits ASCII.
          channelName = "Channel " + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(info.channelNum + 1) });
        } else {
          channelName = channel.getName();
        }
        deviceName = deviceName + "-" + channelName;
      }
      else
      {
        // When the device is not in DeviceManager, the result is dropped without any message.
        return;
      }
      if (windowIndex >= PLAYBACK_WINDOW_OFFSET)
      {
        notifyPlayResult(channelIndex, deviceName, resultCode);
      }
      else if ((windowIndex < PLAYBACK_WINDOW_OFFSET) || (!this.playbackActive))
      {
        handleStreamResult(channelIndex, deviceName, resultCode);
      }
    }
  }
  
  @Override
  public void onPlayerStatus(int windowIndex, int proto, int status, int value) {}
  
  /**
   * Forwards each ready frame to the listener and, when a snapshot path is set, takes a snapshot
   * on the UI thread; that snapshot is taken only when the window is valid and has both a device
   * and a channel.
   */
  @Override
  public void onFrameReady(final int windowIndex)
  {
    if (this.listener != null) {
      this.listener.onFrameReady(windowIndex);
    }
    if (!TextUtils.isEmpty(this.snapshotPath)) {
      this.activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          if ((LivePreviewManager.this.playWindow == null) || (!LivePreviewManager.this.playWindow.isWindowValid(windowIndex)) || (LivePreviewManager.this.getDevice(windowIndex) == null) || (LivePreviewManager.this.getChannel(windowIndex) == null)) {
            return;
          }
          String path = LivePreviewManager.this.snapshotPath + LivePreviewManager.this.getDevice(windowIndex).getSN() + "_" + LivePreviewManager.this.getChannel(windowIndex).getNum() + ".jpg";
          
          LivePreviewManager.this.takeSnapshot(windowIndex, path, false);
        }
      });
    }
  }
  
  /**
   * Leaves instant playback: it tells the listener, clears playbackActive and pendingWindow and
   * resets playback. With isNeedRefresh it also reactivates and focuses the base window so live
   * video resumes.
   */
  public void closePlayback(int windowIndex, boolean isNeedRefresh)
  {
    if (this.playbackActive)
    {
      LogHelper.d("playback", "关闭即时回放", null);
      if (this.listener != null) {
        this.listener.onPlaybackChanged(false, windowIndex);
      }
      this.playbackActive = false;
      this.pendingWindow = -1;
      resetPlayback();
      if (isNeedRefresh)
      {
        this.playWindow.setWindowActive(windowIndex, true);
        this.playWindow.focusWindow(windowIndex);
      }
    }
  }
  
  /**
   * Starts a loopback-RTSP preview in one window: buildRtspUrl runs on a new thread because it
   * decrypts the password and queries the P2P port, and the result is applied on the main thread.
   * There the play info and a new preview cell are set, all windows are refreshed and the listener
   * gets onRefreshState(false); a null play info stops the step.
   */
  public void startPreview(final Channel channel, final int windowIndex)
  {
    Observable
      .create(new Observable.OnSubscribe()
      {
        @Override
        public void call(Object subscriber)
        {
          generateRtspUrl((Subscriber)subscriber);
        }
        
        public void generateRtspUrl(Subscriber<? super String> subscriber)
        {
          String rtspUrl = LivePreviewManager.this.buildRtspUrl(channel);
          Log.i("32752", "livepreview generateRTSPUrl");
          subscriber.onNext(rtspUrl);
        }
      })
      .subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1()
      {
        @Override
        public void call(Object o)
        {
          onUrlReady((String)o);
        }
        
        public void onUrlReady(String rtspUrl)
        {
          String deviceSN = channel.getDeviceSN();
          Log.i("32752", "livepreview generateRTSPUrls  deviceSn->" + deviceSN);
          PlayInfo info = LivePreviewManager.this.buildPlayInfo(channel.getNum(), rtspUrl, deviceSN);
          if (info == null) {
            return;
          }
          LivePreviewManager.this.playWindow.setPlayInfo(windowIndex, info);
          
          WindowCell cell = new WindowCell();
          LivePreviewManager.this.playWindow.setWindowTag(windowIndex, "PREVIEW_WINCELL", cell);
          LivePreviewManager.this.playWindow.refreshAll();
          if (LivePreviewManager.this.listener != null) {
            LivePreviewManager.this.listener.onRefreshState(false);
          }
        }
      });
  }
  
  /**
   * The listener is stored both in the superclass and here, so both see the same object.
   */
  public void setListener(PreviewListener listener)
  {
    super.setListener(listener);
    this.listener = listener;
  }
  
  /**
   * A null window skips the superclass and only clears the field, leaving whatever the superclass
   * holds.
   */
  @Override
  public void setPlayWindow(PlayWindow window)
  {
    if (window != null) {
      super.setPlayWindow(window);
    } else {
      this.playWindow = null;
    }
  }
  
  /**
   * Handles a device event on the handler thread. The listener is told first, then a talk on that
   * device is stopped, the device's windows on the current page are disconnected (only while a
   * listener is set), a disconnect-all-talk message is sent and PlayBusiness is notified.
   */
  @Override
  public void onDeviceEvent(final String deviceSN, final int event)
  {
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (LivePreviewManager.this.listener != null) {
          LivePreviewManager.this.listener.onDeviceStateChanged(deviceSN, event);
        }
        if ((LivePreviewManager.this.talkActive) && (deviceSN.equals(LivePreviewManager.this.lastDeviceSN))) {
          LivePreviewManager.this.stopTalk(true);
        }
        if (LivePreviewManager.this.listener != null) {
          LivePreviewManager.this.disconnectDevice(deviceSN);
        }
        LivePreviewManager.this.disconnectAllTalk();
        PlayBusiness.getInstance().onDeviceEvent(deviceSN);
      }
    });
  }
  
  /**
   * Rebuilds every window from a channel list whose index i becomes window i. It first reports the
   * layout, stops talk, closes playback and clears all windows; null or unresolvable channels
   * leave their window empty. Each filled window is forced to stream type 3 before it gets its
   * info and preview cell, and one refreshAll is done at the end.
   */
  public void startPreviewAll(List<Channel> channelList)
  {
    if (this.listener != null) {
      this.listener.onLayoutChanged(this.playWindow.getSplitNumber(), false);
    }
    stopTalk(true);
    closePlayback(this.pendingWindow, false);
    this.playWindow.closeAll();
    this.playWindow.resetWindows();
    for (int i = 0; i < channelList.size(); i++)
    {
      Channel channel = (Channel)channelList.get(i);
      if (channel != null)
      {
        PreviewInfo previewInfo = createPreviewInfo(channel);
        if (previewInfo != null)
        {
          previewInfo.streamType = 3;
          this.playWindow.setPlayInfo(i, previewInfo);
          this.playWindow.setWindowType(i, previewInfo.streamType);
          
          WindowCell item = new WindowCell();
          this.playWindow.setWindowTag(i, "PREVIEW_WINCELL", item);
        }
      }
    }
    this.playWindow.refreshAll();
    if (this.listener != null) {
      this.listener.onRefreshState(false);
    }
  }
  
  /**
   * Fills one window from preview info and focuses it; it returns true only when preview info
   * could be built, and the listener sees the layout change even when the method returns false.
   */
  public boolean startPreviewWindow(int windowIndex, Channel channel)
  {
    if (this.listener != null) {
      this.listener.onLayoutChanged(this.playWindow.getSplitNumber(), this.useSubStream);
    }
    if (channel != null)
    {
      PreviewInfo previewInfo = createPreviewInfo(channel);
      if (previewInfo != null)
      {
        this.playWindow.setPlayInfo(windowIndex, previewInfo);
        
        WindowCell item = new WindowCell();
        this.playWindow.setWindowTag(windowIndex, "PREVIEW_WINCELL", item);
        
        this.playWindow.focusWindow(windowIndex);
        if (this.listener != null) {
          this.listener.onRefreshState(this.useSubStream);
        }
        return true;
      }
      return false;
    }
    return false;
  }
  
  /**
   * Same URL-building path as startPreview, but the window is focused instead of refreshing all
   * windows, and the listener gets the current useSubStream value.
   */
  public void restartPreview(final Channel channel, final int windowIndex)
  {
    Observable.create(new Observable.OnSubscribe()
    {
      public void generateRtspUrl(Subscriber<? super String> subscriber)
      {
        String rtspUrl = LivePreviewManager.this.buildRtspUrl(channel);
        Log.i("32752", "livepreview generateRTSPUrl");
        subscriber.onNext(rtspUrl);
      }
      
      @Override
      public void call(Object subscriber)
      {
        generateRtspUrl((Subscriber)subscriber);
      }
    })
      .subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1()
      {
        @Override
        public void call(Object o)
        {
          onUrlReady((String)o);
        }
        
        public void onUrlReady(String rtspUrl)
        {
          String deviceSN = channel.getDeviceSN();
          Log.i("32752", "livepreview generateRTSPUrl  deviceSn->" + deviceSN);
          PlayInfo info = LivePreviewManager.this.buildPlayInfo(channel.getNum(), rtspUrl, deviceSN);
          if (info == null) {
            return;
          }
          LivePreviewManager.this.playWindow.setPlayInfo(windowIndex, info);
          
          WindowCell cell = new WindowCell();
          LivePreviewManager.this.playWindow.setWindowTag(windowIndex, "PREVIEW_WINCELL", cell);
          
          LivePreviewManager.this.playWindow.focusWindow(windowIndex);
          if (LivePreviewManager.this.listener != null) {
            LivePreviewManager.this.listener.onRefreshState(LivePreviewManager.this.useSubStream);
          }
        }
      });
  }
  
  public void setSnapshotPath(String snapshotPath)
  {
    this.snapshotPath = snapshotPath;
  }
  
  /**
   * Shows progress for a base window only when it is on the current page; results for other pages
   * are dropped.
   */
  @Override
  public void onPlayProgress(int windowIndex)
  {
    int pos = stripPlaybackOffset(windowIndex);
    if (isWindowInPage(pos))
    {
      setWindowState(PlayerManager.WIN_STATES.PROGRESS, pos, null);
      if (this.listener != null) {
        this.listener.onProgress(pos);
      }
    }
  }
  
  @Override
  public void onStreamInfo(int windowIndex, int status)
  {
    if (this.listener != null) {
      this.listener.onStreamInfo(windowIndex, status);
    }
  }
  
  public void setLastDeviceSN(String deviceSN)
  {
    this.lastDeviceSN = deviceSN;
  }
  
  public void setNeedsRefresh(boolean needsRefresh)
  {
    this.needsRefresh = needsRefresh;
  }
  
  /**
   * After the superclass handles the end of playback, closing is posted to the handler with
   * refresh on, so the window goes back to live preview.
   */
  @Override
  public void onPlaybackEnded(final int windowIndex)
  {
    super.onPlaybackEnded(windowIndex);
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        int channelIndex = LivePreviewManager.this.stripPlaybackOffset(windowIndex);
        LogHelper.d("playback", "即时回放结束回调，跳转到监视", null);
        LivePreviewManager.this.closePlayback(channelIndex, true);
      }
    });
  }
  
  public void setPlaybackActive(boolean active)
  {
    this.playbackActive = active;
  }
  
  public void setTalkActive(boolean active)
  {
    this.talkActive = active;
  }
  
  /**
   * Resets the selected window, then redraws each position of the given page from its window
   * state: 0 shows playing, 1 and 4 show refresh, 3 shows progress, and anything else or an empty
   * window shows normal. Example: split 9 on page 1 covers positions 9 to 17.
   */
  public void refreshWindows(int splitNumber, int currentPage)
  {
    int begin = splitNumber * currentPage;
    int end = splitNumber * (currentPage + 1);
    
    resetWindow(this.playWindow.getSelectedWindowIndex());
    for (int i = begin; i < end; i++)
    {
      int windowIndex = this.playWindow.getWindowIndexAt(i);
      
      Object info = this.playWindow.getWindowInfo(windowIndex);
      if (info == null)
      {
        showNormalWindow(windowIndex);
      }
      else
      {
        int state = this.playWindow.getWindowState(windowIndex);
        switch (state)
        {
        case 0: 
          showPlayingWindow(windowIndex);
          break;
        case 4: 
        case 1: 
          showRefreshWindow(windowIndex);
          break;
        case 3: 
          showProgressWindow(windowIndex);
          break;
        default: 
          showNormalWindow(windowIndex);
        }
      }
    }
  }
  
  /**
   * Does nothing unless a talk is active; the stop request carries no device, and talkActive is
   * cleared afterwards.
   */
  public void stopTalk(boolean isNeedResetWindow)
  {
    if (!this.talkActive) {
      return;
    }
    TalkStopParams param = new TalkStopParams();
    param.device = null;
    TalkManager.getInstance().stopTalk(param);
    this.talkActive = false;
  }
  
  /**
   * Only call states 1 and 7 reach the listener, as a hang-up.
   */
  @Override
  public void invoke(long window, NET_VTP_CALL_STATE_INFO infoCallStateInfo)
  {
    LogHelper.d("door", "VTO主动挂断,emCallState:" + infoCallStateInfo.emCallState, null);
    if (((infoCallStateInfo.emCallState == 1) || (infoCallStateInfo.emCallState == 7)) && 
      (this.listener != null)) {
      this.listener.onHangUp();
    }
  }
  
  /**
   * Returns true only for events it handled: 12291 and 12299 go to the listener as call start and
   * stop, and 12295 becomes message 127 for the matching window. Any other event returns false.
   */
  @Override
  public boolean invoke(int event, long loginHandle, Object data, String deviceIp, int devicePort)
  {
    boolean isCallStartCallback = false;LogHelper.d("door", "异常回调:" + event, null);
    switch (event)
    {
    case 12291: 
      isCallStartCallback = true;
      if (this.listener != null) {
        this.listener.onCallStarted(loginHandle);
      }
      break;
    case 12299: 
      isCallStartCallback = true;
      if (this.listener != null) {
        this.listener.onCallStopped(loginHandle);
      }
      break;
    // For 12295, data must be a DEV_PLAY_RESULT. Results for windows off the current page, or
    // without info, device or channel, are ignored.
    case 12295: 
      if (this.playWindow == null) {
        return false;
      }
      long lPlayHandle = ((DEV_PLAY_RESULT)data).lPlayHandle;
      int windowIndex = this.playWindow.findWindowByHandle(lPlayHandle);
      if (!isIndexInCurrentPage(windowIndex)) {
        return false;
      }
      WindowInfo wi = (WindowInfo)this.playWindow.getWindowInfo(windowIndex);
      if (wi == null) {
        return false;
      }
      String deviceSN = wi.deviceKey.deviceSN;
      DeviceManager deviceManager = DeviceManager.getInstance();
      Device device = deviceManager.getDeviceBySN(deviceSN);
      if (device == null) {
        return false;
      }
      int channel = wi.channelNum;
      ChannelManager channelManager = ChannelManager.getInstance();
      Channel ch = channelManager.getChannel(deviceSN, channel);
      if (ch == null) {
        return false;
      }
      String str = null;
      int resultCode = ((DEV_PLAY_RESULT)data).dwResultCode;
      // Result code 1 gets the no-permission text; every other code gets the generic
      // connection-failed text.
      if (resultCode == 1)
      {
        str = this.activity.getString(R.string.common_msg_no_permission);
      }
      else
      {
        str = this.activity.getString(R.string.common_connect_failed);
      }
      isCallStartCallback = true;
      Bundle b1 = new Bundle();
      b1.putInt("num", windowIndex);
      b1.putString("textName", str);
      sendMessage(127, b1);
    }
    return isCallStartCallback;
  }
  
  /**
   * Also clears the listener, so after registerDvrCallback a listener must be set again before
   * callbacks reach the UI.
   */
  public void unregisterDvrCallback()
  {
    INetSDK.SetDVRMessCallBack(null);
    INetSDK.SetVTPCallStateCallBack(null);
    this.listener = null;
  }
  
  public void registerDvrCallback()
  {
    INetSDK.SetDVRMessCallBack(this);
    INetSDK.SetVTPCallStateCallBack(this);
  }
  
  public boolean isPlaybackOn()
  {
    return this.playbackActive;
  }
  
  public boolean isTalkOn()
  {
    return this.talkActive;
  }
  
  public int getFocusedWindow()
  {
    return this.focusedWindow;
  }
  
  public String getLastDeviceSN()
  {
    return this.lastDeviceSN;
  }
  
  public int getPendingWindow()
  {
    return this.pendingWindow;
  }
  
  public void setFocusedWindow(int focusedWindow)
  {
    this.focusedWindow = focusedWindow;
  }
  
  public void setPendingWindow(int pendingWindow)
  {
    this.pendingWindow = pendingWindow;
  }
  
  public boolean isSubStream()
  {
    return this.useSubStream;
  }
  
  /**
   * Returns the cell stored under "PREVIEW_WINCELL" by the preview start methods, or null when
   * none was set.
   */
  public WindowCell getWindowCell(int windowIndex)
  {
    return (WindowCell)this.playWindow.getWindowTag(windowIndex, "PREVIEW_WINCELL");
  }
  
  public List<Integer> getSelectedWindows()
  {
    return this.selectedWindows;
  }
  
  public int getChannelOffset()
  {
    return this.channelOffset;
  }
  
  /**
   * Normal state turns off all three toolbar flashes.
   */
  public void showNormalWindow(int windowIndex)
  {
    setWindowState(PlayerManager.WIN_STATES.NORMAL, windowIndex, null);
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IPlayWindow.FlashMode.Normal);
    
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IPlayWindow.FlashMode.Normal);
    
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IPlayWindow.FlashMode.Normal);
  }
  
  public int getDefaultSplitNumber()
  {
    return this.defaultSplitNumber;
  }
  
  /**
   * Sets playing state, then makes each toolbar flash follow its feature: record while recording,
   * talk while the cell is talking, EPTZ while PTZ is enabled.
   */
  public void showPlayingWindow(int windowIndex)
  {
    setWindowState(PlayerManager.WIN_STATES.PLAYING, windowIndex, null);
    if (this.playWindow.isRecording(windowIndex)) {
      this.playWindow.startFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IPlayWindow.FlashMode.Normal);
    } else {
      this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IPlayWindow.FlashMode.Normal);
    }
    if (isWindowTalking(windowIndex)) {
      this.playWindow.startFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IPlayWindow.FlashMode.Normal);
    } else {
      this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IPlayWindow.FlashMode.Normal);
    }
    if (isPtzEnabled(windowIndex)) {
      this.playWindow.startFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IPlayWindow.FlashMode.Normal);
    } else {
      this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IPlayWindow.FlashMode.Normal);
    }
  }
  
  /**
   * Collects channel ids for every camera key that resolves to a channel; when the camera map is
   * null the result is an empty list rather than null.
   */
  public ArrayList<Integer> getOnlineChannelIds()
  {
    ArrayList<Integer> onlineChannelIds = new ArrayList();
    
    Map<Integer, CameraInfo> cameraInfos = this.playWindow.getAllCameras();
    if (cameraInfos == null) {
      return onlineChannelIds;
    }
    for (Map.Entry<Integer, CameraInfo> entry : cameraInfos.entrySet())
    {
      Channel channel = getChannel(entry.getKey());
      if (channel != null) {
        onlineChannelIds.add(Integer.valueOf(channel.getId()));
      }
    }
    return onlineChannelIds;
  }
  
  /**
   * Progress state turns off all three toolbar flashes, the same as the normal state.
   */
  public void showProgressWindow(int windowIndex)
  {
    setWindowState(PlayerManager.WIN_STATES.PROGRESS, windowIndex, null);
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IPlayWindow.FlashMode.Normal);
    
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IPlayWindow.FlashMode.Normal);
    
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IPlayWindow.FlashMode.Normal);
  }
  
  /**
   * Refresh state turns off all three toolbar flashes too.
   */
  public void showRefreshWindow(int windowIndex)
  {
    setWindowState(PlayerManager.WIN_STATES.REFRESH, windowIndex, null);
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.RECORD), IPlayWindow.FlashMode.Normal);
    
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.TALK), IPlayWindow.FlashMode.Normal);
    
    this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IPlayWindow.FlashMode.Normal);
  }
  
  /**
   * Scans the current page's positions and stops at the first occupied window; an empty page
   * returns false.
   */
  public boolean hasVisibleWindow()
  {
    int currentPage = this.playWindow.getCurrentPage();
    int pageCellNumber = this.playWindow.getPageCellNumber();
    int begin = pageCellNumber * currentPage;
    int end = pageCellNumber * (currentPage + 1);
    
    boolean hasOccupied = false;
    for (int i = begin; i < end; i++)
    {
      int windowIndex = this.playWindow.getWindowIndexAt(i);
      boolean isOccupied = this.playWindow.isWindowOccupied(windowIndex);
      if (isOccupied)
      {
        hasOccupied = true;
        break;
      }
    }
    return hasOccupied;
  }
  
  /**
   * Changes the split only when it differs from the current cells per page.
   */
  public void setPageCellNumber(int splitNumber)
  {
    if (this.playWindow.getPageCellNumber() != splitNumber) {
      this.playWindow.setSplitNumber(splitNumber);
    }
  }
  
  /**
   * Returns the recording state of the selected window.
   */
  public boolean isSelectedWindowPlaying()
  {
    int windowIndex = this.playWindow.getSelectedWindowIndex();
    return this.playWindow.isRecording(windowIndex);
  }
  
  public Device getSelectedDevice()
  {
    int windowIndex = this.playWindow.getSelectedWindowIndex();
    return getDeviceAt(windowIndex);
  }
  
  // splitNumber is the number of seconds to play back before the window's current time.
  public void togglePlayback(int splitNumber)
  {
    // Works on the selected window and stops its EPTZ flash first. When playback is active it
    // closes playback and returns to live; otherwise a valid window gets a playback camera at
    // PLAYBACK_WINDOW_OFFSET covering the window time minus the argument up to the window time,
    // and that camera is then activated and focused.
    int windowIndex = this.playWindow.getSelectedWindowIndex();
    WindowInfo wi = (WindowInfo)this.playWindow.getWindowInfo(windowIndex);
    if (wi == null) {
      return;
    }
    boolean isEnabled = isPtzEnabled(windowIndex);
    if (isEnabled) {
      this.playWindow.stopFlash(windowIndex, getToolbarIndex(PlayerManager.TOOLBAR_IMAGE.EPTZ), IPlayWindow.FlashMode.Normal);
    }
    if (this.playbackActive)
    {
      LogHelper.d("playback", "关闭即时回放，跳转到监视", null);
      closePlayback(windowIndex, true);
    }
    else
    {
      boolean b = this.playWindow.isWindowValid(windowIndex);
      if (!b) {
        return;
      }
      LogHelper.d("playback", "开始即时回放：", null);
      this.playbackActive = true;
      this.switchingStream = false;
      this.pendingWindow = -1;
      if (this.listener != null) {
        this.listener.onPlaybackChanged(true, windowIndex);
      }
      // The playback camera is created on first use, and on later starts only its times and stream
      // type are updated.
      CameraInfo cameraInfo = this.playWindow.getCameraInfo(windowIndex);
      long currentTime = this.playWindow.getWindowTime(windowIndex);
      if (cameraInfo == null)
      {
        LogHelper.d("playback", "第一次即时回放，添加Brothercamera", null);
        PlaybackInfo item = new PlaybackInfo();
        item.deviceKey = wi.deviceKey;
        item.channelNum = wi.channelNum;
        item.streamType = MediaUtils.getStreamType(wi.getStreamType());
        // Example: window time 1000 and argument 30 give a range from 970 to 1000; the times are
        // multiplied by 1000 for Date, so they are seconds.
        item.startTime = (currentTime - splitNumber);
        item.endTime = currentTime;
        Date begin = new Date(item.startTime * 1000L);
        Date end = new Date(item.endTime * 1000L);
        LogHelper.d("playback", "时间为：" + begin.toGMTString() + "----" + end.toGMTString(), null);
        this.playWindow.setPlaybackInfo(windowIndex, PLAYBACK_WINDOW_OFFSET, item);
      }
      else
      {
        LogHelper.d("playback", "即时回放，修改Brothercamera时间", null);
        PlaybackInfo item = (PlaybackInfo)cameraInfo;
        DateTimeValue beginInDate = new DateTimeValue(this.playWindow.getWindowTime(windowIndex) - splitNumber);
        DateTimeValue endInDate = new DateTimeValue(this.playWindow.getWindowTime(windowIndex));
        
        item.startTime = (this.playWindow.getWindowTime(windowIndex) - splitNumber);
        item.endTime = this.playWindow.getWindowTime(windowIndex);
        item.streamType = MediaUtils.getStreamType(wi.getStreamType());
        
        LogHelper.d("playback", "时间为：" + beginInDate.toString() + "----" + endInDate.toString() + "-----码流：" + item.streamType, null);
        this.playWindow.setPlaybackInfo(windowIndex, PLAYBACK_WINDOW_OFFSET, item);
      }
      this.playWindow.setWindowActive(windowIndex, true);
      this.playWindow.focusWindow(windowIndex);
    }
  }
  
  /**
   * Same mapping as stripPlaybackOffset.
   */
  public int toWindowIndex(int windowIndex)
  {
    return windowIndex >= PLAYBACK_WINDOW_OFFSET ? windowIndex - PLAYBACK_WINDOW_OFFSET : windowIndex;
  }
  
  /**
   * Posts message 126 with the disConnectAllTalk flag instead of stopping talks here.
   */
  public void disconnectAllTalk()
  {
    Bundle b = new Bundle();
    b.putBoolean("disConnectAllTalk", true);
    sendMessage(126, b);
  }
  
  /**
   * Maps a playback-camera index to its base window, needs window info there, converts the window
   * to its position and checks that position against the current page. Example: 4 cells on page 1
   * accepts positions 4 to 7; a window without info is never in the page.
   */
  public boolean isIndexInCurrentPage(int windowIndex)
  {
    int pos = stripPlaybackOffset(windowIndex);
    Object wi = this.playWindow.getWindowInfo(pos);
    if (wi == null) {
      return false;
    }
    pos = this.playWindow.getWindowPosition(pos);
    int currentPage = this.playWindow.getCurrentPage();
    int pageCellNumber = this.playWindow.getPageCellNumber();
    return (pos >= pageCellNumber * currentPage) && (pos < pageCellNumber * (currentPage + 1));
  }
}
