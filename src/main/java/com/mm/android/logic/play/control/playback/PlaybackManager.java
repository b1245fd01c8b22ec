/*
 * Drives recorded-video playback across the windows of a shared multi-window player. A caller
 * starts a record search per window with startPlaybackTask or startPlaybackTaskWithType, which
 * registers a PlaybackTask in pendingTasks under lock. onRecordFound turns the result into a
 * PlaybackCell for the timeline, tags the window with it, posts a playback request and, when the
 * target index allows, calls prepareWindow, which installs a PlaybackInfo and starts play. Player
 * outcomes come back through onPlayerResult, and device messages through the SDK callback
 * registered in the constructor or register() and cleared by destroy() or release(). The mode
 * field decides whether player calls are asynchronous, with outcomes arriving later, or
 * synchronous, with their return code fed straight into onPlayerResult.
 */
package com.mm.android.logic.play.control.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Interface.IPlayWindow.FlashMode;
import com.mm.camera.CameraInfo;
import com.mm.camera.DateTimeValue;
import com.mm.camera.DeviceKey;
import com.mm.camera.LiveInfo;
import com.mm.camera.PlayInfo;
import com.mm.camera.PlaybackInfo;
import com.mm.camera.WindowInfo;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.logic.R;
import com.mm.android.logic.buss.play.PlayBusiness;
import com.mm.android.logic.buss.playback.PlaybackTask;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.play.control.PlayerManager;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.logic.utility.PlaybackDeviceCache;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.progressbar.timebar.TimeSegment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseSparseArrays"})
public class PlaybackManager extends PlayerManager implements CB_fMessageCallBack, PlaybackTask.RecordSearchListener
{
  public static final int MODE_FRAME = 1;
  public static final int MODE_NORMAL = 0;
  public static final int MODE_REVERSE = 2;
  public static final int MODE_SKIP = 3;
  public static final int NO_WINDOW = -1;
  public static final int TYPE_FILE = 0;
  public static final int TYPE_TIME = 1;
  // Upper bound of the window indices that getActiveChannelIds scans.
  private static final int MAX_WINDOWS = 256;
  // Equals the 8x ceiling that changeSpeed and stepSpeed apply when doubling the speed.
  private static final float MAX_SPEED = 8.0F;
  // Set by setDateString and copied into every playback request bundle under the "DateString" key.
  private String dateString;
  private PlaybackListener listener;
  // 0 selects the asynchronous player calls, whose outcome arrives later through callbacks; any
  // other value uses the synchronous calls and passes their return code to onPlayerResult right
  // away.
  private int mode = 0;
  // When false, the next successful start or seek result skips its success window message once and
  // sets this back to true.
  private boolean postMessage = true;
  // -1 lets every successful search start playing; any other value lets only a search whose own
  // target index equals it update the time range and play.
  private int targetIndex = -1;
  // While true, onTimeUpdate returns right after the base class call; seekWindow and
  // onPlayerResult set it back to false.
  private boolean suppressCallback = false;
  // Only read in asynchronous mode: -1 makes seekWindow seek by absolute time, and any other value
  // seeks by offset.
  private int playMode = 1;
  // Holds at most one search task per window index; every read and write is done while holding
  // lock.
  private Map<Integer, PlaybackTask> pendingTasks = new HashMap();
  // Zero-length array used only as the monitor that guards pendingTasks.
  private byte[] lock;

  public PlaybackManager(Activity activity)
  {
    super(activity);
    // The order given here fixes the toolbar slots that getToolbarIndex later resolves for the
    // EPTZ, RECORD and SPEED images.
    setToolbarImages(new TOOLBAR_IMAGE[] { TOOLBAR_IMAGE.EPTZ, TOOLBAR_IMAGE.RECORD, TOOLBAR_IMAGE.SPEED });
    this.lock = new byte[0];

    // Routes SDK device messages to invoke() on this instance until destroy() or release() clears
    // the callback.
    INetSDK.SetDVRMessCallBack(this);
  }

  // Leaves frame-by-frame mode only when the window's "framePlay" tag is present and true, and
  // resets the tag so later calls see normal play; a missing tag counts as false.
  private void clearFramePlay(int currentWindowIndex) {
    if ((playWindow.getWindowTag(currentWindowIndex, "framePlay") != null) && (((Boolean)playWindow.getWindowTag(currentWindowIndex, "framePlay")).booleanValue()))
    {
      playWindow.exitFramePlay(currentWindowIndex);
      playWindow.setWindowTag(currentWindowIndex, "framePlay", Boolean.valueOf(false));
    }
  }

  // In synchronous mode the start result is reported with result source 0, one of the two sources
  // onPlayerResult treats as a playback start for its success message.
  private void startWindowPlay(int winIndex) {
    if (this.mode == 0) {
      playWindow.playAsync(winIndex);
    } else {
      int winRet = playWindow.play(winIndex);
      if (this.listener != null)
        onPlayerResult(winIndex, winRet, 0);
    }
  }

  // Pauses the window; in synchronous mode the result is reported with source 2, so it never
  // triggers the success message.
  private void stopWindowPlay(int winIndex)
  {
    if (this.mode == 0) {
      playWindow.pauseAsync(winIndex);
    } else {
      int result = playWindow.pause(winIndex);
      if (this.listener != null)
        onPlayerResult(winIndex, result, 2);
    }
  }

