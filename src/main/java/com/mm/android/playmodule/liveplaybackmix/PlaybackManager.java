/*
 * Keeps the playback screen's record timeline for one selected day in step with the player. It
 * fetches cloud or device-local records page by page, caches them per channel and day, draws them
 * as clip rectangles on a DateSeekBar, fills a RecyclerView list and tells the player fragment
 * which record to play and from where. showRecords is the entry point: it resets the day bounds
 * from the selected day, then either applies cached records or starts a RecordLoader. That
 * loader's message handler appends each page, asks for the next while pages come back full, and on
 * the last page caches and applies the whole list. Seek-bar callbacks and list clicks turn a time
 * into a record through findRecordAt and isRecordAt. All state lives in one process-wide instance,
 * so views, player and selected day must be supplied first and dropped with release.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.source.CloudPlayerSource;
import com.lorreno.videoview.source.RecordPlayerSource;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQueryRequest;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.TimeUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragment;
import com.mm.android.playmodule.liveplaybackmix.adapter.RecordAdapter;
import com.mm.android.playmodule.liveplaybackmix.entity.ClipRect;
import com.mm.android.playmodule.task.ImageTaskHolder;
import com.mm.android.playmodule.utils.PlayUtils;
import com.mm.android.environment.AppEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the DateSeekBar listener once setDateSeekBar registers it, so seek gestures on the bar
 * flow into onSeek and the time label.
 */
public class PlaybackManager implements DateSeekBar.OnSeekBarChangeListener {

    //缓存记录
    private LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> cloudCache = new LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>>();
    /**
     * Both caches share one shape: a list of single-entry maps from channel UUID to a list of
     * single-entry maps from the yyyy/MM/dd date text to that day's records. Entries stay in
     * insertion order, so eviction always removes the oldest inserted entry, not the least
     * recently read.
     */
    private LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> deviceCache = new LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>>();

    public static final String TAG = "PlayBackManager_tag";
    /**
     * Sentinel seek times that findRecordAt checks before converting seconds to milliseconds;
     * either one makes it return the earliest record of the list without setting a playback
     * offset.
     */
    public static final long TIME_ALL = -1;
    public static final long TIME_UNSET = -2;

    /**
     * resetDayBounds always sets both day starts to the same local midnight; applyRecords picks
     * one by record type and compares it with the seek bar's start time to recognise records that
     * belong to another day.
     */
    private long cloudDayStart;
    private long deviceDayStart;
    /**
     * 23:59:59.000 of the selected day; query end for both loaders and the starting "largest
     * difference" in findRecordAt.
     */
    private long dayEnd;
    //记录天数据
    private Calendar selectedDay;

