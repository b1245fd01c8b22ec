/*
 * Drives the playback screen: it finds a device channel's recorded files for one day, plays them
 * in player window 0 and keeps the date, seek bar, status panels and buttons in step. A call to
 * queryRecords first checks the activity's per-date cache. On a hit for the same channel it
 * replays the cached range; otherwise a whole-day QueryRecordFileTask runs on a thread pool and
 * reports back through onRecordFileResult. That callback posts to the player handler, which builds
 * a PlaybackCell, tags the window with it under "winCell", starts playback, passes a cache entry
 * to the view and updates the UI through showWindowState. Player messages arrive in handleMessage.
 * Seek-bar events restart playback from the chosen time using the same cache and "winCell" tag.
 */
package com.mm.android.easy4ip.devices.play.presenter;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Interface.IWindowListener;
import com.mm.android.common.utils.Analytics;
import com.mm.android.easy4ip.devices.play.PlayActivity;
import com.mm.android.easy4ip.devices.play.view.PlayDeviceView;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.buss.record.QueryRecordFileTask;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.play.control.PlayerManager;
import com.mm.android.logic.play.control.playback.PlaybackCell;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.logic.utility.PlaybackDeviceCache;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.player.PlayerController;
import com.mm.android.qcw1000.R;
import com.mm.camera.PlayInfo;
import com.mm.camera.PlaybackInfo;
import com.mm.camera.WindowInfo;
import com.mm.progressbar.timebar.DateSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class PlaybackPresenter extends PlayBasePresenter implements QueryRecordFileTask.OnQueryRecordListener, DateSeekBar.OnDateSeekListener {

    /**
     * Set by queryRecordsByDate and cleared only by a successful result in onRecordFileResult.
     * While it is true, a result builds a fresh cell positioned at the first record, and failures
     * are shown to the user.
     */
    private boolean hasPendingDateQuery;
    /**
     * Whether the last showWindowState call reported success.
     */
    private boolean recordLoaded = false;
    /**
     * The one record query in flight, if any; startRecordQuery cancels it before replacing it.
     */
    private QueryRecordFileTask recordQueryTask;
    /**
     * View for the timeline seek bar, the loading progress and the no-video and failed panels.
     */
    PlayDeviceView playbackView;

    public PlaybackPresenter(PlayView playView, PlayDeviceView playbackView, PlayerController playerManager) {
        super(playView, playerManager);
        this.playbackView = playbackView;
    }

    /**
     * Window 0 gets REFRESH if it is occupied and NONE if it is empty, and only when it is not
     * valid. Recording is stopped before the stream so the file is closed first. Auto replay is
     * then turned back on for the next playback.
     */
    public void resetPlayback() {
        if (!this.playerManager.getPlayWindow().isWindowValid(0)) {
            if (this.windowControl.isWindowOccupied(0)) {
                this.playerManager.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.REFRESH, 0, "");
            } else {
                this.playerManager.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.NONE, 0, "");
            }
        }
        this.playerManager.getPlayerManager().cancelAllTasks();
        if (this.windowControl.isRecording(0)) {
            this.windowControl.stopRecord(0);
        }
        this.windowControl.stop(0);
        this.windowControl.stopAudio(0);
        this.windowControl.clearWindow(0);
        this.playerManager.getPlayerManager().setAutoReplay(true);
    }

    /**
     * Reacts only when window 0 plays a channel of the disconnected device and both the device and
     * channel are still known. Message 301 reaches handleMessage, which shows the text before the
     * first '-'. For example, "Disconnected - Cam - Ch1" shows "Disconnected ".
     */
    public void onDisconnected(String deviceSN) {
        if (this.windowControl.isWindowOccupied(0)) {
            WindowInfo winfo = this.windowControl.getWindowInfo(0);
            if (winfo != null && deviceSN.equals(winfo.deviceKey.deviceSN)) {
                Device device = DeviceManager.getInstance().getDeviceBySN(winfo.deviceKey.deviceSN);
                Channel channel = ChannelManager.getInstance().getChannel(winfo.deviceKey.deviceSN, winfo.channelNum);
                if (device != null && channel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("num", 0);
                    bundle.putString("textName", this.playView.getActivityContext().getString(R.string.common_msg_disconnected) + " - " + device.getDeviceName() + " - " + channel.getName());
                    showMessageFor(this.playerManager.getHandler(), 301, bundle);
                }
            }
        }
    }

    /**
     * Auto replay is turned off before the stop so the stopped window is not restarted. Any queued
     * message 300 is dropped.
     */
    public void stopPlayback() {
        this.playerManager.getPlayerManager().setAutoReplay(false);
        this.windowControl.stop(0);
        this.windowControl.stopAudio(0);
        this.playerManager.getHandler().removeMessages(300);
    }

    /**
     * State 0 counts as idle; updatePlayButton passes this flag to the view.
     */
    public boolean isWindowIdle(int winNum) {
        return this.windowControl.getWindowState(winNum) == 0;
    }

    /**
     * Type 0 passes true and types 1 to 4 pass false; any other type changes nothing.
     */
    public void onRecordTypeSelected(int recordType) {
        switch (recordType) {
            case 0:
                this.playView.updateWindowSelection(0, true);
                return;
            case 1:
            case 2:
            case 3:
            case 4:
                this.playView.updateWindowSelection(0, false);
                return;
            default:
                return;
        }
    }

    /**
     * Only the failed-to-load panel reacts, by retrying the current date.
     */
    public void onStateViewClick(View v) {
        switch (v.getId()) {
            case R.id.state_failed_to_load:
                reloadPlayback();
                return;
            default:
                return;
        }
    }

    /**
     * Starts the query before showing the loading state; a quick cache hit can already have called
     * showWindowState.
     */
    private void reloadPlayback() {
        queryRecords(this.playView.getCurrentDate());
        this.playbackView.showLoading();
    }

    /**
     * Auto replay, the date button and queued message 300 are all disabled first so nothing
     * restarts while the query is pending. The cache is looked up by the view's current date,
     * while setDateString gets the date passed in.
     */
    public void queryRecords(String date) {
        this.playerManager.getPlayerManager().setAutoReplay(false);
        this.playView.setDateClickable(false);
        this.playerManager.getHandler().removeMessages(300);
        this.playerManager.getPlayerManager().setDateString(date);
        PlaybackDeviceCache deviceCache = ((PlayActivity) this.playView).getDeviceCache(this.playView.getCurrentDate());
        if (deviceCache != null) {
            // A cached entry without a cell counts as a day with no records, so the no-record
            // state is shown without asking the device.
            if (deviceCache.getCell() == null) {
                Log.i("32752", "deviceCache != null but getCell == null -> no record");
                Bundle bundle = new Bundle();
                bundle.putInt("num", 0);
                bundle.putString("textName", this.playView.getActivityContext().getString(R.string.playback_no_record));
                showWindowState(0, this.playView.getActivityContext().getString(R.string.playback_no_record), false);
                return;
            }
            int selectedWnd = this.windowControl.getSelectedWindowIndex();
            // The same channel reuses the cached day. When playback is not stopped, window 0 is
            // tagged and restarted over the cached start and end times. The selected window is
            // tagged either way.
            if (this.playerManager.getChannel().equals(deviceCache.getChannel())) {
                Log.i("32752", "deviceCache != null & getCell != null & same channel -> notifyQueryResult");
                if (this.playerManager.getPlayMode() != AppConstant.PLAY_MODE_STOP) {
                    this.playView.switchWindowMode(AppConstant.PLAY_MODE_PLAYBACK);
                    this.windowControl.setWindowTag(0, "winCell", deviceCache.getCell());
                    this.playerManager.getPlayerManager().startPlaybackTaskWithType(0, deviceCache.getChannel(), deviceCache.getStartTime(), deviceCache.getEndTime(), deviceCache.getPlaybackType(), deviceCache.getRecordType());
                }
                this.windowControl.setWindowTag(selectedWnd, "winCell", deviceCache.getCell());
                showWindowState(selectedWnd, "", true);
                return;
            }
            // Another channel's cache cannot be used, so the day is queried from the device.
            Log.i("32752", "deviceCache != null & getCell != null but channel is not same -> go2FetchDeviceReord");
            queryRecordsByDate(date);
            return;
        }
        Log.i("32752", "deviceCache == null -> go2FetchDeviceReord");
        queryRecordsByDate(date);
    }

    /**
     * Expects the date as "yyyy-MM-dd" and queries from 00:00:00 to 23:59:59 of that day on the
     * selected window, passing -1 as the type. A date that does not parse is only logged, and the
     * pending flag stays set.
     */
    private void queryRecordsByDate(String queryDate) {
        this.hasPendingDateQuery = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date sDate = simpleDateFormat.parse(queryDate + " 00:00:00");
            Date eDate = simpleDateFormat.parse(queryDate + " 23:59:59");
            NET_TIME starttime = TimeUtil.toNetTime(sDate);
            NET_TIME endTime = TimeUtil.toNetTime(eDate);
            startRecordQuery(this.windowControl.getSelectedWindowIndex(), this.playerManager.getChannel(), starttime, endTime, -1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the running query and drops it so a late cancel cannot hit a newer task.
     */
    public void cancelRecordQuery() {
        if (this.recordQueryTask != null) {
            this.recordQueryTask.cancelTask();
            this.recordQueryTask = null;
            Log.i("32752", "cancelQueryRecordFileTask cancel true");
        }
    }

    /**
     * A null channel or a device unknown to DeviceManager posts message 109 with the generic error
     * text; handleMessage shows it as a failed state. Otherwise any older query is cancelled and a
     * new task runs on a newly created cached thread pool, with this presenter as its listener.
     */
    public void startRecordQuery(int winNum, Channel channel, NET_TIME startTime, NET_TIME endTime, int type) {
        if (channel == null) {
            showMessageFor(this.playerManager.getHandler(), 109, winNum, this.playView.getActivityContext().getString(R.string.common_msg_unknow_error));
            return;
        }
        Device device = DeviceManager.getInstance().getDeviceBySN(channel.getDeviceSN());
        if (device == null) {
            showMessageFor(this.playerManager.getHandler(), 109, winNum, this.playView.getActivityContext().getString(R.string.common_msg_unknow_error));
            return;
        }
        // The live video keeps window 0: the day's records then only fill the timeline below it.
        if (this.playerManager.getPlayMode() == AppConstant.PLAY_MODE_PREVIEW && !this.windowControl.isWindowOccupied(0)) {
            this.playView.switchWindowMode(AppConstant.PLAY_MODE_PLAYBACK);
        }
        cancelRecordQuery();
        this.recordQueryTask = new QueryRecordFileTask(winNum, device, channel, startTime, endTime, type, this, true);
        this.recordQueryTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
    }

    /**
     * The window index comes from the "num" extra and defaults to 0 when it is missing.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        int index = msg.getData().getInt("num");
        PlaybackDeviceCache deviceCache;
        switch (msg.what) {
            // Makes the window's cell current, selects the window, hides its state overlay and
            // re-enables the date button.
            case 102:
                this.playerManager.setCurrentCell(getWindowCell(index));
                this.playerManager.setSelectedWindow(index);
                this.windowControl.hideWindowState(index);
                this.playbackView.onWindowSelected(index);
                this.playView.setDateClickable(true);
                return;
            // Marks the window failed and shows only the text before the first '-' of the message.
            case 103:
                this.playerManager.setFailedWindow(index);
                updatePlayButton(index);
                String failedMessage2 = msg.getData().getString("textName");
                String[] temp2 = failedMessage2.split("-");
                if (temp2 != null) {
                    this.playView.showMessage(temp2[0]);
                }
                this.playView.setDateClickable(true);
                return;
            // Refreshes the selection view and the play button for the window.
            case 104:
                this.playbackView.onWindowSelected(index);
                updatePlayButton(index);
                return;
            // 108 and 109 both go through showWindowState, as a success and as a failure.
            case 108:
                String failedMessage1 = msg.getData().getString("textName");
                showWindowState(index, failedMessage1, true);
                return;
            case 109:
                String failedMessage = msg.getData().getString("textName");
                showWindowState(index, failedMessage, false);
                return;
            // Clears the refresh state, shows the text before the first '-' and refreshes the play
            // button.
            case 301:
                this.playerManager.getPlayerManager().setRefreshState(0);
                String playbackException = msg.getData().getString("textName");
                String[] playbackExceptiontemp = playbackException.split("-");
                if (playbackExceptiontemp != null) {
                    this.playView.showMessage(playbackExceptiontemp[0]);
                }
                updatePlayButton(index);
                return;
            // Before the new cache entry reaches the view, the records already cached for that
            // date are merged into it by keepDayRecords.
            case 700:
                deviceCache = (PlaybackDeviceCache) data.get("DeviceCache");
                String dateString = (String) data.get("DateString");
                keepDayRecords(((PlayActivity) this.playView).getDeviceCache(dateString), deviceCache);
                this.playbackView.setPlaybackDevice(dateString, deviceCache);
                return;
            default:
                return;
        }
    }

    /**
     * Every call hides the progress, records the outcome, re-enables the date button and shows the
     * seek bar only on success.
     */
    private void showWindowState(int winNum, String failedMessage, boolean success) {
        this.playbackView.setProgressVisible(false);
        this.recordLoaded = success;
        this.playView.setDateClickable(true);
        this.playbackView.setSeekBarVisible(success);
        this.playbackView.setProgressVisible(false);
        if (success) {
            this.playbackView.setPlaybackStateVisible(false);
            this.playbackView.setFailedVisible(false);
            this.playbackView.onWindowSelected(winNum);
            this.playbackView.setPlaybackStateVisible(true);
        } else {
            // Only the text before the first '-' is shown.
            String[] temp = failedMessage.split("-");
            if (temp != null) {
                this.playView.showMessage(temp[0]);
            }
            // In playback mode window 0 is reset to NONE so no stale frame or spinner stays.
            if (this.playerManager.getPlayMode() == AppConstant.PLAY_MODE_PLAYBACK) {
                this.playerManager.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.NONE, 0, "");
            }
            // The no-record case is recognised by comparing with the same string resource that
            // queryRecords and the error text use. It shows the no-video panel; every other
            // failure shows the failed panel.
            if (failedMessage.equals(this.playView.getActivityContext().getString(R.string.playback_no_record))) {
                this.playbackView.setPlaybackStateVisible(true);
                this.playbackView.setPlaybackStateVisible(true);
                this.playbackView.setNoVideoVisible(true);
            } else {
                this.playbackView.setPlaybackStateVisible(true);
                this.playbackView.setPlaybackStateVisible(true);
                this.playbackView.setFailedVisible(true);
            }
        }
        // The date button state is kept per device serial number and channel number
        Boolean isDateBtnshow = (Boolean) ((PlayActivity) this.playView).getDayVideoState().get(this.playerManager.getDevice().getSN() + this.playerManager.getChannel().getNum());
        // A missing entry hides the calendar just as false does.
        if (isDateBtnshow == null || !isDateBtnshow.booleanValue()) {
            this.playView.setCalendarVisible(false);
        } else {
            this.playView.setCalendarVisible(true);
        }
    }

    /**
     * For a playback window, resets its start time to the cached day's start in seconds, so a
     * reopen or replay begins at the first cached record. Other window kinds and a missing cache
     * leave it unchanged.
     */
    private void applyCacheTime(int winNum) {
        PlaybackDeviceCache deviceCache = ((PlayActivity) this.playView).getDeviceCache(this.playView.getCurrentDate());
        if (deviceCache != null) {
            WindowInfo windowInfo = this.windowControl.getWindowInfo(winNum);
            if (windowInfo instanceof PlaybackInfo) {
                ((PlaybackInfo) windowInfo).setStartTime(TimeUtil.toSeconds(deviceCache.getStartTime()));
            } else if (windowInfo instanceof PlayInfo) {
            }
        }
    }

    /**
     * Only the selected window's play button is refreshed; other indexes are ignored.
     */
    private void updatePlayButton(int windowIndex) {
        if (windowIndex == this.windowControl.getSelectedWindowIndex()) {
            this.playView.updateWindowSelection(windowIndex, isWindowIdle(windowIndex));
        }
    }

    /**
     * Packs the query result into a cache entry and hands it to the view under the date part of
     * startTime, the text before its first space. When startTime is null or has no space, nothing
     * reaches the view.
     */
    private void cacheRecordDate(PlaybackCell cell, Channel channel, NET_TIME startTime, NET_TIME endTime, int type, int streamType) {
        PlaybackDeviceCache _deviceCache = new PlaybackDeviceCache();
        _deviceCache.setCell(cell);
        _deviceCache.setChannel(channel);
        _deviceCache.setStartTime(startTime);
        _deviceCache.setEndTime(endTime);
        _deviceCache.setPlaybackType(type);
        _deviceCache.setRecordType(streamType);
        if (startTime != null && startTime.toString().contains(" ")) {
            String dateString = startTime.toString().split(" ")[0];
            this.playbackView.setPlaybackDevice(dateString, _deviceCache);
        }
    }

    /**
     * A restart from a seek finds only the records from the seek time on: its cell keeps the day's
     * records before them, so the timeline still shows them and a later seek can go back.
     */
    private static void keepDayRecords(PlaybackDeviceCache day, PlaybackDeviceCache found) {
        // Nothing is merged without a day entry with records for the same channel and a found
        // cell.
        if (day == null || day.getCell() == null || found.getCell() == null || !day.getChannel().equals(found.getChannel())) {
            return;
        }
        List<NET_RECORDFILE_INFO> files = new ArrayList<NET_RECORDFILE_INFO>();
        // lastEnd starts at Long.MIN_VALUE so that, when no day record starts before the found
        // start, every found record is kept.
        long start = TimeUtil.toSeconds(found.getStartTime()), lastEnd = Long.MIN_VALUE;
        // Keeps the day records that begin before the found start, and remembers the end of the
        // last one kept.
        for (NET_RECORDFILE_INFO file : day.getCell().getRecordFiles()) {
            if (TimeUtil.toSeconds(file.starttime) < start) {
                files.add(file);
                lastEnd = TimeUtil.toSeconds(file.endtime);
            }
        }
        // The found record the seek landed in is the tail of the kept one that holds the seek time.
        for (NET_RECORDFILE_INFO file : found.getCell().getRecordFiles()) {
            // Example: day 08:00-09:00 and 10:00-11:00, found from 10:30 with 10:30-11:00 and
            // 12:00-13:00. Both day records are kept and lastEnd is 11:00. Found 10:30-11:00 is
            // dropped and 12:00-13:00 is kept.
            if (TimeUtil.toSeconds(file.endtime) > lastEnd) {
                files.add(file);
            }
        }
        // The found cell is changed in place, so the entry handed on to the view carries the
        // merged list.
        found.getCell().setRecordFiles(files);
    }

    /**
     * Seeks inside the running stream. When calcSeekOffset returns -1, the bar snaps back to the
     * cell's current offset and nothing plays.
     */
    private void seekWindowProgress(DateSeekBar seekBar, final long time, int winNum) {
        PlaybackCell cell = (PlaybackCell) this.windowControl.getWindowTag(winNum, "winCell");
        if (cell != null) {
            long timestamp = this.playerManager.getPlayerManager().calcSeekOffset(time, cell);
            if (timestamp == -1) {
                seekBar.setProgress(cell.getCurrentOffset());
                return;
            }
            this.playerManager.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.PROGRESS, 0, "");
            this.playerManager.getPlayerManager().seekTo(winNum, timestamp);
            // The offset is seconds since the cell's day start; a time one hour after it gives
            // 3600.
            cell.setCurrentOffset(time - (cell.getDayStart().getTime() / 1000));
        }
    }

    /**
     * Restarts the playback task at the seek time instead of seeking inside the stream.
     */
    private void seekPlaybackProgress(DateSeekBar seekBar, long time, int winNum, PlaybackDeviceCache deviceCache) {
        PlaybackCell winCell = (PlaybackCell) this.windowControl.getWindowTag(winNum, "winCell");
        if (winCell != null) {
            long timestamp = this.playerManager.getPlayerManager().calcSeekOffset(time, winCell);
            if (timestamp == -1) {
                seekBar.setProgress(winCell.getCurrentOffset());
                // A time outside the records plays the day from its start.
                this.playerManager.getPlayerManager().startPlaybackTaskWithType(0, deviceCache.getChannel(), deviceCache.getStartTime(), deviceCache.getEndTime(), deviceCache.getPlaybackType(), deviceCache.getRecordType());
                return;
            }
            this.playerManager.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.PROGRESS, 0, "");
            // The timestamp is added as seconds to the cached start. A cached start of 08:00:00
            // and a timestamp of 900 restart at 08:15:00, still ending at the cached end.
            Date deviceTime = new Date(1000 * (timestamp + (TimeUtil.toSeconds(deviceCache.getStartTime()))));
            this.playerManager.getPlayerManager().startPlaybackTaskWithType(0, deviceCache.getChannel(), TimeUtil.toNetTime(deviceTime), deviceCache.getEndTime(), deviceCache.getPlaybackType(), deviceCache.getRecordType());
            winCell.setCurrentOffset(time - (winCell.getDayStart().getTime() / 1000));
        }
    }

    /**
     * Start, stop, tick and moving events do nothing; only the seek end and speed events act.
     */
    @Override
    public void onSeekStart(DateSeekBar seekBar) {
    }

    @Override
    public void onSeekStop(DateSeekBar seekBar) {
    }

    /**
     * Acts only when the selected window holds a stream; the requested speed is stored on its cell
     * when it has one.
     */
    @Override
    public void onSeekSpeed(DateSeekBar seekBar, float speed) {
        int sel = this.windowControl.getSelectedWindowIndex();
        if (this.windowControl.isWindowOccupied(sel)) {
            PlaybackCell winCell = (PlaybackCell) this.windowControl.getWindowTag(sel, "winCell");
            if (winCell != null) {
                winCell.setSpeed(speed);
            }
            // The bar asks for the next speed of the cycle 1, 2, 4, 8, 1 that stepSpeed steps through.
            this.playerManager.getPlayerManager().stepSpeed(sel, true);
        }
    }

    @Override
    public void onSeekTick(DateSeekBar seekBar, long progressTime, float speed, float progressRatio) {
    }

    @Override
    public void onSeekMoving(DateSeekBar seekBar, float deltaX, float totalX) {
    }

    /**
     * Outside playback mode the screen first switches and selects the window the seek came from.
     */
    @Override
    public void onSeekEnd(final DateSeekBar seekBar, final long time, final int winNum) {
        if (this.playerManager.getPlayMode() != AppConstant.PLAY_MODE_PLAYBACK) {
            this.playView.switchWindowMode(AppConstant.PLAY_MODE_PLAYBACK);
            this.windowControl.selectWindow(winNum);
        }
        // The seek runs later on the player handler, and only when the view's current date has a
        // cache entry.
        this.playerManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                PlaybackDeviceCache deviceCache = ((PlayActivity) PlaybackPresenter.this.playView).getDeviceCache(PlaybackPresenter.this.playView.getCurrentDate());
                if (deviceCache != null) {
                    // Puts the cached day on window 0 before seeking, because the seek helper
                    // reads the "winCell" tag; the seek starts the one playback.
                    PlaybackPresenter.this.windowControl.setWindowTag(0, "winCell", deviceCache.getCell());
                    PlaybackPresenter.this.seekPlaybackProgress(seekBar, time, winNum, deviceCache);
                    PlaybackPresenter.this.showWindowState(0, "", true);
                }
            }
        });
    }

    /**
     * The window's cell is read on the calling thread, before the work is posted to the handler.
     */
    @Override
    public void onRecordFileResult(final int errorCode, final int windowIndex, final Device device, final Channel channel, final List<NET_RECORDFILE_INFO> fileInfos, final int playType, final int playTypeStreamType, int requestId) {
        final PlaybackCell playbackCell = (PlaybackCell) this.playerManager.getPlayWindow().getWindowTag(windowIndex, "winCell");
        this.playerManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                PlaybackCell cell;
                if (errorCode == 0) {
                    // The playback range runs from the first record's start to the last record's
                    // end.
                    NET_TIME netTime_start = fileInfos.get(0).starttime;
                    NET_TIME netTime_end = fileInfos.get(fileInfos.size() - 1).endtime;
                    if (netTime_start != null && netTime_start.toString().contains(" ")) {
                        Date startTime = TimeUtil.toDate(netTime_start);
                        TimeUtil.toDate(netTime_end);
                        String queryDate = netTime_start.toString().split(" ")[0];
                        // A result for the date on screen drives the window; a result for another
                        // date is only cached.
                        if (queryDate.equals(PlaybackPresenter.this.playView.getCurrentDate())) {
                            if (PlaybackPresenter.this.hasPendingDateQuery) {
                                cell = new PlaybackCell();
                            } else {
                                cell = playbackCell;
                            }
                            cell.setDayStart(TimeUtil.toDayStart(netTime_start));
                            cell.setRecordFiles(fileInfos);
                            if (PlaybackPresenter.this.hasPendingDateQuery) {
                                // A new cell starts at the first record. If the day starts at
                                // midnight and the first record at 06:30:00, the offset is 23400
                                // seconds. A cell reused from the window keeps its offset.
                                cell.setCurrentOffset((startTime.getTime() - cell.getDayStart().getTime()) / 1000L);
                            } else {
                                cell.setCurrentOffset(cell.getCurrentOffset());
                            }
                            cell.setRecordType(playTypeStreamType);
                            PlaybackPresenter.this.windowControl.setWindowTag(windowIndex, "winCell", cell);
                            // Playback is started only in an empty window, so a stream already
                            // playing is not restarted.
                            if (!PlaybackPresenter.this.playerManager.getPlayWindow().isWindowOccupied(windowIndex)) {
                                PlaybackPresenter.this.playerManager.getPlayerManager().startPlaybackTaskWithType(windowIndex, channel, netTime_start, netTime_end, playType, playTypeStreamType);
                            }
                            PlaybackPresenter.this.cacheRecordDate(cell, channel, netTime_start, netTime_end, playType, playTypeStreamType);
                            PlaybackPresenter.this.showWindowState(windowIndex, "", true);
                        } else {
                            // Builds a cell positioned at the first record for the other date,
                            // without tagging or playing any window.
                            cell = new PlaybackCell();
                            cell.setDayStart(TimeUtil.toDayStart(netTime_start));
                            cell.setRecordFiles(fileInfos);
                            cell.setCurrentOffset((startTime.getTime() - cell.getDayStart().getTime()) / 1000L);
                            cell.setRecordType(playTypeStreamType);
                            PlaybackPresenter.this.cacheRecordDate(cell, channel, netTime_start, netTime_end, playType, playTypeStreamType);
                        }
                        if (PlaybackPresenter.this.hasPendingDateQuery) {
                            PlaybackPresenter.this.hasPendingDateQuery = false;
                        }
                    }
                } else if (errorCode == -2147483624) {
                    PlaybackPresenter.this.showWindowState(windowIndex, ChannelNames.getErrorText(errorCode, PlaybackPresenter.this.playView.getActivityContext()), false);
                    PlaybackPresenter.this.cacheRecordDate(null, channel, null, null, playType, playTypeStreamType);
                } else if (PlaybackPresenter.this.hasPendingDateQuery) {
                    PlaybackPresenter.this.showWindowState(windowIndex, ChannelNames.getErrorText(errorCode, PlaybackPresenter.this.playView.getActivityContext()), false);
                }
            }
        });
    }

    @Override
    public void onWindowOpened(int windowIndex) {
    }

    @Override
    public void onWindowMoved(int fromWindowIndex, int toWindowIndex, int windowCount) {
    }

    /**
     * Both actions disable the date button and auto replay first.
     */
    @Override
    public void onWindowControl(int windowIndex, IWindowListener.ControlType controlType) {
        this.playView.setDateClickable(false);
        this.playerManager.getPlayerManager().setAutoReplay(false);
        // Refresh reopens an occupied window from the cached day's start, and re-queries the date
        // when the window is empty.
        if (controlType == IWindowListener.ControlType.Control_Reflash) {
            Analytics.onEvent(this.playView.getActivityContext(), "playbackRefresh");
            if (this.windowControl.isWindowOccupied(windowIndex)) {
                applyCacheTime(windowIndex);
                this.windowControl.reopenWindow(windowIndex);
            } else {
                queryRecords(this.playView.getCurrentDate());
            }
        } else if (controlType == IWindowListener.ControlType.Control_Replay) {
            if (this.windowControl.isWindowOccupied(windowIndex)) {
                applyCacheTime(windowIndex);
            }
            this.playerManager.getPlayerManager().updateWindowState(0);
        }
    }

    /**
     * A zoomed window is reset to scale 1; false is always returned.
     */
    @Override
    public boolean onWindowScaleCheck(int windowIndex, int action) {
        if (this.windowControl.getScale(windowIndex) > 1.0f) {
            this.windowControl.setIdentity(windowIndex);
        }
        return false;
    }

    @Override
    public void onWindowClosed(int winNum, int num) {
    }

    @Override
    public void onWindowStateChanged(int windowIndex, int oldstate, int newstate) {
    }

    @Override
    public void onRecordStatus(int i, int i2, int i3) {
    }

    @Override
    public void onPlayViewClick(View v) {
        switch (v.getId()) {
            // Toggles window 0 through updateWindowState, then refreshes the play button from the
            // new state.
            case R.id.play_btn:
                Analytics.onEvent(this.playView.getActivityContext(), "playbackVideoSwitch");
                this.playerManager.getPlayerManager().updateWindowState(0);
                updatePlayButton(0);
                return;
            // Toggles audio on window 0 and refreshes the sound button to match.
            case R.id.play_sound_btn:
                Analytics.onEvent(this.playView.getActivityContext(), "playbackAudioSwitch");
                this.playerManager.getPlayerManager().toggleSound(0);
                this.playView.refreshSoundState(0);
                return;
            default:
                return;
        }
    }
}