  // Resumes a paused window; in synchronous mode the result goes to onPlayerResult with source 3.
  private void reverseWindowPlay(int winIndex)
  {
    if (this.mode == 0) {
      playWindow.resumeAsync(winIndex);
    } else {
      int result = playWindow.resume(winIndex);
      if (this.listener != null)
        onPlayerResult(winIndex, result, 3);
    }
  }

  // Shifts the caller's record type up by one for PlaybackInfo, so 0 becomes 1, 1 becomes 2 and 2
  // becomes 3; any other input falls through to 0.
  private int mapRecordType(int recordType)
  {
    int recordTypeTemp = 0;
    switch (recordType) {
    case 0:
      recordTypeTemp = 1;
      break;
    case 1:
      recordTypeTemp = 2;
      break;
    case 2:
      recordTypeTemp = 3;
    }

    return recordTypeTemp;
  }

  // Packs the search parameters into a serializable PlaybackDeviceCache and posts it with the date
  // string as message 700; the error path of onRecordFound calls this with a null cell and null
  // times.
  private void sendPlaybackRequest(PlaybackCell cell, Channel channel, NET_TIME start, NET_TIME end, int playbackType, int recordType)
  {
    PlaybackDeviceCache deviceCache = new PlaybackDeviceCache();
    deviceCache.setCell(cell);
    deviceCache.setChannel(channel);
    deviceCache.setStartTime(start);
    deviceCache.setEndTime(end);
    deviceCache.setPlaybackType(playbackType);
    deviceCache.setRecordType(recordType);
    Bundle data = new Bundle();
    data.putString("DateString", this.dateString);
    data.putSerializable("DeviceCache", deviceCache);
    sendMessage(700, data);
  }

  // Asynchronous mode seeks by offset unless playMode is -1, in which case the same number is
  // wrapped as a DateTimeValue and used as a time; synchronous mode always seeks by time and
  // reports the result with source 4.
  private void seekWindow(int index, long offset) {
    this.suppressCallback = false;
    if (this.mode == 0) {
      if (this.playMode == 1) {
        playWindow.seekByOffset(index, offset);
      }
      else if (this.playMode == -1) {
        DateTimeValue value = new DateTimeValue(offset);
        playWindow.seekByTime(index, value);
      } else {
        playWindow.seekByOffset(index, offset);
      }
    } else {
      DateTimeValue value = new DateTimeValue(offset);
      int result = playWindow.seekByTime(index, value);
      if (this.listener != null)
        onPlayerResult(index, result, 4);
    }
  }

  // Returns the seek position in seconds from the play start, or -1 when there is no cell, no
  // record, or the time is past the last record's end. The base is the first record's start unless
  // window 0 holds a PlaybackInfo, whose play start time is used instead. A time inside a record
  // maps directly, and a time in a gap maps to the next record's start: with records 10:00-10:30
  // and 11:00-11:20 and a base of 10:00, 10:10 gives 600 and 10:40 gives 3600. A time before the
  // first record matches no case and gives -1.
  public long calcSeekOffset(long time, PlaybackCell winCell)
  {
    if (winCell == null) {
      return -1L;
    }

    List recordInfos = winCell.getRecordFiles();

    if ((recordInfos == null) || (recordInfos.size() == 0)) {
      return -1L;
    }

    int last = recordInfos.size() - 1;
    long lastEndTime = TimeUtil.toSeconds(((NET_RECORDFILE_INFO)recordInfos.get(last)).endtime);
    if (time > lastEndTime) {
    	return -1L;
    }
    
    long playStartTime = TimeUtil.toSeconds(((NET_RECORDFILE_INFO)recordInfos.get(0)).starttime);
    CameraInfo cameraInfo = playWindow.getWindowInfo(0);
    if ((cameraInfo instanceof PlaybackInfo)) {
      playStartTime = ((PlaybackInfo)cameraInfo).getPlayStartTime();
    }

    for (int i = 0; i < recordInfos.size(); ++i) {
      NET_RECORDFILE_INFO item = (NET_RECORDFILE_INFO)recordInfos.get(i);
      if ((time >= TimeUtil.toSeconds(item.starttime)) && (time <= TimeUtil.toSeconds(item.endtime))) {
        return time - playStartTime;
      }
      
      // a time between two records jumps to the start of the next one
      if (i + 1 < recordInfos.size()) {
        NET_RECORDFILE_INFO nextItem = (NET_RECORDFILE_INFO)recordInfos.get(i + 1);
        if ((time > TimeUtil.toSeconds(item.endtime)) && (time < TimeUtil.toSeconds(nextItem.starttime))) {
          return TimeUtil.toSeconds(nextItem.starttime) - playStartTime;
        }
      }
    }

    return -1L;
  }

  // Converts each record into a TimeSegment measured in whole seconds from the given date, so with
  // a midnight date a record from 01:00 to 01:30 becomes 3600 to 5400. A null list yields null,
  // and an empty list yields an empty list.
  public ArrayList<TimeSegment> buildTimeBars(
    List<NET_RECORDFILE_INFO> recordFileInfos, Date date)
  {
    ArrayList filePartList;
    if (recordFileInfos == null) {
      filePartList = null;
    }
    else {
      filePartList = new ArrayList();
      for (NET_RECORDFILE_INFO item : recordFileInfos) {
        long start = (TimeUtil.toDate(item.starttime).getTime() - date.getTime()) / 1000L;
        long end = (TimeUtil.toDate(item.endtime).getTime() - date.getTime()) / 1000L;
        filePartList.add(new TimeSegment(start, end));
      }
    }

    return filePartList;
  }