    /**
     * The yyyy/MM/dd text it produces is the day key under which both caches store records.
     */
    private SimpleDateFormat dateFormat;//格式化当前日期
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());//格式化播放时间
    private Date dayStartDate;
    /**
     * Reused by formatTime on every call instead of allocating a new Date per timestamp.
     */
    private Date date = new Date();
    private UniChannelInfo channelInfo;
    private RecordInfo.RecordType recordType;

    /**
     * Seek target in seconds; findRecordAt multiplies it by 1000 to compare with record times in
     * milliseconds. 0 means no target, and TIME_ALL or TIME_UNSET may also arrive here through
     * showRecords.
     */
    private long seekTime = 0;//进度条标记的时间

    /**
     * The holder class is initialised on first access, so the single instance is created lazily
     * and only once.
     */
    public static PlaybackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PlaybackManager INSTANCE = new PlaybackManager();
    }

    private PlaybackManager() {
    }

    /**
     * The loader of the query in progress for each source; starting a new load or calling
     * cancelLoaders cancels the previous one so its late pages are dropped in handleBusiness.
     */
    ImageTaskHolder cloudLoader;
    ImageTaskHolder deviceLoader;

    //获取云端录像列表
    public void loadCloudRecords(UniChannelInfo channel, final long startTime, final long endTime,
                                 final String deviceSn, final String channelIndex) {
        // Cancels the previous cloud loader first; its pending messages then fail the isCanceled
        // check and cannot mix another query's pages into cloudRecords.
        cancelTask(cloudLoader);
        cloudLoader = new RecordLoader<RecordInfo>() {
            @Override
            int getPageSize() {
                return AppEnvironment.getRecordService().getCloudRecordPageSize();
            }

            @Override
            void onPageLoaded(List<RecordInfo> data) {
                RecordQueryRequest queryRequest = new RecordQueryRequest();
                queryRequest.setDeviceSn(deviceSn); // 序列号
                queryRequest.setChannelIndex(Integer.valueOf(channelIndex));//通道号
                queryRequest.setStartTime(startTime);
                queryRequest.setEndTime(data.get(data.size() - 1).getStartTime() - 1000);
                queryRequest.setCount(-1);
                queryRequest.setAlarmType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
                queryRequest.setEventType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
                // The same loader instance is passed again, so every page of one query is
                // delivered to this handleBusiness.
                AppEnvironment.getRecordService().queryPublicCloudRecords(queryRequest, cloudLoader);
            }

            @Override
            void onPageEmpty() {
                // Last page or an empty or what-2 result: stores a copy of everything gathered for
                // the day, then draws and lists it.
                cacheCloudRecords(channel.getUuid(), getSelectedDateText(), cloudRecords);
                applyRecords(channel, cloudRecords, RecordInfo.RecordType.PublicCloud, false);
            }

            @Override
            void onPageAppended(List<RecordInfo> data) {
                // Appends only while the seek bar's day still contains this query's start time, so
                // pages arriving after the user switched days are ignored.
                if (dateSeekBar != null && dateSeekBar.getStartTime() <= (startTime) && startTime <= (dateSeekBar.getEndTime())) {
                    cloudRecords.addAll(data);
                    applyRecords(channel, cloudRecords, RecordInfo.RecordType.PublicCloud, false);
                }
            }
        };
        // Queries the cloud only when the channel has flag 8 or flag 64; otherwise the empty state
        // is cached and shown without any request.
        if ((PlayUtils.checkChannelFlag(channel, 8) || PlayUtils.checkChannelFlag(channel, 64))) {
            // The spinner is shown only when nothing is listed yet, so a reload over existing
            // records does not hide them behind it.
            if (recordList != null && (cloudRecords == null || cloudRecords.size() == 0)) {
                ((ViewGroup) recordList.getParent()).findViewById(R.id.pb_alarm_loading).setVisibility
                        (View.VISIBLE);
                ((ViewGroup) recordList.getParent()).findViewById(R.id.tv_list_empty).setVisibility(View
                        .GONE);
            }
            RecordQueryRequest queryRequest = new RecordQueryRequest();
            queryRequest.setDeviceSn(deviceSn); // 序列号
            queryRequest.setChannelIndex(Integer.valueOf(channelIndex));//通道号
            queryRequest.setStartTime(startTime);
            queryRequest.setEndTime(endTime);
            queryRequest.setCount(-1);
            queryRequest.setAlarmType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
            queryRequest.setEventType(RecordInfo.RecordEventType.CloudAlarmMsg.getDescription());
            AppEnvironment.getRecordService().queryPublicCloudRecords(queryRequest, cloudLoader);
        } else {
            // Caches the current cloudRecords, which showRecords has just cleared, shows the empty
            // state and stops playback by passing a null record at offset 0.
            cacheCloudRecords(channel.getUuid(), getSelectedDateText(), cloudRecords);
            updateRecordList(channel, true, RecordInfo.RecordType.PublicCloud);
            if (player != null) {
                player.playRecordInfo(null, 0);
            }
        }
    }

    /*录像list更新*/
    public void updateRecordList(UniChannelInfo channelInfo, boolean hasRecords, RecordInfo.RecordType recordType) {
        if (null != recordList) {
            /*去除菊花*/
            if (null != recordList) {
                ((ViewGroup) recordList.getParent()).findViewById(R.id.pb_alarm_loading).setVisibility
                        (View.GONE);
            }
            // Drops results from a load whose type no longer matches the type chosen in
            // showRecords, after hiding the spinner so it cannot stay visible.
            if (this.recordType != recordType) {
                return;
            }
            UniDeviceInfo deviceInfo = null;
            if (player != null && player.getVideoView() != null) {
                LCVideoView videoView = player.getVideoView();
                // Reads the device info stored on the selected player window; it stays null when
                // there is no player or video view, and the permission checks receive it as is.
                deviceInfo = (UniDeviceInfo) videoView.getSerializableProperty(videoView.getSelectedWinID(), "deviceInfo");
            }
            // The buy-cloud panel replaces the list only when there are no records and
            // isCloudRecordAllowed holds for the channel.
            boolean isShowCloudTitle = hasRecords && isCloudRecordAllowed(channelInfo, deviceInfo);
            //判断一下是云端的录像界面还是设备的无录像界面
            if (isShowCloudTitle) {
                ((ViewGroup) recordList.getParent()).findViewById(R.id.tv_list_empty).setVisibility(View.GONE);
                recordList.setVisibility(View.GONE);
                ((ViewGroup) recordList.getParent().getParent()).findViewById(R.id.cloud_record_null).setVisibility(View.VISIBLE);
                ((ViewGroup) recordList.getParent().getParent()).findViewById(R.id.cloud_record_null).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ((ViewGroup) recordList.getParent().getParent()).findViewById(R.id.cloud_record_null).findViewById(R.id.tv_bug_cloud).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (player != null) {
                            Bundle bundle = new Bundle();
                            // Uses the channel field set by showRecords at click time, not the
                            // channel parameter of the call that attached this listener.
                            bundle.putString("CHANNEL_UUID", PlaybackManager.this.channelInfo.getUuid());
                            bundle.putString("DEVICE_SNCODE", PlaybackManager.this.channelInfo.getDeviceSnCode());
                            // A channel index that does not parse as an integer is sent as 0 and
                            // logged instead of aborting the purchase screen.
                            try {
                                bundle.putInt("CHANNEL_INDEX", Integer.valueOf(PlaybackManager.this.channelInfo.getIndex()));
                            } catch (NumberFormatException e) {
                                bundle.putInt("CHANNEL_INDEX", 0);
                                LogUtils.e("channelIndexerror", "channel_Index_error");
                            }
                            bundle.putInt("request_code", 520);
                            AppEnvironment.getCloudProvider().goBuyCloud(player.getActivity(), bundle);
                        }
                    }
                });
            } else {
                ((ViewGroup) recordList.getParent()).findViewById(R.id.tv_list_empty).setVisibility(hasRecords ? View.VISIBLE : View.GONE);
                recordList.setVisibility(hasRecords ? View.GONE : View.VISIBLE);
                if (hasRecords) {
                    ((ViewGroup) recordList.getParent().getParent()).findViewById(R.id.cloud_record_null).setVisibility(View.GONE);
                    // The empty label tells apart missing permission and a day without records, as
                    // decided by PlayUtils for this channel, device and type.
                    if (PlayUtils.hasNoRecordAuthority(channelInfo, deviceInfo, recordType)) {
                        ((TextView) ((ViewGroup) recordList.getParent()).findViewById(R.id.tv_list_empty)).setText(R.string.play_module_common_no_authority);
                    } else {
                        ((TextView) ((ViewGroup) recordList.getParent()).findViewById(R.id.tv_list_empty)).setText(R.string.play_module_video_no_records);
                    }
                } else {
                    ((ViewGroup) recordList.getParent().getParent()).findViewById(R.id.cloud_record_null).setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Pages results from the record service: each delivered message is either an appended page, a
     * trigger for the next page, or the end of loading. Subclasses supply the page size and these
     * three steps.
     */
    abstract class RecordLoader<T> extends ImageTaskHolder {
        abstract int getPageSize();

        abstract void onPageLoaded(List<T> data);

        abstract void onPageEmpty();

        abstract void onPageAppended(List<T> data);

        @SuppressWarnings("unchecked")
        @Override
        public void handleBusiness(Message msg) {
            // Ignores results once the fragment is detached or the loader was cancelled, so no
            // view or player call happens after teardown or a newer query.
            if (!isPlayerReady() || isCanceled()) {
                return;
            }
            switch (msg.what) {
                // Codes 1 and 3 carry a page in msg.obj. A non-empty page is always appended
                // first; a page shorter than the page size is taken as the last one. Example: page
                // size 100 and 37 items means append, then finish. Exactly 100 means append, then
                // request more.
                case 1:
                case 3:
                    List<T> list = (List<T>) msg.obj;
                    if (null == list || list.isEmpty()) {
                        onPageEmpty();
                    } else {
                        onPageAppended(list);
                        if (list.size() != getPageSize()) {
                            onPageEmpty();
                        } else {
                            onPageLoaded(list);
                        }
                    }
                    break;
                // Code 2 ends loading with whatever has been gathered; any other code is ignored.
                case 2:
                    onPageEmpty();
                    break;
            }
        }
    }


    /**
     * isAdded checks that the fragment is attached to its activity, which the view and resource
     * calls that follow need.
     */
    private boolean isPlayerReady() {
        return player != null
                && player.getActivity() != null
                && player.isAdded();
    }

    private void cancelTask(ImageTaskHolder task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * seekTime为0时表示未指定时间
     */
    private boolean isSeekTimeSet(long seekTime, RecordInfo.RecordType recordType) {
        // Only 0 counts as unset; the record type argument does not affect the result.
        return seekTime != 0;
    }

    /**
     * Records gathered for the current day, one list per source; showRecords clears the list of
     * its type and pages or cached entries are added to it.
     */
    ArrayList<RecordInfo> cloudRecords = new ArrayList<>();
    ArrayList<RecordInfo> deviceRecords = new ArrayList<>();

    /**
     * 应用录像
     *
     * @param recordList  录像列表
     * @param recordType  录像类型
     * @param isStartUp   为true时不高亮录像
     */
    private synchronized void applyRecords(UniChannelInfo channelInfo, List<RecordInfo> recordList, RecordInfo
            .RecordType recordType, boolean isStartUp) {

        // Synchronised so that drawing a day's rectangles and list does not interleave between
        // calls. The day start is chosen by record type so times can be turned into seconds from
        // midnight.
        long dayStartMills;
        if (recordType == RecordInfo.RecordType.PublicCloud) {
            dayStartMills = cloudDayStart;
        } else {
            dayStartMills = deviceDayStart;
        }

        // An empty list, or a seek bar now showing another day, skips the rectangles; the list is
        // still refreshed so the empty state appears.
        if (recordList == null || recordList.size() == 0 || !(dateSeekBar.getStartTime() == dayStartMills)) {

            // isStartUp is true only on the cached path of showRecords, which highlights
            // separately afterwards.
            if (dateSeekBar.getClipRectCounts() == 0 && !isStartUp) {
                highlightRecordAt(seekTime, recordList, dayStartMills, isSeekTimeSet(seekTime, recordType));
            }
            refreshRecordList(channelInfo, recordList, dayStartMills, recordType);
            return;
        }

        // Two colours separate records flagged as device records from the rest on the seek bar.
        int normalColor = player.getResources().getColor(R.color.play_module_data_seek_bar_blue);
        int deviceColor = player.getResources().getColor(R.color.play_module_record_fill_color);

        ArrayList<ClipRect> clipRects = new ArrayList<>();
        for (RecordInfo recordInfo : recordList) {
            // Stops at the first record of another type rather than skipping it, so records after
            // such an entry are not drawn.
            if (recordInfo.getType() != this.recordType) {
                break;
            }

            //是否设备录像
            boolean devRecord = recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceDetect
                    || recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceHeaderDetect
                    || recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceEvent
                    || recordInfo.getType() == RecordInfo.RecordType.PublicCloud
                    || recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceHuman;

            // Offsets are whole seconds from day start. Example: with midnight as day start, a
            // record from 08:00:00 to 08:05:00 gives a rectangle from 28800 to 29100.
            ClipRect clipRect = new ClipRect((recordInfo.getStartTime() - dayStartMills) / 1000, (recordInfo
                    .getEndTime() - dayStartMills) / 1000,
                    devRecord ? 1 : 0,
                    devRecord ? deviceColor : normalColor);
            clipRects.add(clipRect);
        }


        refreshRecordList(channelInfo, recordList, dayStartMills, recordType);

        // The rectangle count is read before setClipRects, so only a bar with no rectangles yet
        // starts playback; later pages of the same load find rectangles and do not restart it.
        if (dateSeekBar.getClipRectCounts() == 0 && !isStartUp) {
            highlightRecordAt(seekTime, recordList, dayStartMills, isSeekTimeSet(seekTime, recordType));
        }
        dateSeekBar.setClipRects(clipRects);
    }

    /*执行录像列表加载*/
    private void refreshRecordList(UniChannelInfo channelInfo, List<RecordInfo> list, long dayStartTime, final RecordInfo.RecordType recordType) {


        // Records from another day are treated like an empty result: the empty or panel state is
        // shown and the adapter keeps its old content.
        boolean noRecord = list == null || list.size() == 0;
        if (noRecord || (dateSeekBar != null && dateSeekBar.getStartTime() != dayStartTime)) {
            updateRecordList(channelInfo, noRecord, recordType);
            return;
        } else {
            // On this path the list is known to be non-empty, so the flag passed is always false.
            updateRecordList(channelInfo, list.size() <= 0, recordType);
        }

        // The adapter and its click listener are created once and kept across days; later calls
        // only swap the records.
        if (recordAdapter == null) {
            recordAdapter = new RecordAdapter(list);
            recordAdapter.setOnRecordClickListener(new RecordAdapter.OnRecordClickListener() {
                @Override
                public void onRecordClick(View v, int position) {
                    // Guards against a stale position when the list changed between layout and
                    // click.
                    if (recordAdapter.getItemCount() == 0 || position >= recordAdapter.getItemCount() || position < 0) {
                        return;
                    }
                    if (player != null) {
                        //设置进度条位置
                        dateSeekBar.setProgress((recordAdapter.getItem(position).getStartTime() / 1000) - (dayStartDate.getTime() / 1000));

                        //设置时间文字显示
                        timeText.setText(formatTime(recordAdapter.getItem(position).getStartTime()));

                        long[] realSeekTime = new long[1];
                        RecordInfo recordInfo = recordAdapter.getItem(position);
                        // isRecordAt is true for any non-null record at its own start time, so
                        // playback normally starts at the clicked record's start and the row is
                        // selected.
                        if (isRecordAt(recordInfo, recordAdapter.getItem(position).getStartTime())) {
                            player.playRecordInfo(recordInfo, recordInfo.getStartTime());
                            if (recordList != null) {
                                recordList.scrollToPosition(position);
                            }
                            recordAdapter.setSelectedPosition(position);
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            // realSeekTime is never written on this path, so playback is called
                            // with a null record and offset 0 and the selection is cleared.
                            player.playRecordInfo(null, realSeekTime[0]);
                            if (recordAdapter != null) {
                                recordAdapter.setSelectedPosition(-1);
                                recordAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            if (recordList != null) {
                recordList.setAdapter(recordAdapter);
            }
        } else {
            // The adapter receives the record list passed to this call.
            recordAdapter.setRecords(list);
        }

        // The device serial is set again on each refresh, since the adapter is shared across
        // channels.
        recordAdapter.setDeviceSnCode(channelInfo.getDeviceSnCode());
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * 高亮时间标签
     */
    private void highlightRecordAt(final long seekTime, List<RecordInfo> recordList, long dayStartTime, boolean isSeekTimeSet) {
        // Returns when there is no player or video view, because playback cannot be started.
        if (player == null || player.getVideoView() == null) {
            return;
        }
        if (player == null) {
            return;
        }
        // With no seek target nothing happens, and the current selection and playback are left as
        // they are.
        if (isSeekTimeSet) {
            long[] realSeekTime = new long[1];
            // realSeekTime starts at 0 and findRecordAt fills it only when the time falls inside a
            // record or a gap before a later record; otherwise playback is requested at offset 0.
            RecordInfo recordInfo = findRecordAt(recordList, seekTime, realSeekTime, dayStartTime);

            // Plays even when no record matched, passing null to the player.
            player.playRecordInfo(recordInfo, realSeekTime[0]);
            if (recordAdapter != null && recordList.size() > 0) {
                for (int i = 0; i <= recordList.size() - 1; i++) {
                    // The first list item whose start time lies within the found record causes
                    // that record's adapter position to be scrolled to and selected.
                    if (isRecordAt(recordInfo, recordList.get(i).getStartTime())) {
                        final int pos = recordAdapter.indexOf(recordInfo);
                        if (this.recordList != null) {
                            this.recordList.scrollToPosition(pos);
                        }
                        recordAdapter.setSelectedPosition(pos);
                        recordAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            // No match, or no adapter or records, clears the selection.
            if (recordAdapter != null) {
                recordAdapter.setSelectedPosition(-1);
                recordAdapter.notifyDataSetChanged();
            }
        }
    }

    //查找指定时间对应的录像
    private RecordInfo findRecordAt(List<RecordInfo> recordList, long seekTime, long[] realSeekTime, long dayStartTime) {
        // Until the list is checked, the earliest start and latest end both default to dayEnd.
        RecordInfo recordInfo = null;
        //取得记录的起始，终止时间
        long recordStart = dayEnd;
        long recordEnd = dayEnd;
        // Detects list order by comparing the first start with the last end. In descending order
        // the last item is the earliest, so recordInfo always ends up as the earliest record and
        // the range spans earliest start to latest end.
        if (null != recordList && recordList.size() > 0) {
            recordInfo = recordList.get(0);
            recordStart = recordInfo.getStartTime();
            recordEnd = recordList.get(recordList.size() - 1).getEndTime();
            if (recordStart > recordEnd) {
                recordInfo = recordList.get(recordList.size() - 1);
                recordStart = recordInfo.getStartTime();
                recordEnd = recordList.get(0).getEndTime();
            }
        }
        // Both sentinels return the earliest record and leave realSeekTime untouched, so callers
        // play it from offset 0.
        if (seekTime == TIME_UNSET) {//TIME_UNSET  -2;
            //recordList为空时返回null
            return recordList == null || recordList.size() == 0 ? null : recordInfo;
        }
        if (seekTime == TIME_ALL) {

            return recordList == null || recordList.size() == 0 ? null : recordInfo;
        }
        if (recordList == null || recordList.size() == 0) {
            return null;
        }

        // Converts seconds to milliseconds to match record times. A target before the earliest
        // record returns that record with realSeekTime unset.
        seekTime *= 1000;
        // 设定的时间早于最早的录像，则返回最早的录像
        if (seekTime < recordStart) {

            if (recordInfo != null) {
                return recordInfo;
            }

            return null;
        }
        // 设定的时间晚于最晚的录像，则没有对应录像
        if (seekTime > recordEnd) {

            // A target after the latest end has no record, and the caller plays null.
            return null;
        }

        // minDiff starts at dayEnd, an epoch-millisecond value larger than any gap within one day,
        // so the first later record always replaces it.
        RecordInfo find = null;
        long minDiff = dayEnd;
        //找出距离当前记录时间最近的记录
        if (null != recordList) {
            // Prefers a record that contains the target and stops there with the target as offset.
            // Otherwise it keeps the record whose start is nearest after the target, with its
            // start as offset. Example: records 08:00–08:10 and 09:00–09:10 with a target of 08:30
            // pick the second and play from 09:00.
            for (RecordInfo info : recordList) {
                long startDiff = info.getStartTime() - seekTime;
                long endDiff = info.getEndTime() - seekTime;
                //如果当前时刻在这个记录时间内
                if (startDiff <= 0 && endDiff >= 0) {
                    find = info;
                    realSeekTime[0] = seekTime;
                    break;
                }
                if (startDiff < minDiff && startDiff >= 0) {
                    find = info;
                    realSeekTime[0] = info.getStartTime();
                    minDiff = startDiff;
                }
            }
        }
        // A candidate that ends before the target is rejected, so only records at or after the
        // target are returned.
        if (find.getEndTime() < seekTime) {
            return null;
        }

        return find;
    }

    private boolean isRecordAt(RecordInfo playingRecord, long position) {
        // True when the position is within the record's start and end, both ends included; a null
        // record is never at any position.
        boolean isRecordAt = playingRecord != null
                && ((playingRecord.getEndTime() > position
                && playingRecord.getStartTime() < position) || ((position == playingRecord
                .getStartTime()) || (position == playingRecord.getEndTime())));

        return isRecordAt;
    }

    //该通道是否支持云录像且非分享通道
    private boolean isCloudRecordAllowed(UniChannelInfo channelInfo, UniDeviceInfo deviceInfo) {
        // Also requires that the channel is not shared and that the current record type, not a
        // parameter, is PublicCloud.
        boolean hasAbility = PlayUtils.isCloudStorageSupported(channelInfo, deviceInfo);
        boolean isShare = channelInfo.isShare();
        return hasAbility && !isShare && recordType == RecordInfo.RecordType.PublicCloud;
    }

    /**
     * release sets the caches to null, so these getters recreate them before use.
     */
    private LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> getCloudCacheList() {
        if (cloudCache == null) {
            cloudCache = new LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>>();
        }
        return cloudCache;
    }

    private LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> getDeviceCacheList() {
        if (deviceCache == null) {
            deviceCache = new LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>>();
        }
        return deviceCache;
    }

    //--------------------------------------------------------
    //云端录像

    //通过选中的日期，查出云端记录list
    private ArrayList<RecordInfo> getCloudCachedRecords(String uuid, String selectedDate) {
        // Scans every entry without stopping, so if a UUID appeared twice the last match would
        // win.
        LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> caches = getCloudCacheList();
        LinkedList<Map<String, ArrayList<RecordInfo>>> mapList = null;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).containsKey(uuid)) {
                mapList = caches.get(i).get(uuid);
            }
        }
        if (mapList != null) {
            for (int j = 0; j < mapList.size(); j++) {
                if (mapList.get(j).containsKey(selectedDate)) {
                    // Returns the cached list itself, not a copy; clearCachedRecords relies on
                    // this to empty it in place.
                    return mapList.get(j).get(selectedDate);
                }
            }
            return null;
        }
        return null;
    }

    //按UUID和日期缓存录像，最多8个UUID，每个UUID最多7天
    private void cacheCloudRecords(final String uuid, final String dateStamp, ArrayList<RecordInfo> data) {
        // Stores a copy, so later clearing or appending to cloudRecords does not change the cached
        // day.
        ArrayList<RecordInfo> recordList = new ArrayList<RecordInfo>();
        if (data != null) {
            recordList.addAll(data);
        }
        //-------------------------------------------------------
        LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> caches = getCloudCacheList();
        LinkedList<Map<String, ArrayList<RecordInfo>>> mapList = null;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).containsKey(uuid)) {
                mapList = caches.get(i).get(uuid);
            }
        }
        // A new channel is appended, and once more than 8 channels are held the oldest inserted
        // one is dropped with all its days.
        if (null == mapList) {
            mapList = new LinkedList<Map<String, ArrayList<RecordInfo>>>();
            Map<String, ArrayList<RecordInfo>> recordsMap = new HashMap<String, ArrayList<RecordInfo>>();
            recordsMap.put(dateStamp, recordList);
            mapList.add(recordsMap);
            Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>> cloudMap = new HashMap<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>();
            cloudMap.put(uuid, mapList);
            cloudCache.add(cloudMap);
            if (cloudCache.size() > 8) {
                cloudCache.removeFirst();
            }
        } else {
            // An existing day is replaced in place without changing its position, so it keeps its
            // eviction order.
            for (int j = 0; j < mapList.size(); j++) {
                if (mapList.get(j).containsKey(dateStamp)) {
                    mapList.get(j).put(dateStamp, recordList);
                    return;
                }
            }
            Map<String, ArrayList<RecordInfo>> recordsMap = new HashMap<String, ArrayList<RecordInfo>>();
            recordsMap.put(dateStamp, recordList);
            mapList.add(recordsMap);
            // A channel keeps at most 7 days; adding an eighth drops the day inserted first.
            if (mapList.size() > 7) {
                mapList.removeFirst();
            }
        }
    }

    //获取记录列表。如果有，应用
    public void loadDeviceRecords(final UniChannelInfo channelInfo, final long startTime, final long endTime, final String
            deviceSn, final String channelIndex) {
        cancelTask(deviceLoader);
        // The device loader pages forwards in time, in contrast to the cloud loader.
        deviceLoader = new RecordLoader<RecordInfo>() {
            @Override
            int getPageSize() {
                return AppEnvironment.getRecordService().getDeviceRecordPageSize();
            }

            @Override
            void onPageLoaded(List<RecordInfo> data) {
                RecordQueryRequest queryRequest = new RecordQueryRequest();
                queryRequest.setDeviceSn(deviceSn); // 序列号
                queryRequest.setChannelIndex(Integer.valueOf(channelIndex));
                // The next page starts one second after the last record's end and runs to the
                // original end. Example: a last end of 10:00:00.000 gives a next start of
                // 10:00:01.000.
                queryRequest.setStartTime(data.get(data.size() - 1).getEndTime() + 1000);
                queryRequest.setEndTime(endTime);
                queryRequest.setEventType(RecordInfo.RecordEventType.All.getDescription());
                AppEnvironment.getRecordService().queryLocalRecords(queryRequest, deviceLoader);
            }

            @Override
            void onPageEmpty() {
                cacheDeviceRecords(channelInfo.getUuid(), getSelectedDateText(), deviceRecords);
                applyRecords(channelInfo, deviceRecords, RecordInfo.RecordType.DeviceLocal, false);
            }

            @Override
            void onPageAppended(List<RecordInfo> data) {
                // Same day guard as the cloud loader: late pages for a day no longer on the seek
                // bar are dropped.
                if (dateSeekBar != null && dateSeekBar.getStartTime() <= (startTime) && (dateSeekBar.getEndTime()) >= startTime) {
                    deviceRecords.addAll(data);
                    applyRecords(channelInfo, deviceRecords, RecordInfo.RecordType.DeviceLocal, false);
                }
            }
        };
        // Device-local records are queried only when the channel has flag 32; otherwise the empty
        // state is cached and shown and playback is stopped.
        if (PlayUtils.checkChannelFlag(channelInfo, 32)) {
            if (recordList != null && (deviceRecords == null || deviceRecords.size() == 0)) {
                ((ViewGroup) recordList.getParent()).findViewById(R.id.pb_alarm_loading).setVisibility
                        (View.VISIBLE);
                ((ViewGroup) recordList.getParent()).findViewById(R.id.tv_list_empty).setVisibility(View
                        .GONE);

            }
            RecordQueryRequest queryRequest = new RecordQueryRequest();
            queryRequest.setDeviceSn(deviceSn); // 序列号
            queryRequest.setChannelIndex(Integer.valueOf(channelIndex));
            queryRequest.setStartTime(startTime);
            queryRequest.setEndTime(endTime);
            queryRequest.setEventType(RecordInfo.RecordEventType.All.getDescription());
            AppEnvironment.getRecordService().queryLocalRecords(queryRequest, deviceLoader);
        } else {
            cacheDeviceRecords(channelInfo.getUuid(), getSelectedDateText(), deviceRecords);
            updateRecordList(channelInfo, true, RecordInfo.RecordType.DeviceLocal);
            if (player != null) {
                player.playRecordInfo(null, 0);
            }
        }
    }

    /**
     * Same layout, limits and copy rule as cacheCloudRecords, applied to the device cache.
     */
    final void cacheDeviceRecords(String uuid, String dateStamp, ArrayList<RecordInfo> data) {
        ArrayList<RecordInfo> recordList = new ArrayList<>();
        if (data != null) {
            recordList.addAll(data);
        }
        //-------------------------------------------------------
        LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> caches = getDeviceCacheList();
        LinkedList<Map<String, ArrayList<RecordInfo>>> mapList = null;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).containsKey(uuid)) {
                mapList = caches.get(i).get(uuid);
            }
        }
        if (null == mapList) {
            mapList = new LinkedList<Map<String, ArrayList<RecordInfo>>>();
            Map<String, ArrayList<RecordInfo>> recordsMap = new HashMap<String, ArrayList<RecordInfo>>();
            recordsMap.put(dateStamp, recordList);
            mapList.add(recordsMap);
            Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>> cloudMap = new HashMap<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>();
            cloudMap.put(uuid, mapList);
            deviceCache.add(cloudMap);
            if (deviceCache.size() > 8) {
                deviceCache.removeFirst();
            }
        } else {
            for (int j = 0; j < mapList.size(); j++) {
                if (mapList.get(j).containsKey(dateStamp)) {
                    mapList.get(j).put(dateStamp, recordList);
                    return;
                }
            }
            Map<String, ArrayList<RecordInfo>> recordsMap = new HashMap<String, ArrayList<RecordInfo>>();
            recordsMap.put(dateStamp, recordList);
            mapList.add(recordsMap);
            if (mapList.size() > 7) {
                mapList.removeFirst();
            }
        }
    }

    /**
     * Same lookup as getCloudCachedRecords on the device cache; the list returned is the cached
     * one.
     */
    private ArrayList<RecordInfo> getDeviceCachedRecords(String uuid, String selectedDate) {
        LinkedList<Map<String, LinkedList<Map<String, ArrayList<RecordInfo>>>>> caches = getDeviceCacheList();
        LinkedList<Map<String, ArrayList<RecordInfo>>> mapList = null;
        for (int i = 0; i < caches.size(); i++) {
            if (caches.get(i).containsKey(uuid)) {
                mapList = caches.get(i).get(uuid);
            }
        }
        if (mapList != null) {
            for (int j = 0; j < mapList.size(); j++) {
                if (mapList.get(j).containsKey(selectedDate)) {
                    return mapList.get(j).get(selectedDate);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Switches the screen to one day, channel and record type. It stores the seek target and
     * channel, cancels both loaders, resets the seek bar and day bounds, then fills the day from
     * the cache or starts a load. selectedDate must equal getSelectedDateText's format to hit the
     * cache, since entries are stored under that text.
     */
    public void showRecords(final String selectedDate, UniChannelInfo channelInfo, long seekTime, final RecordInfo.RecordType
            recordType, final boolean needSet) {
        PlaybackManager.this.seekTime = seekTime;
        final UniChannelInfo channelInfo2 = channelInfo;
        this.channelInfo = channelInfo2;
        //取消正在进行的加载
        cancelLoaders();
        // The seek target and channel are stored even when it returns here, while the record type
        // is left unchanged.
        if (channelInfo2 == null || dateSeekBar == null) {
            return;
        }
        PlaybackManager.this.recordType = recordType;
        dateSeekBar.reset();
        // Requires setSelectedDay to have been called, since the day bounds are derived from a
        // clone of selectedDay.
        resetDayBounds();

        // Delayed so it runs after the reset bar is laid out. It restores the per-window zoom
        // scale, storing a default of 6 on first use, and moves to the current time only for today
        // with no seek target when needSet is true.
        dateSeekBar.postDelayed(new Runnable() {
            public void run() {
                if (dateSeekBar != null && player != null && player.getVideoView() != null) {
                    LCVideoView videoView = player.getVideoView();
                    Float dateSeekBarScale = (Float) videoView.getSerializableProperty(videoView.getSelectedWinID(), "MEDIA_PLAY_DATA_SEEK_BAR_SCALE");
                    LogUtils.debug(TAG, "dateSeekBarScale==" + dateSeekBarScale);
                    if (dateSeekBarScale == null) {
                        dateSeekBarScale = 6f;
                        videoView.putSerializableProperty(videoView.getSelectedWinID(), "MEDIA_PLAY_DATA_SEEK_BAR_SCALE", dateSeekBarScale);
                    }
                    dateSeekBar.setScale(dateSeekBarScale);
                    if (TimeUtils.isToday(selectedDay) && (PlaybackManager.this.seekTime == 0) && needSet) {
                        long currentTime = System.currentTimeMillis();
                        // Progress is seconds since midnight, for example 14:30:00 gives 52200.
                        dateSeekBar.setProgress((currentTime - dayStartDate.getTime()) / 1000);
                        //设置时间文字显示
                        timeText.setText(formatTime(currentTime));
                    }
                }
            }
        }, 100);
        String uuid = channelInfo2.getUuid();
        if (PlaybackManager.this.recordType == RecordInfo.RecordType.PublicCloud) {
            // The accumulating list is emptied before either path adds to it.
            getCloudRecords().clear();
            ArrayList<RecordInfo> cloudRecordList = getCloudCachedRecords(uuid, selectedDate);
            LogUtils.debug(TAG, "initRecordsDate: " + (cloudRecordList == null ? "cloudRecordList ==" +
                    " null" : cloudRecordList.size()));
            // An empty cached day is reloaded like a missing one, so days with no records are
            // queried again on each visit.
            boolean needLoad = (cloudRecordList == null || cloudRecordList.size() == 0);
            if (cloudLoader != null) {
                cloudLoader.cancel();
                cloudLoader = null;
            }
            if (needLoad) {
                updateRecordList(channelInfo, true, RecordInfo.RecordType.PublicCloud);
                loadCloudRecords(channelInfo, cloudDayStart, dayEnd, channelInfo.getDeviceSnCode(), channelInfo
                        .getIndex() + "");
                return;
            } else {
                // Cached path: the list is shown, rectangles are drawn without starting playback,
                // the entry is replaced with a copy of cloudRecords, then the seek target is
                // highlighted once.
                updateRecordList(channelInfo, false, RecordInfo.RecordType.PublicCloud);
                cloudRecords.addAll(cloudRecordList);
                applyRecords(channelInfo, cloudRecordList, PlaybackManager.this.recordType, true);
                cacheCloudRecords(channelInfo.getUuid(), getSelectedDateText(), cloudRecords);
                highlightRecordAt(PlaybackManager.this.seekTime, cloudRecordList, cloudDayStart, isSeekTimeSet
                        (PlaybackManager.this.seekTime, recordType));
            }
        } else if (PlaybackManager.this.recordType == RecordInfo.RecordType.DeviceLocal) {
            // The device branch mirrors the cloud branch using the device cache, list and day
            // start.
            getDeviceRecords().clear();
            ArrayList<RecordInfo> deviceRecordList = getDeviceCachedRecords(uuid, selectedDate);
            LogUtils.debug(TAG, "initRecordsDate: " + (deviceRecordList == null ?
                    "deviceRecordList == null" : deviceRecordList.size()));
            boolean needLoad = (deviceRecordList == null || deviceRecordList.size() == 0);
            // This cancels the cloud loader; the device loader was already cancelled and cleared
            // by cancelLoaders at the top.
            if (cloudLoader != null) {
                cloudLoader.cancel();
                cloudLoader = null;
            }
            if (needLoad) {
                updateRecordList(channelInfo, true, RecordInfo.RecordType.DeviceLocal);
                loadDeviceRecords(channelInfo, deviceDayStart, dayEnd, channelInfo.getDeviceSnCode(), channelInfo
                        .getIndex() + "");
                return;
            } else {
                updateRecordList(channelInfo, false, RecordInfo.RecordType.DeviceLocal);
                deviceRecords.addAll(deviceRecordList);
                applyRecords(channelInfo, deviceRecordList, PlaybackManager.this.recordType, true);
                cacheDeviceRecords(channelInfo.getUuid(), getSelectedDateText(), deviceRecords);
                highlightRecordAt(PlaybackManager.this.seekTime, deviceRecordList, deviceDayStart, isSeekTimeSet
                        (PlaybackManager.this.seekTime, recordType));
            }
            return;
        }
    }

    /**
     * Derives the day from selectedDay in local time. Example: any time on a date gives a start of
     * 00:00:00.000 and an end of 23:59:59.000, a span of 86399 seconds on the seek bar.
     */
    private void resetDayBounds() {
        Calendar clonedCalendar = (Calendar) selectedDay.clone();
        clonedCalendar.set(Calendar.HOUR_OF_DAY, 0);
        clonedCalendar.set(Calendar.MINUTE, 0);
        clonedCalendar.set(Calendar.SECOND, 0);
        clonedCalendar.set(Calendar.MILLISECOND, 0);

        PlaybackManager.this.dayStartDate = clonedCalendar.getTime();
        // The seek bar receives the same midnight that applyRecords later compares with its start
        // time.
        dateSeekBar.setStartDate(dayStartDate);
        cloudDayStart = clonedCalendar.getTimeInMillis();
        deviceDayStart = clonedCalendar.getTimeInMillis();

        clonedCalendar.set(Calendar.HOUR_OF_DAY, 23);
        clonedCalendar.set(Calendar.MINUTE, 59);
        clonedCalendar.set(Calendar.SECOND, 59);
        clonedCalendar.set(Calendar.MILLISECOND, 0);
        dayEnd = clonedCalendar.getTimeInMillis();
    }

    /**
     * Only the cloud cache is touched. The cached list is emptied in place, so the next
     * showRecords for that channel and date reloads it.
     */
    public void clearCachedRecords(String UUID, String data) {
        ArrayList<RecordInfo> list = getCloudCachedRecords(UUID, data);
        LogUtils.debug("removeCache", "list= " + (list == null ? "null" : list.size()));
        if (list != null) {
            list.clear();
        }
    }

    public void setSelectedDay(Calendar selectedDay) {
        // Keeps a copy, so later changes to the caller's Calendar do not move the displayed day.
        this.selectedDay = (Calendar) selectedDay.clone();
    }

    public boolean isRecordWindow(int selectedWinID, LCVideoView videoView) {
        // True when the selected window's source matches the current record type: a cloud source
        // for PublicCloud or a record source for DeviceLocal.
        return (RecordInfo.RecordType.PublicCloud == recordType
                && (videoView.getPlayerSource(selectedWinID) instanceof CloudPlayerSource)) ||
                (RecordInfo.RecordType.DeviceLocal == recordType
                        && (videoView.getPlayerSource(selectedWinID) instanceof RecordPlayerSource));
    }

    /**
     * Shares one Date and one formatter held in fields; both are mutable, so calls are meant to
     * come from the UI thread only.
     */
    public String formatTime(long time) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        }
        if (date == null) {
            date = new Date(time);
        }
        date.setTime(time);
        return timeFormat.format(date);
    }

    /**
     * The result is the day key of both caches, so changing this pattern makes older cached days
     * unreachable.
     */
    public String formatDate(Calendar calendar) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        }
        return dateFormat.format(calendar.getTime());
    }


    /**
     * Returns to the unset state, in which highlightRecordAt does nothing on the next apply.
     */
    public void resetSeekTime() {
        this.seekTime = 0;
    }

    /**
     * Always treats the position as a set target, so even 0 goes through findRecordAt, using the
     * list and day start of the current type.
     */
    public void onSeek(final long position) {
        highlightRecordAt(position, recordType == RecordInfo.RecordType.PublicCloud ? cloudRecords : deviceRecords,
                recordType == RecordInfo.RecordType.PublicCloud ? cloudDayStart : deviceDayStart, true);
    }

    /**
     * Finds the first device record that ends exactly at the given time and is not one of the four
     * device event types, then returns the next such record after it. Example: A (normal, ends
     * 08:10), B (DeviceDetect), C (normal) with 08:10 returns C.
     */
    public RecordInfo getNextRecord(long finishedRecord) {
        if (deviceRecords == null || deviceRecords.size() == 0) {
            return null;
        }
        int size = deviceRecords.size();
        for (int i = 0; i < size; i++) {
            final RecordInfo info = deviceRecords.get(i);
            if (info.getEndTime() == finishedRecord && !(info.getEventType() == RecordInfo.RecordEventType.DeviceDetect
                    || info.getEventType() == RecordInfo.RecordEventType.DeviceEvent
                    || info.getEventType() == RecordInfo.RecordEventType.DeviceHeaderDetect
                    || info.getEventType() == RecordInfo.RecordEventType.DeviceHuman)) {
                if (i + 1 < size) {
                    return findNonDeviceRecord(i + 1, size);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    //查找非设备录像
    private RecordInfo findNonDeviceRecord(final int start, final int end) {
        // Scans device records from start up to but not including end, skipping the same four
        // device event types.
        for (int j = start; j < end; j++) {
            RecordInfo recordInfo = deviceRecords.get(j);
            if (!(recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceDetect
                    || recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceEvent
                    || recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceHeaderDetect
                    || recordInfo.getEventType() == RecordInfo.RecordEventType.DeviceHuman)) {
                return recordInfo;
            }
        }
        return null;
    }

    /**
     * release empties but keeps these lists, so the null branch is only a guard.
     */
    public ArrayList<RecordInfo> getDeviceRecords() {
        if (deviceRecords == null) {
            deviceRecords = new ArrayList<>();
        }
        return deviceRecords;
    }

    public ArrayList<RecordInfo> getCloudRecords() {
        if (cloudRecords == null) {
            cloudRecords = new ArrayList<>();
        }
        return cloudRecords;
    }

    DateSeekBar dateSeekBar;

    /**
     * Registers this instance as the bar's listener; release removes it again.
     */
    public void setDateSeekBar(DateSeekBar dateSeekBar) {
        this.dateSeekBar = dateSeekBar;
        dateSeekBar.setOnSeekBarChangeListener(PlaybackManager.this);
    }


    private RecordAdapter recordAdapter;
    private RecyclerView recordList;
    private TextView timeText;
    private MediaLivePreviewFragment player;

    public void setRecordList(RecyclerView recyclerView) {
        this.recordList = recyclerView;
    }

    public void setTimeText(TextView timeText) {
        this.timeText = timeText;
    }

    public RecordInfo.RecordType getRecordType() {
        return recordType;
    }

    public String getChannelUuid() {
        return channelInfo == null ? "" : channelInfo.getUuid();
    }


    /**
     * Cancels pending loads and drops every cache, view, adapter and fragment reference, so
     * nothing of the screen stays reachable through the singleton. selectedDay and recordType are
     * kept.
     */
    public void release() {
        cancelLoaders();
        channelInfo = null;
        if (cloudRecords != null) {
            cloudRecords.clear();
        }
        if (deviceRecords != null) {
            deviceRecords.clear();
        }
        if (cloudCache != null) {
            cloudCache.clear();
            cloudCache = null;
        }
        if (deviceCache != null) {
            deviceCache.clear();
            deviceCache = null;
        }
        if (dateSeekBar != null) {
            dateSeekBar.setOnSeekBarChangeListener(null);
            dateSeekBar = null;
        }
        if (recordList != null) {
            if (recordAdapter != null) {
                // Clears the adapter and notifies it before dropping it, so the list does not keep
                // showing stale rows.
                recordAdapter.clear();
                recordAdapter.notifyDataSetChanged();
                recordAdapter = null;
            }
            recordList = null;
        }
        if (timeText != null) {
            timeText = null;
        }
        if (player != null) {
            player = null;
        }
    }

    /**
     * Cancelled loaders ignore later messages in handleBusiness; setting them to null lets
     * showRecords test for a running load.
     */
    public void cancelLoaders() {
        if (cloudLoader != null) {
            cloudLoader.cancel();
            cloudLoader = null;
        }
        if (deviceLoader != null) {
            deviceLoader.cancel();
            deviceLoader = null;
        }
    }

    /**
     * Hides the player's bottom bar while dragging; seek stop and finish hide it with false as the
     * second argument.
     */
    @Override
    public void onSeekStart(DateSeekBar dateSeekBar) {
        if (player != null)
            player.setBottomBarVisible(false, true);
    }

    public String getSelectedDateText() {
        return formatDate(selectedDay);
    }

    /**
     * Stores the new zoom per player window under the key read in showRecords, so each window
     * restores its own scale.
     */
    @Override
    public void onScaleChanged(DateSeekBar dateSeekBar, float newScale) {
        if (player == null || player.getVideoView() == null)
            return;
        player.getVideoView().putSerializableProperty(player.getVideoView().getSelectedWinID(), "MEDIA_PLAY_DATA_SEEK_BAR_SCALE", newScale);
    }

    @Override
    public void onSeekStop(DateSeekBar dateSeekBar, float newProgress, float oldProgress) {
        if (player != null)
            player.setBottomBarVisible(false, false);
    }

    /**
     * Scrolling only updates the time label; playback changes on onSeekUpdate.
     */
    @Override
    public void onSeekScroll(DateSeekBar dateSeekBar, long seekTime, float newProgress, float oldProgress) {
        if (timeText != null)
            timeText.setText(formatTime(seekTime));
    }

    /**
     * The seek bar's time is passed as seconds to onSeek, which findRecordAt converts to
     * milliseconds.
     */
    @Override
    public void onSeekUpdate(DateSeekBar dateSeekBar, long seekTime, int newProgress) {
        onSeek(seekTime);
    }

    @Override
    public void onSeekFinish(DateSeekBar dateSeekBar) {
        if (player != null)
            player.setBottomBarVisible(false, false);
    }

    /**
     * Takes effect only once the adapter exists; refreshRecordList sets the serial again on every
     * refresh.
     */
    public void setDeviceSnCode(String deviceSerialNo) {
        if (recordAdapter != null) {
            recordAdapter.setDeviceSnCode(deviceSerialNo);
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Many methods return early or skip work while the player is null, so this must be set before
     * records are shown.
     */
    public void setPlayer(MediaLivePreviewFragment player) {
        this.player = player;
    }

}