  // The callback is cleared first so no device message reaches this object during teardown; the
  // listener is cleared only after refreshWindows, because that call still notifies it of the
  // reset speeds and the stop.
  @Override
  public void destroy()
  {
    INetSDK.SetDVRMessCallBack(null);
    cancelAllTasks();
    refreshWindows();
    this.listener = null;
    super.destroy();
  }

  // The speed icon is made visible (0) first and then hidden again (8) for 1x, so normal speed
  // shows no badge. Each other known speed registers its drawable under a fixed key and shows it;
  // any speed outside these seven values leaves the icon visible with whatever image it had.
  public void setWindowSpeed(int winIndex, int playImageIdx, float speed) {
    playWindow.setToolbarVisibility(winIndex, playImageIdx, 0);
    if (speed == 1.0F) {
      playWindow.setToolbarVisibility(winIndex, playImageIdx, 8);
    }
    else if (speed == 0.5F) {
      playWindow.registerImage("R.drawable.playback_1_2x_h", R.drawable.playback_body_1_2x_h);
      playWindow.setToolbarImage(winIndex, playImageIdx, "R.drawable.playback_1_2x_h");
    } else if (speed == 0.25F) {
      playWindow.registerImage("R.drawable.playback_1_4x_h", R.drawable.playback_body_1_4x_h);
      playWindow.setToolbarImage(winIndex, playImageIdx, "R.drawable.playback_1_4x_h");
    } else if (speed == 0.125F) {
      playWindow.registerImage("R.drawable.playback_1_8x_h", R.drawable.playback_body_1_8x_h);
      playWindow.setToolbarImage(winIndex, playImageIdx, "R.drawable.playback_1_8x_h");
    } else if (speed == 2.0F) {
      playWindow.registerImage("R.drawable.playback_2x_h", R.drawable.playback_body_2x_h);
      playWindow.setToolbarImage(winIndex, playImageIdx, "R.drawable.playback_2x_h");
    } else if (speed == 4.0F) {
      playWindow.registerImage("R.drawable.playback_4x_h", R.drawable.playback_body_4x_h);
      playWindow.setToolbarImage(winIndex, playImageIdx, "R.drawable.playback_4x_h");
    } else if (speed == 8.0F) {
      playWindow.registerImage("R.drawable.playback_8x_h", R.drawable.playback_body_8x_h);
      playWindow.setToolbarImage(winIndex, playImageIdx, "R.drawable.playback_8x_h");
    }
  }

  // Codes 0 and 1 count as success, and only result sources 0 and 4, start and seek, send the
  // success message, so pause and resume results stay silent unless they fail. Live windows are
  // answered with a bare error text and return before the pending task is removed.
  @Override
  public void onPlayerResult(final int windowIndex, final int code, int callResult)
  {
    if (playWindow == null) {
      return;
    }
    this.suppressCallback = false;

    System.out.println("[play back]-onPlayerResult, winIndex[" + windowIndex + "]code[" + code + "]resultSource[" + callResult + "]");
    Log.i("32752", "playback onPlayerResult->  windex:" + windowIndex + " code->" + code + " , resultSource->" + callResult, null);

    CameraInfo camera = playWindow.getWindowInfo(windowIndex);
    if (camera == null) {
      System.out.println("[play back]-onPlayerResult, getCamera got null");
      return;
    }

    if ((camera instanceof LiveInfo)) {
      LiveInfo liveInfo = (LiveInfo)camera;

      if ((code == 1) || (code == 0)) {
        Log.i("nxw_result_Err.OK", "winIndex" + windowIndex + "code" + code + "resultSource" + callResult);
        if ((callResult == 0) || (callResult == 4)) {
          Log.i("nxw_result_mIsPostMsg", "mIsPostMsg" + this.postMessage + "winIndex" + windowIndex + "code" + code + "resultSource" + callResult);
          if (this.postMessage)
            sendWindowMessage(102, windowIndex, "");
          else
            this.postMessage = true;
        }
      }
      else {
        sendWindowMessage(103, windowIndex, ChannelNames.getErrorText(code, this.activity) + " - ");
      }

      return;
    }

    // If the window info is neither a PlaybackInfo nor a PlayInfo, these defaults are used for the
    // lookups below, which then report the channel as missing.
    String serialNo = "";
    int num = 0;
    CameraInfo cameraInfo = playWindow.getWindowInfo(windowIndex);
    if ((cameraInfo instanceof PlaybackInfo)) {
      PlaybackInfo info = (PlaybackInfo)cameraInfo;
      if (info == null) {
        return;
      }
      serialNo = info.deviceKey.deviceSN;
      num = info.channelNum;
    } else if ((cameraInfo instanceof PlayInfo)) {
      PlayInfo info = (PlayInfo)cameraInfo;
      if (info == null) {
        return;
      }
      serialNo = info.deviceKey.deviceSN;
      num = info.channelNum;
    }

    // The channel and device names together form the label appended to every message for this
    // window.
    Channel channel = ChannelManager.getInstance().getChannel(serialNo, num);
    Device device = DeviceManager.getInstance().getDeviceBySN(serialNo);
    if ((channel == null) || (device == null)) {
      // This branch returns without removing the window's pending task.
      sendWindowMessage(103, windowIndex, this.activity.getString(R.string.common_msg_channel_not_exist));
    }
    else {
      String name = device.getDeviceName() + "-" + channel.getName();
      if ((code == 1) || (code == 0))
      {
        if ((callResult == 0) || (callResult == 4)) {
          if (this.postMessage)
            sendWindowMessage(102, windowIndex, name);
          else {
            this.postMessage = true;
          }
        }
      }
      else {
        sendWindowMessage(103, windowIndex, ChannelNames.getErrorText(code, this.activity) + " - " + name);
      }

      // The task is dropped only once the result has been reported for a known channel and device.
      synchronized (this.lock) {
        this.pendingTasks.remove(Integer.valueOf(windowIndex));
      }
    }
  }

  // Tag 0 means success, and in that case the first and last records give the overall start and
  // end. For records from 08:00 to 10:00 the cell's offset is 28800 seconds after day start and
  // the duration is 7200 seconds; the zoom divides the bar's scale length by that duration, with a
  // zero duration replaced by 1 so the division cannot fail.
  @Override
  public void onRecordFound(int tag, final int windowIndex, Device device, Channel channel, List<NET_RECORDFILE_INFO> recordFileList, int recordServer, int recordType, int targetIndex)
  {
    if (tag == 0) {
      Log.i("info", "no error");
      final NET_TIME start = recordFileList.get(0).starttime;
      NET_TIME end = recordFileList.get(recordFileList.size() - 1).endtime;
      Date sTime = TimeUtil.toDate(start);
      Date eTime = TimeUtil.toDate(end);
      PlaybackCell winCell = new PlaybackCell();
      winCell.setDayStart(TimeUtil.toDayStart(start));
      winCell.setRecordFiles(recordFileList);
      winCell.setCurrentOffset((sTime.getTime() - winCell.getDayStart().getTime()) / 1000L);
      final long duration = (eTime.getTime() - sTime.getTime()) / 1000L;
      long windowZoomValue = duration == 0L ? 1L : duration;
      winCell.setZoom(DateSeekBar.SCALE_LENGTH / windowZoomValue);
      winCell.setRecordType(recordType);
      // The window tag is what onTimeUpdate, onWindowReplay and updateWindowState later read back.
      playWindow.setWindowTag(windowIndex, "winCell", winCell);
      sendPlaybackRequest(winCell, channel, start, end, recordServer, recordType);
      sendTargetMessage(108, windowIndex, "", targetIndex);

      // The time range changes and the window starts playing only when no target is set or this
      // search's target index matches; otherwise the cell and messages are still set but the
      // window stays idle.
      if (this.targetIndex == -1) {
        this.listener.onTimeRangeChanged(sTime, eTime);
        prepareWindow(windowIndex, channel, start, end, recordServer, recordType);
      }
      else if (this.targetIndex == targetIndex) {
        this.listener.onTimeRangeChanged(sTime, eTime);
        prepareWindow(windowIndex, channel, start, end, recordServer, recordType);
      }
    } else {
      Log.i("info", "error");
      // Any non-zero tag is reported through the error text for that code.
      sendTargetMessage(109, windowIndex, ChannelNames.getErrorText(tag, this.activity), targetIndex);
      // for this error code the request is still sent, without a cell or times
      if (tag == -2147483624) {
        sendPlaybackRequest(null, channel, null, null, recordServer, recordType);
      }
    }

    // The search has finished either way, so the window no longer counts as having a pending task.
    synchronized (this.lock) {
      this.pendingTasks.remove(Integer.valueOf(windowIndex));
    }
  }

  // Seeks a window to a position, first leaving frame mode. A window in state 1 is started first,
  // gets audio back if it was open, and is seeked only in asynchronous mode; other states are
  // seeked directly. A window in state 2 is also resumed afterwards, and the listener is told the
  // play image is now 0.
  public void seekTo(int windowIndex, long playTime) {
    if ((playWindow == null) || (playWindow.getWindowInfo(windowIndex) == null)) {
      return;
    }
    clearFramePlay(windowIndex);

    int winState = playWindow.getWindowState(windowIndex);
    if (winState == 1) {
      startWindowPlay(windowIndex);

      if (this.audioOpened)
        playWindow.openAudio(windowIndex);
      if (this.mode == 0)
        seekWindow(windowIndex, playTime);
    }
    else {
      DateTimeValue timeValue = new DateTimeValue(playTime);
      seekWindow(windowIndex, playTime);
    }

    if (winState == 2) {
      reverseWindowPlay(windowIndex);
    }
    if (this.listener != null)
      this.listener.onPlayImageStateChanged(windowIndex, 0);
  }

  // Keeps the cell's offset in seconds from day start in step with playback, so with a day start
  // of 00:00 a time of 08:15:00 stores 29700.
  @Override
  public void onTimeUpdate(int windowIndex, DateTimeValue timeValue)
  {
    super.onTimeUpdate(windowIndex, timeValue);
    if (this.suppressCallback) {
      return;
    }
    PlaybackCell winCell = (PlaybackCell)playWindow.getWindowTag(windowIndex, "winCell");
    if (winCell != null) {
      winCell.setCurrentOffset((timeValue.getSeconds() - winCell.getDayStart().getTime() / 1000L));
    }
    if (this.listener != null)
      this.listener.onTimeUpdate(windowIndex, timeValue);
  }

  // A null channel or a device unknown to DeviceManager ends in a 109 window message, sent only
  // when a listener is set; otherwise the task is registered under lock before it runs, so
  // hasPendingTask and cancelAllTasks can see it. start and end must not be null because they are
  // logged first.
  public void startPlaybackTask(int windowIndex, Channel channel, NET_TIME start, NET_TIME end, int recordType)
  {
    LogHelper.d("playback", "time:" + start.toString() + "," + end.toString(), null);
    Log.i("info", "123:" + (channel == null));
    if (channel == null) {
      if (this.listener != null) {
        sendWindowMessage(109, windowIndex, this.activity.getString(R.string.common_msg_unknow_error));
      }
    }
    else {
      Device device = DeviceManager.getInstance().getDeviceBySN(channel.getDeviceSN());
      if ((device == null) && (this.listener != null)) {
        sendWindowMessage(109, windowIndex, this.activity.getString(R.string.common_msg_unknow_error));
      } else {
        PlaybackTask task = new PlaybackTask(windowIndex, device, channel, start, end, recordType, this, false);

        synchronized (this.lock) {
          this.pendingTasks.put(Integer.valueOf(windowIndex), task);
        }
        task.execute(new String[0]);
      }
    }
  }

  // Same flow as startPlaybackTask, but it also passes a playback type to the task, and its errors
  // go out as target messages that use the window index as the target.
  public void startPlaybackTaskWithType(int windowIndex, Channel channel, NET_TIME start, NET_TIME end, int playbackType, int recordType)
  {
    LogHelper.d("playback", "time:" + start.toString() + "," + end.toString(), null);
    Log.i("info", "123:" + (channel == null));
    if (channel == null)
    {
      if (this.listener != null)
        sendTargetMessage(109, windowIndex, this.activity.getString(R.string.common_msg_unknow_error), windowIndex);
    }
    else {
      Device device = DeviceManager.getInstance().getDeviceBySN(channel.getDeviceSN());
      if ((device == null) && (this.listener != null)) {
        sendTargetMessage(109, windowIndex, this.activity.getString(R.string.common_msg_unknow_error), windowIndex);
      } else {
        PlaybackTask task = new PlaybackTask(windowIndex, device, channel, start, end, playbackType, this, recordType, false);

        synchronized (this.lock) {
          this.pendingTasks.put(Integer.valueOf(windowIndex), task);
        }
        task.execute(new String[0]);
      }
    }
  }

  // Acts only on an active window whose stream is ready and whose state is not 1. The speed
  // doubles or halves but stops at the limits, so from 4x two presses give 8x and then stay at 8x,
  // and going down stops at 0.125x. The new speed is applied and shown, the listener is notified,
  // and a window in state 2 is resumed.
  public void changeSpeed(int windowIndex, boolean isAdd)
  {
    if ((this.playWindow == null) || (!this.playWindow.isWindowActive(windowIndex))) {
      return;
    }
    clearFramePlay(windowIndex);

    if ((this.playWindow.isStreamReady(windowIndex)) && (this.playWindow.getWindowState(windowIndex) != 1))
    {
      float previous = this.playWindow.getSpeed(windowIndex);
      float spd;
      if (isAdd) {
        spd = previous;
        if (2.0F * previous <= 8.0F)
          spd = 2.0F * previous;
      }
      else {
        spd = previous;
        if (previous / 2.0F >= 0.125F)
        {
          spd = previous / 2.0F;
        }
      }
      this.playWindow.setSpeed(windowIndex, spd);
      setWindowSpeed(windowIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), spd);

      if (this.listener != null)
        this.listener.onSpeedChanged(windowIndex, spd);
      if (this.listener != null)
        this.listener.onPlayImageStateChanged(windowIndex, 0);
      if (this.playWindow.getWindowState(windowIndex) == 2)
        reverseWindowPlay(windowIndex);
    }
  }

  // The same listener is kept by the base class and here, so both the base callbacks and the
  // playback-specific ones reach it.
  public void setPlaybackListener(PlaybackListener listener)
  {
    super.setListener(listener);
    this.listener = listener;
  }

  // Posted to the handler so the listener and PlayBusiness handle the message on the handler's
  // thread.
  @Override
  public void onMessage(final String message, int arg1) {
    this.handler.post(new Runnable() {
      public void run() {
        if (PlaybackManager.this.listener != null)
          PlaybackManager.this.listener.onMessage(message, arg1);
        PlayBusiness.getInstance().handleMessage(message);
      }
    });
  }

  // Only the first record is considered: with a first record of 10:00-10:30, 10:05 gives 300,
  // while 10:45 or any later record gives -1.
  public long calcRelativeOffset(long time, PlaybackCell winCell) {
    if (winCell == null) {
      return -1L;
    }
    List recordInfos = winCell.getRecordFiles();

    if ((recordInfos == null) || (recordInfos.size() == 0)) {
      return -1L;
    }

    long winStartTime = TimeUtil.toSeconds(((NET_RECORDFILE_INFO)recordInfos.get(0)).starttime);
    long winEndTime = TimeUtil.toSeconds(((NET_RECORDFILE_INFO)recordInfos.get(0)).endtime);

    if ((time >= winStartTime) && (time <= winEndTime)) {
      return time - winStartTime;
    }

    return -1L;
  }

  // Pending searches are cancelled before the base refresh. Afterwards every window on the current
  // page is reset to 1x; for example, with 4 cells per page and page 2, windows 8 to 11 are reset.
  // The listener then gets window -1 for the stop and image updates, covering all windows.
  @Override
  public void refreshWindows()
  {
    cancelAllTasks();
    if (this.autoReplay) {
      notifyReplayState(true);
    }
    super.refreshWindows();

    int winIndex = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
    for (int i = winIndex; i < winIndex + playWindow.getPageCellNumber(); ++i) {
      setWindowSpeed(i, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
      if (this.listener != null)
        this.listener.onSpeedChanged(i, 1.0F);
    }
    if (this.listener != null) {
      this.listener.onWindowStopped(-1);
      this.listener.onPlayImageStateChanged(-1, 1);
    }
  }

  @Override
  public void onWindowChanged(int winIndex)
  {
    if (this.listener != null)
      this.listener.onWindowChanged(winIndex);
  }

  // The channel must not be null. If its device is unknown nothing is played; otherwise the window
  // gets a PlaybackInfo with times in seconds and the mapped record type, and play starts.
  public void prepareWindow(int winIndex, Channel mChannel, NET_TIME timeStart, NET_TIME timeEnd, int playbackType, int recordType)
  {
    Device device = DeviceManager.getInstance().getDeviceBySN(mChannel.getDeviceSN());
    if (device != null) {
      DeviceKey deviceKey = PlayBusiness.getInstance().getDeviceKey(device);
      PlaybackInfo camera = new PlaybackInfo();
      camera.deviceKey = deviceKey;
      camera.channelNum = mChannel.getNum();
      camera.playbackType = playbackType;
      camera.startTime = TimeUtil.toSeconds(timeStart);
      camera.endTime = TimeUtil.toSeconds(timeEnd);
      camera.recordType = mapRecordType(recordType);
      playWindow.setPlayInfo(winIndex, camera);
      startWindowPlay(winIndex);
    }
  }

  // Same guards and flow as changeSpeed, but stepping past a limit falls back to 1x instead of
  // staying put, so 8x going up or 0.125x going down both return to normal speed.
  public void stepSpeed(int windowIndex, boolean isAdd)
  {
    if ((this.playWindow == null) || (!this.playWindow.isWindowActive(windowIndex))) {
      return;
    }
    clearFramePlay(windowIndex);
    if ((this.playWindow.isStreamReady(windowIndex)) && (this.playWindow.getWindowState(windowIndex) != 1))
    {
      float previous = this.playWindow.getSpeed(windowIndex);
      float spd;
      if (isAdd) {
        spd = 1.0F;
        if (2.0F * previous <= 8.0F)
          spd = 2.0F * previous;
      }
      else {
        spd = 1.0F;
        if (previous / 2.0F >= 0.125F)
        {
          spd = previous / 2.0F;
        }
      }
      this.playWindow.setSpeed(windowIndex, spd);
      setWindowSpeed(windowIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), spd);

      if (this.listener != null)
        this.listener.onSpeedChanged(windowIndex, spd);
      if (this.listener != null)
        this.listener.onPlayImageStateChanged(windowIndex, 0);
      if (this.playWindow.getWindowState(windowIndex) == 2)
        reverseWindowPlay(windowIndex);
    }
  }

  @Override
  public void onPlayProgress(int windowIndex)
  {
    // Puts the window into its loading look before the listener is told.
    setWindowState(WIN_STATES.PROGRESS, windowIndex, null);
    if (this.listener != null)
      this.listener.onWindowProgress(windowIndex);
  }

  @Override
  public void onWindowEvent(int windowIndex, int dataEventType)
  {
    if (this.listener != null)
      this.listener.onWindowEvent(windowIndex, dataEventType);
  }

  // The value is read only when the next playback request is built.
  public void setDateString(String dateStr)
  {
    this.dateString = dateStr;
  }

  public void setPostMessage(boolean isPost) {
    this.postMessage = isPost;
  }

  // After the base handling, the cell's offset goes back to the first record's start so the
  // timeline shows the replay point. The UI reset is posted to the handler: it prepares the
  // replay, sets replay state, 1x speed, stops the EPTZ flash, and sends message 104.
  @Override
  public void onWindowReplay(final int windowIndex) {
    super.onWindowReplay(windowIndex);
    PlaybackCell winCell = (PlaybackCell)playWindow.getWindowTag(windowIndex, "winCell");
    if (winCell != null) {
      winCell.setCurrentOffset(TimeUtil.toSeconds(((NET_RECORDFILE_INFO)winCell.getRecordFiles().get(0)).starttime) - winCell.getDayStart().getTime() / 1000L);
    }

    this.handler.post(new Runnable() {
      public void run() {
        playWindow.prepareReplay(windowIndex);
        setWindowState(WIN_STATES.REPLAY, windowIndex, null);
        setWindowSpeed(windowIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
        if (listener != null)
          listener.onSpeedChanged(windowIndex, 1.0F);
        playWindow.stopFlash(windowIndex, getToolbarIndex(TOOLBAR_IMAGE.EPTZ), FlashMode.Normal);
        sendWindowMessage(104, windowIndex, "");
        notifyReplayState(true);
      }
    });
  }

  // The window's search is cancelled and removed under lock before the base stop runs, so it no
  // longer shows up in pendingTasks or getActiveChannelIds.
  @Override
  public void onWindowStopped(int windowIndex, String message)
  {
    synchronized (this.lock) {
      if (this.pendingTasks.containsKey(Integer.valueOf(windowIndex))) {
        this.pendingTasks.get(Integer.valueOf(windowIndex)).cancel(true);
        this.pendingTasks.remove(Integer.valueOf(windowIndex));
      }
    }
    super.onWindowStopped(windowIndex, message);
    setWindowSpeed(windowIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
    if (this.listener != null)
      this.listener.onSpeedChanged(windowIndex, 1.0F);
    if (this.listener != null) {
      this.listener.onWindowStopped(windowIndex);
      this.listener.onPlayImageStateChanged(windowIndex, 1);
    }
  }

  public void setAutoReplay(boolean isAuto) {
    this.autoReplay = isAuto;
  }

  // An error also drops the speed display back to 1x.
  @Override
  public void onWindowError(int windowIndex, String message) {
    super.onWindowError(windowIndex, message);
    setWindowSpeed(windowIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
    if (this.listener != null)
      this.listener.onSpeedChanged(windowIndex, 1.0F);
  }

  // Restyles every position on one page, from winPerPage*page up to but not including
  // (page+1)*winPerPage, after mapping each position to its window through getWindowIndexAt.
  // Windows without info look normal, states 0 and 2 get the playing look, 1 the replay look, 3
  // progress, 4 refresh, and any other state the normal look.
  public void refreshPage(int winPerPage, int page)
  {
    int startRefreshWindow = winPerPage * page;
    int endRefreshWindow = (page + 1) * winPerPage;

	selectWindow(playWindow.getSelectedWindowIndex());
    for (int i = startRefreshWindow; i < endRefreshWindow; ++i) {
      int mWin = playWindow.getWindowIndexAt(i);
      if (playWindow.getWindowInfo(mWin) == null)
      {
        setNormalState(mWin);
      }
      else
        switch (playWindow.getWindowState(mWin))
        {
        case 0:
        case 2:
          setPlayingState(mWin);
          break;
        case 1:
          setReplayState(mWin);
          break;
        case 3:
          setProgressState(mWin);
          break;
        case 4:
          setRefreshState(mWin);
          break;
        default:
          setNormalState(mWin);
        }
    }
  }

  @Override
  public boolean invoke(int event, long playHandle, Object dataObj, final String message, int encryptVer)
  {
    // Only this single event code is handled; every other event returns false.
    if ((event != 12296))
    {
    	return false;
    }
    else {
      // The result's play handle identifies the window, and its on-screen position decides whether
      // it belongs to the current page.
      long playHandle_temp = ((DEV_PLAY_RESULT)dataObj).lPlayHandle;
      final int windowIndex = playWindow.findWindowByHandle(playHandle_temp);
      int frontWindowIndex = playWindow.getWindowPosition(windowIndex);
      int start = playWindow.getCurrentPage() * playWindow.getPageCellNumber();
      int end = start + playWindow.getPageCellNumber();

      // only windows on the current page are reported
      if ((frontWindowIndex >= start) && (frontWindowIndex < end)) {
        // Returns false when there is no window info or when device or channel lookups fail, so
        // only windows tied to a known channel are reported.
        WindowInfo camera = (WindowInfo)playWindow.getWindowInfo(windowIndex);
        if (camera == null) {
          return false;
        }
        String serialNo = camera.deviceKey.deviceSN;
        Device device = DeviceManager.getInstance().getDeviceBySN(serialNo);
        if (device == null)
          return false;

        Channel channel = ChannelManager.getInstance().getChannel(serialNo, camera.channelNum);
        if (channel == null) {
          return false;
        }
        final String message_temp = this.activity.getString(R.string.common_msg_no_permission);
        // The error is posted to the handler so onWindowError runs there, and true is returned
        // right away.
        this.handler.post(new Runnable() {
          public void run() {
            PlaybackManager.this.onWindowError(windowIndex, message_temp);
          }
        });
        return true;
      }
    }
    return false;
  }

  // Does the same teardown as destroy() without the base class destroy, so register() can attach
  // the callback again later.
  public void release()
  {
    INetSDK.SetDVRMessCallBack(null);
    cancelAllTasks();
    refreshWindows();
    this.listener = null;
  }

  public void register() {
    INetSDK.SetDVRMessCallBack(this);
  }

  public boolean isAutoReplay() {
    return this.autoReplay;
  }

  // Cancels each registered task, with interruption allowed, and empties the map while holding the
  // lock.
  public void cancelAllTasks() {
    synchronized (this.lock) {
      for (Map.Entry item : this.pendingTasks.entrySet()) {
        ((PlaybackTask)item.getValue()).cancel(true);
      }
      this.pendingTasks.clear();
    }
  }

  // Gathers channel ids from windows 0 to 255 that have info and a channel, then adds the channel
  // of every pending search; a channel that is both playing and being searched appears twice.
  public ArrayList<Integer> getActiveChannelIds()
  {
    ArrayList ids = new ArrayList();
    for (int i = 0; i < MAX_WINDOWS; ++i) {
      if ((playWindow.getWindowInfo(i) != null) && (getChannel(i) != null)) {
        ids.add(Integer.valueOf(getChannel(i).getId()));
      }
    }
    synchronized (this.lock) {
      for (Map.Entry entry : this.pendingTasks.entrySet()) {
        PlaybackTask task = (PlaybackTask)entry.getValue();
        ids.add(Integer.valueOf(task.channel.getId()));
      }
    }
    return ids;
  }

  public void setTargetIndex(int targetIndex)
  {
    this.targetIndex = targetIndex;
  }

  public void setPlayMode(int playMode) {
    this.playMode = playMode;
  }

  public void setNormalState(int winIndex) {
    setWindowState(WIN_STATES.NORMAL, winIndex, null);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.RECORD), FlashMode.Normal);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.EPTZ), FlashMode.Normal);
    setWindowSpeed(winIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
    if (this.listener != null)
      this.listener.onSpeedChanged(winIndex, 1.0F);
  }

  // The RECORD image flashes only while the window records, and the EPTZ image only while PTZ is
  // on; the speed display is not touched.
  public void setPlayingState(int winIndex) {
    setWindowState(WIN_STATES.PLAYING, winIndex, null);
    if (this.playWindow.isRecording(winIndex))
      playWindow.startFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.RECORD), FlashMode.Normal);
    else {
      playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.RECORD), FlashMode.Normal);
    }

    if (isPtzEnabled(winIndex))
      playWindow.startFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.EPTZ), FlashMode.Normal);
    else
      playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.EPTZ), FlashMode.Normal);
  }

  // As with the normal, refresh and replay looks, both flashes stop and the speed display returns
  // to 1x.
  public void setProgressState(int winIndex)
  {
    setWindowState(WIN_STATES.PROGRESS, winIndex, null);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.RECORD), FlashMode.Normal);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.EPTZ), FlashMode.Normal);
    setWindowSpeed(winIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
    if (this.listener != null)
      this.listener.onSpeedChanged(winIndex, 1.0F);
  }

  public void setRefreshState(int winIndex)
  {
    setWindowState(WIN_STATES.REFRESH, winIndex, null);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.RECORD), FlashMode.Normal);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.EPTZ), FlashMode.Normal);
    setWindowSpeed(winIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
    if (this.listener != null)
      this.listener.onSpeedChanged(winIndex, 1.0F);
  }

  public void setReplayState(int winIndex)
  {
    setWindowState(WIN_STATES.REPLAY, winIndex, null);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.RECORD), FlashMode.Normal);
    playWindow.stopFlash(winIndex, getToolbarIndex(TOOLBAR_IMAGE.EPTZ), FlashMode.Normal);
    setWindowSpeed(winIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
    if (this.listener != null)
      this.listener.onSpeedChanged(winIndex, 1.0F);
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  // True from startPlaybackTask until the search result, a stop, or a cancel removes the entry.
  public boolean hasPendingTask(int winIndex) {
    synchronized (this.lock) {
      return this.pendingTasks.containsKey(Integer.valueOf(winIndex));
    }
  }

  // Toggles play for the play button. A window in frame mode leaves it, is started if its state is
  // 1, and reports image state 0. Otherwise state 0 is paused and reports 2, state 2 is resumed
  // and reports 0, state 1 is started with audio reopened and reports 0, and any other state
  // changes nothing and reports 1.
  public void updateWindowState(int winIndex)
  {
    if ((this.playWindow == null) || (this.playWindow.getWindowInfo(winIndex) == null)) {
      return;
    }
    int winState = this.playWindow.getWindowState(winIndex);
    int playImageState = 1;

    boolean framePlay = false;
    if (this.playWindow.getWindowTag(winIndex, "framePlay") != null) {
      framePlay = ((Boolean)this.playWindow.getWindowTag(winIndex, "framePlay")).booleanValue();
    }

    if (framePlay) {
      clearFramePlay(winIndex);
      if (winState == 1) {
        startWindowPlay(winIndex);
        if (this.audioOpened) {
          this.playWindow.openAudio(winIndex);
        }
      }
      playImageState = 0;
    }
    else if (winState == 0) {
      stopWindowPlay(winIndex);
      playImageState = 2;
    } else if (winState == 2) {
      reverseWindowPlay(winIndex);
      playImageState = 0;
    } else if (winState == 1) {
      startWindowPlay(winIndex);
      if (this.audioOpened) {
        this.playWindow.openAudio(winIndex);
      }
      playImageState = 0;
    }

    if (this.listener != null) {
      this.listener.onPlayImageStateChanged(winIndex, playImageState);
    }
  }

  // Ignored for inactive windows and windows in state 1. The window steps one frame and is tagged
  // as frame play, so the next speed change, seek or toggle leaves frame mode first; the speed
  // display resets to 1x and the play image is reported as 2.
  public void startFramePlay(int winIndex) {
    if ((this.playWindow == null) || (!this.playWindow.isWindowActive(winIndex)) || (this.playWindow.getWindowState(winIndex) == 1))
    {
      return;
    }
    this.playWindow.playNextFrame(winIndex);
    this.playWindow.setWindowTag(winIndex, "framePlay", Boolean.valueOf(true));
    setWindowSpeed(winIndex, getToolbarIndex(TOOLBAR_IMAGE.SPEED), 1.0F);
    if (this.listener != null)
      this.listener.onSpeedChanged(winIndex, 1.0F);
    if (this.listener != null)
      this.listener.onPlayImageStateChanged(winIndex, 2);
  }
}
