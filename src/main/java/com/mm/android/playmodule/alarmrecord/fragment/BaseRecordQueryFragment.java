/*
 * Shows one day of video records for a device channel in a four-column pull-to-refresh grid, and
 * lets the user play, share, download or delete them. A day query starts with public cloud records
 * for cloud event types. As each source runs dry it falls through to private cloud and then local
 * device records. Every source answers through the one shared queryCallback, which the next query
 * cancels, and adds its batches to the adapter. queryStartTime and queryEndTime hold the window
 * for the next batch and are narrowed from each batch's last record, so paging resumes where it
 * stopped. Selection counts from the adapter drive the bottom bar, whose actions pass through
 * confirm or network dialogs to the download manager or record service.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQueryRequest;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;
import com.mm.android.mobilecommon.eventbus.event.RemoveCloudCacheEvent;
import com.mm.android.mobilecommon.utils.CacheUtils;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.TimeUtils;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.alarmrecord.adapter.AdapterRecordDataInfo;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapterListener;
import com.mm.android.playmodule.alarmrecord.event.RecordDownloadStateEvent;
import com.mm.android.playmodule.alarmrecord.event.RecordEvent;
import com.mm.android.playmodule.alarmrecord.ui.PullToRefreshStickyListHeadersGridView;
import com.mm.android.playmodule.downloadmanager.process.ProcessDownManager;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.playmodule.utils.FileNameUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the root view holding every id looked up in onCreateView, the adapter and the
 * load-more toggle. The fragment itself serves as the click listener, the refresh listener and the
 * adapter listener.
 */
public abstract class BaseRecordQueryFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.d<GridView>, RecordAdapterListener {
    protected static final String TAG = "BaseRecordQueryFragment";

    /**
     * Column count applied to the grid in onCreateView.
     */
    protected static final int NUM_COLUMNS = 4;

    // View
    private View rootView;
    protected TextView queryButton;
    protected ProgressBar loadingProgress;
    protected TextView emptyText;
    protected LinearLayout emptyLayout;
    /**
     * Pull-to-refresh wrapper whose refreshable view is gridView; hideLoading and loadMore call
     * f() on it, and queryCurrentRange and queryLocalFallback test d() before showing the spinner.
     */
    protected PullToRefreshStickyListHeadersGridView refreshGridView;
    protected GridView gridView;

    // Date
    protected ImageView lastDayButton;
    protected ImageView nextDayButton;
    protected TextView dateText;
    protected LinearLayout dateSelectTitle;

    // Share / Download / Delete
    protected LinearLayout shareLayout;
    protected LinearLayout downloadLayout;
    protected LinearLayout deleteLayout;
    protected LinearLayout bottomBar;

    // Core
    protected RecordAdapter adapter;
    /**
     * Callback of the query in flight. Every query method cancels the previous one before
     * replacing it, so a late reply from an abandoned query is ignored through isCanceled().
     */
    protected ImageTaskHolder queryCallback;
    /**
     * Callback of the delete in flight. Both delete paths cancel it before starting, so only the
     * latest delete dismisses the progress dialog and reports a result.
     */
    protected ImageTaskHolder deleteCallback;

    // Arguments
    protected RecordInfo.RecordEventType eventType;
    protected RecordInfo.RecordType recordType;
    /**
     * Device serial code from the arguments, used in every query, delete and download request.
     */
    protected String deviceSncode;
    /**
     * String form of the channel number, passed unparsed to the delete calls and parsed for
     * queries.
     */
    protected String channelIndex;
    protected String channelUuid;
    protected boolean isShareFrom = false;

    /**
     * Authority flags default to true when absent from the arguments. They decide which sources
     * are queried, which empty-state picture shows and whether download and delete appear.
     */
    protected boolean hasLocalRecordAuthority = true;
    protected boolean hasVideoRecordAuthority = true;
    protected boolean hasCloudRecordManageAuthority = true;
    protected boolean cloudStorageNotOpen = false;

    /**
     * Window of the next query in epoch milliseconds. setDayRange resets it to the whole selected
     * day, and returned batches narrow one end past their last record so the next page continues
     * from there.
     */
    protected long queryStartTime;
    protected long queryEndTime;

    protected CommonDialog dialog;
    /**
     * Takes the runtime subclass name, so log lines name the concrete fragment rather than TAG.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Selected day. setSelectedDate stores the caller's instance itself, while the day-range
     * helpers and the day-wide delete work on clones and leave it unmoved.
     */
    protected Calendar calendar = Calendar.getInstance();

    /**
     * Snapshot of the selection taken by share, download and delete; the delete confirm dialogs
     * read it later, once the user answers.
     */
    protected ArrayList<RecordInfo> selectedRecords = null;

    abstract protected void setupViews();

    /**
     * While true, the next reply of each source first empties that source's records in the
     * adapter, so a refresh replaces the old list instead of appending to it; hideLoading resets
     * it.
     */
    protected boolean isPullRefresh = false;

    /**
     * Set by a date change or refresh and cleared once public cloud paging stops with records
     * shown. loadMore uses it to tell a fresh day, whose public records must be fetched again,
     * from one already finished.
     */
    protected boolean isDateChanged = false;

    /**
     * Captured when the fragment is constructed; onResume compares it with the current day to
     * reload after the day has changed.
     */
    private int lastResumeDay = TimeUtils.getCurrentDay();

    public abstract View createRootView(LayoutInflater inflater, ViewGroup container);

    public abstract RecordAdapter createAdapter();

    protected abstract void setLoadMoreEnabled(boolean enabled);

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In select mode a tap toggles selection only for public cloud items, so private cloud
            // and local items cannot be selected. Outside select mode the tapped record opens
            // playback.
            RecordAdapter adapter = BaseRecordQueryFragment.this.adapter;
            if (adapter.isSelectMode()) {
                if(adapter.getItemViewType(position) == AdapterRecordDataInfo.AdapterRecordDataType.PublicCloudRecord.ordinal()) {
                    adapter.toggleSelected(position);
                }
            } else {
                RecordInfo record = adapter.getRecordItem(position);
                // Stores the uuid of the opened record on the grid under a resource id key, so the
                // played item can be found from the grid later.
                gridView.setTag(PlayModuleResources.id.play_module_file_selected_item, record.getUuid());
                LogUtils.debug(logTag, record.getUuid());

                // The record is stamped with this fragment's event type before it is serialized
                // into the extras.
                record.setEventType(eventType);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_RECORD_PLAY_BACK", true);
                bundle.putSerializable("MediaPlayBackRecordItem", record);
                // Calendar is Serializable, so the selected day is passed as a whole object
                // alongside the record.
                bundle.putSerializable("REMOVE_PUBLIC_RECORD_CALENDAR", calendar);
                bundle.putString("CHANNEL_UUID", channelUuid);
                Intent intent = new Intent(getActivity(), MediaPlayActivity.class);
                intent.putExtras(bundle);
                // Request code 17 marks this playback launch; the share chooser uses 113.
                startActivityForResult(intent, 17);
            }
        }

    };

    /**
     * Sends these clicks to this fragment as its View.OnClickListener and grid taps to
     * onItemClickListener. It runs from onCreateView after every view has been found.
     */
    private void setListeners() {
        queryButton.setOnClickListener(this);
        dateSelectTitle.setClickable(true);
        dateSelectTitle.setOnClickListener(this);
        gridView.setOnItemClickListener(onItemClickListener);
        lastDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * Skipped when createAdapter returned null. Otherwise the adapter reports selection, empty
     * state and bottom-bar counts back through RecordAdapterListener.
     */
    private void setAdapterListener() {
        if (adapter != null) {
            adapter.setListener(this);
        }
    }

    /**
     * The selection is read twice: once to test for emptiness and once, fresh, for the download
     * service. When no cloud key is stored for the device, the serial code is the key.
     */
    private void downloadRecords() {
        selectedRecords = getSelectedRecords();
        if (selectedRecords == null || selectedRecords.size() == 0) {
            return;
        }

        String key = AppEnvironment.passwordService().getCloudPassword(deviceSncode);
        if (TextUtils.isEmpty(key)) {
            key = deviceSncode;
        }
        AppEnvironment.getDownloadManager().createDownloadTasks(getSelectedRecords(), deviceSncode, key);
        showDownloadStarting();
    }

    /**
     * Reached only when not on Wi-Fi. Whether the tip appears depends on the static
     * MobileNetworkEvent.needMobileNetworkTip flag, not on anything held by this fragment.
     */
    private void downloadWithNetworkCheck() {
        if (MobileNetworkEvent.needMobileNetworkTip) {
            showMobileNetworkTip(PlayModuleResources.string.mobile_common_download_manager_use_mobile_msg);
        } else {
            downloadRecords();
        }
    }

    /**
     * Leaves edit mode through the adapter once the tasks are queued.
     */
    private void showDownloadStarting() {
        showToast(PlayModuleResources.string.play_module_download_manager_starting_download);
        setEditMode(false);
    }

    // Deletes every record of the selected day
    private void deleteSelectedRecord() {
        // Cancels any earlier delete so its reply cannot dismiss this delete's progress dialog or
        // show a stale result.
        cancelCallback(deleteCallback);
        deleteCallback = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message message) {
                // Replies are ignored when they arrive after the fragment lost its activity or
                // adapter, or after a newer delete cancelled this callback.
                if (!isReady() || isCanceled()) {
                    return;
                }
                dismissProgressDialog();
                // A what of 1 carries a Boolean result in obj. Any other value is a failure whose
                // code in arg1 is turned into text by ErrorMessageUtils.
                if (message.what == 1) {
                    Boolean isDeleted = (Boolean) message.obj;
                    if (isDeleted) {
                        // The day's cache is cleared with a copy of the selected calendar, so
                        // nothing the utility does to it can move the selection.
                        CacheUtils.clearRecordCache((Calendar) calendar.clone());
                        showToastMessage(getResources().getString(PlayModuleResources.string.play_module_delete_success));
                    } else {
                        showToast(PlayModuleResources.string.play_module_delete_failed);
                    }
                } else {
                    String msg = ErrorMessageUtils.getErrorMessage(message.arg1, getActivity());
                    showToastMessage(msg);
                }
            }
        };
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
        // The range covers the day shown in the date text, from getDayStartMillis to
        // getDayEndMillis.
        AppEnvironment.getRecordService().deleteRecordsByTime(deviceSncode, channelIndex, eventType, getDayStartMillis(), getDayEndMillis(), deleteCallback);
    }

    /**
     * Local midnight of the selected day, computed on a clone so calendar itself is untouched.
     */
    private long getDayStartMillis() {
        Calendar tempCalendar = (Calendar) getCalendar().clone();
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);

        return tempCalendar.getTimeInMillis();
    }

    /**
     * Same end bound that setDayRange stores, returned instead: 23:59:59.000, which is 86,399,000
     * ms after getDayStartMillis on a 24-hour day.
     */
    private long getDayEndMillis() {
        Calendar tempCalendar = (Calendar) getCalendar().clone();
        tempCalendar.set(Calendar.HOUR_OF_DAY, 23);
        tempCalendar.set(Calendar.MINUTE, 59);
        tempCalendar.set(Calendar.SECOND, 59);
        tempCalendar.set(Calendar.MILLISECOND, 0);

        return tempCalendar.getTimeInMillis();
    }

    // Removes the record matching the download task from the list
    private List<RecordInfo> removeRecord(CloudRecord cloudRecord, List<RecordInfo> recordTemp) {
        // When several records share the task's id, the last one in iteration order is removed.
        // The list passed in is changed in place and also returned.
        RecordInfo record = new RecordInfo();
        for(RecordInfo rec : recordTemp) {
            if (cloudRecord.getRecordId() == rec.getId()) {
                record = rec;
            }
        }
        recordTemp.remove(record);

        return recordTemp;
    }

    /**
     * msg is a string resource id. The cancel button has no listener, so cancelling leaves the
     * selection and the flag as they were.
     */
    private void showMobileNetworkTip(int msg) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(PlayModuleResources.string.mobile_common_media_play_mobile_network_tip_title)
                .setMessage(msg)
                .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, null)
                .setPositiveButton(PlayModuleResources.string.play_module_continue_download, new CommonDialog.DialogButtonListener() {
                    @Override
                    public void onClick(CommonDialog dlg, int which, boolean isChecked) {
                        // Clearing the static flag before downloading means later downloads in
                        // this process skip the tip while it stays false.
                        MobileNetworkEvent.needMobileNetworkTip = false;
                        downloadRecords();
                    }
                }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Reached when one selected record already has a download task. Confirming deletes the whole
     * selection. The other button drops the record matching the task from selectedRecords and
     * deletes whatever remains, which is nothing when that was the only selected record.
     */
    private void showDeleteConfirm(CloudRecord cloudRecord) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(cloudRecord.getRecordName())
                .setMessage((CharSequence) getResources().getString(PlayModuleResources.string.play_module_alarm_video_record_delete_msg))
                .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, new CommonDialog.DialogButtonListener() {
                    @Override
                    public void onClick(CommonDialog dlg, int which, boolean isChecked) {
                        List<RecordInfo> recordTemp = removeRecord(cloudRecord, selectedRecords);
                        if (recordTemp.size() >= 1) {
                            deleteRecords(recordTemp);
                        }
                    }
                })
                .setPositiveButton(PlayModuleResources.string.mobile_common_title_del,
                        new CommonDialog.DialogButtonListener() {
                            @Override
                            public void onClick(CommonDialog dlg, int which, boolean isChecked) {
                                deleteRecords(selectedRecords);
                            }
                        }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Private cloud is queried only when the service reports it enabled, the field eventType is
     * DeviceAll and local authority is granted. In every other case control passes straight to
     * queryLocalFallback.
     */
    private void queryPrivateRecords(long startTime, long endTime, String sncode, String channelIndex, RecordInfo.RecordEventType eventType) {
        cancelCallback(queryCallback);
        boolean isPrivateCloudEnabled = AppEnvironment.getPrivateCloudService().isEnabled();
        if (isPrivateCloudEnabled && this.eventType == RecordInfo.RecordEventType.DeviceAll && hasLocalRecordAuthority) {
            queryCallback = new ImageTaskHolder() {
                @Override
                public void handleBusiness(Message message) {
                    if (!isReady() || isCanceled()) {
                        return;
                    }
                    // On the first reply after a refresh, the old private cloud records are
                    // dropped once so the new batch replaces them.
                    if (refreshGridView != null && isPullRefresh) {
                        if (adapter != null && !adapter.isPrivateCloudCleared()) {
                            adapter.clearPrivateCloudRecords();
                        }
                    }

                    // A what of 1 or 3 delivers a list of records in obj; 2 is a failure with its
                    // code in arg1.
                    switch (message.what) {
                        case 1:
                        case 3:
                            List<RecordInfo> privateRecords = (List<RecordInfo>) message.obj;
                            if (privateRecords != null && !privateRecords.isEmpty()) {
                                adapter.addRecords(privateRecords, AdapterRecordDataInfo.AdapterRecordDataType.PrivateCloudRecord);
                                // Scrolls down one pixel and back, so the grid's net position is
                                // unchanged after the new items are added.
                                gridView.smoothScrollBy(1, 10);
                                gridView.smoothScrollBy(-1, 10);
                                // Moves queryStartTime to one second after the end of the batch's
                                // last record, so the next page starts past it; a last end of
                                // 1,000,000 gives a start of 1,001,000.
                                setStartTimeFromRecords(privateRecords);
                                hideLoading();
                            } else {
                                // An empty batch on the first query hands over to local records.
                                // An empty batch during paging means private cloud is exhausted,
                                // and loading stops.
                                if (!adapter.isFirstQuery()) {
                                    adapter.setFirstQuery(false);
                                    hideLoading();
                                } else {
                                    queryLocalFallback();
                                }
                            }
                            LogUtils.debug(logTag,"queryprivateBATCH"+adapter.getPrivateCloudCount());
                            break;
                        case 2:
                            // When the adapter holds no private cloud records, a private failure
                            // still lets local records be tried. Otherwise the failure is shown as
                            // a toast chosen by arg1, with a generic query-failed message for
                            // codes not listed.
                            if (adapter != null && adapter.isPrivateCloudCleared()) {
                                queryLocalFallback();
                            } else {
                                hideLoading();
                                if (12 == message.arg1) {
                                    showToast(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
                                } else if (4 == message.arg1) {
                                    showToast(PlayModuleResources.string.mobile_common_bec_common_forbidden);
                                } else if (11 == message.arg1) {
                                    showToast(PlayModuleResources.string.mobile_common_bec_common_timeout);
                                } else if (14700 == message.arg1) {
                                    showToast(PlayModuleResources.string.mobile_common_bec_no_such_medium_error);
                                } else if (3009 == message.arg1) {
                                    showToast(PlayModuleResources.string.mobile_common_bec_device_offline);
                                } else {
                                    showToast(PlayModuleResources.string.play_module_alarm_video_record_query_failed);
                                }
                            }
                            LogUtils.debug(logTag,"queryprivateEXCEPT"+adapter.getPrivateCloudCount());
                            break;
                        default:
                            break;
                    }
                }
            };
            RecordQueryRequest queryRequest = new RecordQueryRequest();
            queryRequest.setDeviceSn(sncode);
            // channelIndex must be a decimal integer string, since Integer.valueOf throws
            // NumberFormatException for anything else.
            queryRequest.setChannelIndex(Integer.valueOf(channelIndex));
            queryRequest.setStartTime(startTime);
            queryRequest.setEndTime(endTime);
            // The event type is sent as its description string, not as the enum.
            queryRequest.setEventType(eventType.getDescription());
            AppEnvironment.getRecordService().queryPrivateCloudRecords(queryRequest, queryCallback);
        } else {
            queryLocalFallback();
        }
    }

    /**
     * Local records are fetched only for DeviceAll with local authority. Every other case shows
     * the empty or no-authority state if nothing was loaded, then ends loading. As the last source
     * in the chain, its replies decide the empty message.
     */
    private void queryLocalRecords(long startTime, long endTime, String sncode, String channelIndex, RecordInfo.RecordEventType eventType) {
        cancelCallback(queryCallback);
        boolean hasAuth = true;
        if (this.eventType == RecordInfo.RecordEventType.DeviceAll && hasLocalRecordAuthority) {
            queryCallback = new ImageTaskHolder() {
                @Override
                public void handleBusiness(Message message) {
                    if (!isReady() || isCanceled()) {
                        return;
                    }
                    // Becomes true only when a non-empty local batch arrives during the first
                    // query; it triggers one extra loadMore after the reply is handled.
                    boolean shouldNotifyUpdate = false;
                    if (refreshGridView != null && isPullRefresh) {
                        if (adapter != null && !adapter.isLocalCleared()) {
                            adapter.clearLocalRecords();
                        }
                    }

                    switch (message.what) {
                        case 1:
                        case 3:
                            List<RecordInfo> localRecords = (List<RecordInfo>) message.obj;
                            if (localRecords != null && !localRecords.isEmpty()) {
                                shouldNotifyUpdate = adapter.isFirstQuery();
                                adapter.addRecords(localRecords, AdapterRecordDataInfo.AdapterRecordDataType.LocalRecord);
                                gridView.smoothScrollBy(1, 10);
                                gridView.smoothScrollBy(-1, 10);
                                setStartTimeFromRecords(localRecords);
                            } else {
                                if (!adapter.isFirstQuery()) {
                                    adapter.setFirstQuery(false);
                                }
                            }
                            // Only a first query that leaves the whole adapter empty shows the
                            // no-record message; later empty pages keep the records already shown.
                            if (adapter.isFirstQuery() && adapter.isRecordEmpty()) {
                                adapter.showEmptyState();
                                emptyText.setText(PlayModuleResources.string.play_module_media_play_no_record_here);
                            }
                            LogUtils.debug(logTag,"queryLocalBATCH"+adapter.getLocalCount());
                            hideLoading();
                            break;
                        case 2:
                            hideLoading();
                            // The failure text and picture go into the empty view only on a first
                            // query. arg1 12 and 11 use the no-network picture, 4 the no-authority
                            // picture, and 14700 and 3009 the no-card picture. Any other code gets
                            // the generic failure text with the no-network picture.
                            if (adapter.isFirstQuery()) {
                                if (adapter.isRecordEmpty()) {
                                    adapter.showEmptyState();
                                }
                                if (12 == message.arg1) {
                                    emptyText.setText(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                                } else if (11 == message.arg1) {
                                    emptyText.setText(PlayModuleResources.string.mobile_common_bec_common_timeout);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                                } else if (4 == message.arg1) {
                                    emptyText.setText(PlayModuleResources.string.mobile_common_bec_common_forbidden);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_pic_noauth, 0, 0);
                                } else if (14700 == message.arg1) {
                                    emptyText.setText(PlayModuleResources.string.mobile_common_bec_no_such_medium_error);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_devicemanage_icon_notfcard, 0, 0);
                                } else if (3009 == message.arg1) {
                                    emptyText.setText(PlayModuleResources.string.mobile_common_bec_device_offline);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_devicemanage_icon_notfcard, 0, 0);
                                } else {
                                    emptyText.setText(PlayModuleResources.string.play_module_alarm_video_record_query_failed);
                                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                                }

                            }
                            LogUtils.debug(logTag,"querylocalEXCEPT"+adapter.getLocalCount());
                            break;
                        default:
                            break;
                    }

                    // Only when the app config reports type 1 does a first non-empty local batch
                    // chain straight into loadMore, with the no-more label shown if nothing
                    // remains.
                    if (shouldNotifyUpdate && AppEnvironment.getAppConfig().getAppType() == 1) {
                        loadMore(true);
                    }
                }
            };
            RecordQueryRequest queryRequest = new RecordQueryRequest();
            queryRequest.setDeviceSn(sncode);
            queryRequest.setChannelIndex(Integer.valueOf(channelIndex));
            queryRequest.setStartTime(startTime);
            queryRequest.setEndTime(endTime);
            queryRequest.setEventType(eventType.getDescription());

            AppEnvironment.getRecordService().queryLocalRecords(queryRequest, queryCallback);
        } else {
            int emptyTextId = PlayModuleResources.string.play_module_media_play_no_record_here;
            int drawableId = PlayModuleResources.drawable.play_module_common_defaultpage_novideo;
            // For the two cloud event types, authority means either video record or cloud record
            // management permission; for other types hasAuth stays true.
            if (this.eventType == RecordInfo.RecordEventType.CloudAlarmMsg || this.eventType == RecordInfo.RecordEventType.CloudHeaderDetect) {
                hasAuth = hasVideoRecordAuthority || hasCloudRecordManageAuthority;
            }
            // && binds tighter than ||, so this reads: no cloud authority, or DeviceAll without
            // local authority.
            if (!hasAuth || this.eventType == RecordInfo.RecordEventType.DeviceAll && !hasLocalRecordAuthority) {
                emptyTextId = PlayModuleResources.string.play_module_common_no_authority;
                drawableId = PlayModuleResources.drawable.play_module_common_pic_noauth;
            }
            if (adapter.isFirstQuery() && adapter.isRecordEmpty()) {
                adapter.showEmptyState();
                emptyText.setText(emptyTextId);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
            }
            LogUtils.debug(logTag,"queryLocalBATCH"+adapter.getLocalCount());
            hideLoading();
        }
    }

    /**
     * Deletes an explicit list through the record service. On success the day's cache is cleared
     * with the selected calendar itself rather than a copy.
     */
    private void deleteRecords(List<RecordInfo> records) {
        List<Long> ids = new ArrayList<Long>();
        for (RecordInfo record : records) {
            ids.add(Long.valueOf(record.getId()));
        }
        cancelCallback(deleteCallback);
        deleteCallback = new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message message) {
                if (!isReady() || isCanceled()) {
                    return;
                }
                dismissProgressDialog();
                if (message.what == 1) {
                    Boolean isDeleted = (Boolean) message.obj;
                    if (isDeleted) {
                        LogUtils.debug(logTag, "deleteCloudRecordBatch" + "isDeleted");
                        showToastMessage(getResources().getString(PlayModuleResources.string.play_module_delete_success));
                        CacheUtils.clearRecordCache(calendar);
                    } else {
                        showToast(PlayModuleResources.string.play_module_delete_failed);
                    }
                } else {
                    String msg = ErrorMessageUtils.getErrorMessage(message.arg1, getActivity());
                    showToastMessage(msg);
                }
            }
        };
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
        AppEnvironment.getRecordService().deleteRecords(records, deviceSncode, channelIndex, eventType, deleteCallback);
    }

    /**
     * Shown when several records are selected and at least one has a download task. Confirming
     * deletes all of them; cancel does nothing.
     */
    private void showDeleteConflict(final List<RecordInfo> records) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(PlayModuleResources.string.play_module_common_title)
                .setMessage((CharSequence) getResources().getString(PlayModuleResources.string.play_module_delete_all_conflict))
                .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, new CommonDialog.DialogButtonListener() {
                    @Override
                    public void onClick(CommonDialog dlg, int which, boolean isChecked) {

                    }
                })
                .setPositiveButton(PlayModuleResources.string.mobile_common_title_del,
                        new CommonDialog.DialogButtonListener() {
                            @Override
                            public void onClick(CommonDialog dlg, int which, boolean isChecked) {
                                deleteRecords(records);
                            }
                        }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Two-digit year, month and day, each zero-padded and separated by slashes, in the default
     * locale. A new SimpleDateFormat per call means no formatter instance is shared.
     */
    private String formatDate(Calendar cl) {
        return new SimpleDateFormat("yy/MM/dd", Locale.getDefault()).format(cl.getTime());
    }

    // Pull-up: continues whichever query is still in progress
    private void loadMore(boolean showNoMoreLabel) {
        // Without network, f() is called on the refresh view and no query starts.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            refreshGridView.f();
        } else if (adapter != null && !adapter.hasMore()) {
            if (showNoMoreLabel) {
                refreshGridView.a(false, true).setPullLabel(getString(PlayModuleResources.string.play_module_record_query_alarm_record_no_more));
            }
            refreshGridView.f();
            refreshGridView.a(false, true).setPullLabel(getString(PlayModuleResources.string.pull_to_refresh_from_bottom_pull_label));
        } else {
            // Any running query is cancelled before a new page is requested.
            cancelCallback(queryCallback);
            // On a first query for an unchanged date there is nothing further to fetch. After a
            // date change, public cloud records are queried again with load-more disabled
            // meanwhile.
            if (adapter != null && adapter.isFirstQuery()) {
                if (!isDateChanged) {
                    if (showNoMoreLabel) {
                        refreshGridView.a(false, true).setPullLabel(getString(PlayModuleResources.string.play_module_record_query_alarm_record_no_more));
                    }
                    refreshGridView.f();
                    refreshGridView.a(false, true).setPullLabel(getString(PlayModuleResources.string.pull_to_refresh_from_bottom_pull_label));
                } else {
                    setLoadMoreEnabled(false);
                    queryPublicRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, eventType);
                }
            } else if (adapter != null && adapter.isLocalCleared() && !adapter.isPrivateCloudCleared()) {
                queryPrivateRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, eventType);
            } else if (adapter != null && adapter.isPrivateCloudCleared() && !adapter.isLocalCleared()) {
                queryLocalRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, eventType);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Entry point of every day query. When the gate below fails, the chain moves on to private and
     * local records through queryCurrentRange. Otherwise public cloud records are requested, and
     * each full page moves the window end back before that page's last record.
     */
    public void queryPublicRecords(long startTime, long endTime, String sncode, String channelIndex, RecordInfo.RecordEventType eventType) {
        cancelCallback(queryCallback);
        // Public cloud is only queried for cloud event types with a record authority
        if (this.eventType != RecordInfo.RecordEventType.CloudAlarmMsg && this.eventType != RecordInfo.RecordEventType.CloudHeaderDetect
                || !hasVideoRecordAuthority && !hasCloudRecordManageAuthority) {
            queryCurrentRange();
        } else {
            queryCallback = new ImageTaskHolder() {
                @Override
                public void handleBusiness(Message message) {
                    if (!isReady() || isCanceled()) {
                        return;
                    }
                    // On the first reply after a refresh, the old public cloud records are dropped
                    // once so the new batch replaces them.
                    if (refreshGridView != null && isPullRefresh) {
                        if (adapter != null && !adapter.isPublicCloudCleared()) {
                            adapter.clearPublicCloudRecords();
                        }
                    }
                    switch (message.what) {
                        case 1:
                        case 3:
                            List<RecordInfo> publicRecords = (List<RecordInfo>) message.obj;
                            if (publicRecords != null && !publicRecords.isEmpty()) {
                                adapter.addRecords(publicRecords, AdapterRecordDataInfo.AdapterRecordDataType.PublicCloudRecord);
                                gridView.smoothScrollBy(1, 10);
                                gridView.smoothScrollBy(-1, 10);
                                // A batch of exactly 30 is treated as having more after it: the
                                // window end moves to one second before the start of its last
                                // record, and load-more is enabled. A last start of 5,000,000
                                // gives an end of 4,999,000. Any other size ends public paging
                                // through loadMoreRecords.
                                if (publicRecords.size() != 30) {

                                    loadMoreRecords();

                                } else {
                                    hideLoading();
                                    setEndTimeFromRecords(publicRecords);
                                    setLoadMoreEnabled(true);
                                }
                            } else {
                                loadMoreRecords();
                            }
                            // Checked after either branch, so an empty adapter shows the no-record
                            // message even while loadMoreRecords has already started the next
                            // source.
                            if(adapter.isRecordEmpty()){
                                adapter.showEmptyState();
                                emptyText.setText(PlayModuleResources.string.play_module_media_play_no_record_here);
                            }
                            break;
                        case 2:
                            hideLoading();
                            // On failure with records already shown, load-more is re-enabled so
                            // pulling up can try again. The error text is set either way but is
                            // visible only in the empty state.
                            if (adapter != null && adapter.isRecordEmpty()) {
                                adapter.showEmptyState();
                            } else {
                                setLoadMoreEnabled(true);
                            }
                            if (12 == message.arg1) {
                                emptyText.setText(PlayModuleResources.string.mobile_common_bec_common_network_unusual);
                                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                            } else if (11 == message.arg1) {
                                emptyText.setText(PlayModuleResources.string.mobile_common_bec_common_timeout);
                                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_defaultpage_nonetwork, 0, 0);
                            } else if (4 == message.arg1) {
                                emptyText.setText(PlayModuleResources.string.mobile_common_bec_common_forbidden);
                                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_pic_noauth, 0, 0);
                            } else {
                                emptyText.setText(PlayModuleResources.string.play_module_alarm_video_record_query_failed);
                                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, PlayModuleResources.drawable.play_module_common_defaultpage_novideo, 0, 0);
                            }
                            LogUtils.debug(logTag,"querypublicEXCEPT"+adapter.getPublicCloudCount());
                            break;
                        default:
                            break;
                    }
                }
            };
            RecordQueryRequest queryRequest = new RecordQueryRequest();
            queryRequest.setDeviceSn(sncode);
            queryRequest.setChannelIndex(Integer.valueOf(channelIndex));
            queryRequest.setStartTime(startTime);
            queryRequest.setEndTime(endTime);
            // The last record id is -1 on every request from this method, so paging relies on the
            // time window. The event type description is sent as both record type and event type.
            queryRequest.setLastRecordId((long) -1);
            queryRequest.setRecordType(eventType.getDescription());
            queryRequest.setEventType(eventType.getDescription());
            AppEnvironment.getRecordService().queryPublicCloudRecords(queryRequest, queryCallback);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes under the same keys readArguments reads. eventType and the selected calendar are not
     * included.
     */
    protected void saveArguments(Bundle outState) {
        outState.putString("DEVICE_SNCODE", deviceSncode);
        outState.putString("CHANNEL_INDEX", channelIndex);
        outState.putString("CHANNEL_UUID", channelUuid);
        outState.putBoolean("issharefrom", isShareFrom);
        outState.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuthority);
        outState.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", hasVideoRecordAuthority);
        outState.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", hasCloudRecordManageAuthority);
        outState.putBoolean("cloud_storage_not_open", cloudStorageNotOpen);
    }

    /**
     * Reloads the day with the pull-down indicator shown, marking the pass as a pull refresh so
     * each source's first reply replaces its old records.
     */
    @Override
    public void a(PullToRefreshBase<GridView> refreshView) {
        isPullRefresh = true;
        refreshRecords(true);
    }

    /**
     * Passes true so the no-more label appears when nothing is left.
     */
    @Override
    public void b(PullToRefreshBase<GridView> refreshView) {
        loadMore(true);
    }

    /**
     * Accepts null. A cancelled ImageTaskHolder reports isCanceled(), which every handler here
     * checks first.
     */
    protected void cancelCallback(ImageTaskHolder callback) {
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * With everything selected and more than one record, deletion goes by the day's time range
     * instead of by list. A single record is always deleted by list, even when it is the only one.
     */
    protected void showDeleteDialog(final ArrayList<RecordInfo> records) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(PlayModuleResources.string.play_module_alarm_video_records_delete_tip)
                .setPositiveButton(PlayModuleResources.string.mobile_common_title_del, new CommonDialog.DialogButtonListener() {
                    @Override
                    public void onClick(CommonDialog dlg, int which, boolean isChecked) {
                        if (adapter != null && adapter.isAllSelected() && records.size() != 1) {
                            deleteSelectedRecord();

                        } else {
                            deleteRecords(records);

                        }
                    }
                })
                .setNegativeButton(PlayModuleResources.string.mobile_common_cancel, null).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Refresh-state, select-mode and all-selected notifications from the adapter are accepted and
     * ignored; only the empty state and the bottom-bar count act.
     */
    @Override
    public void onRefreshStateChanged(boolean isInRefresh) {

    }

    @Override
    public void onSelectModeChanged(boolean isNow) {

    }

    @Override
    public void onAllSelectedChanged(boolean isNow) {

    }

    /**
     * The adapter's empty-state change drives the empty view directly.
     */
    @Override
    public void onEmptyStateChanged(boolean isNow) {
        showEmptyView(isNow);
    }

    /**
     * Posts a RecordEvent with the enable_title_tap id and no payload on the default EventBus.
     */
    void enableTitleTap() {
        EventBus.getDefault().post(new RecordEvent(PlayModuleResources.id.enable_title_tap, null));
    }

    /**
     * Returns on a fast repeated click or when detached. The arguments are written into this
     * fragment's own arguments bundle, which must not be null, and that bundle is handed to the
     * calendar fragment.
     */
    protected void showCalendarDialog() {
        if(ViewUtils.isFastClick()||getActivity() == null){
            return;
        }
        CalendarFragment calendarFragment = (CalendarFragment) getChildFragmentManager().findFragmentByTag(CalendarFragment.class.getSimpleName());
        Bundle args = getArguments();
        args.putSerializable("calendar", getCalendar());
        args.putSerializable("TYPE", eventType);
        args.putString("DEVICE_SNCODE", deviceSncode);
        args.putString("CHANNEL_INDEX", channelIndex);
        args.putBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", hasLocalRecordAuthority);
        args.putBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", hasVideoRecordAuthority);
        args.putBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", hasCloudRecordManageAuthority);

        // A new calendar fragment is added over root_layout with popup animations and put on the
        // back stack, so Back removes it; commitAllowingStateLoss lets this run even after state
        // was saved.
        if (calendarFragment == null) {
            calendarFragment = CalendarFragment.newInstance(args);
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(PlayModuleResources.anim.play_module_popup_window_enter, PlayModuleResources.anim.play_module_popup_window_exit)
                    .add(PlayModuleResources.id.root_layout, calendarFragment, CalendarFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction()
                    .show(calendarFragment).commitAllowingStateLoss();
        }

        // The listener is set on every call, for a new or reused fragment, so a picked day always
        // reaches setSelectedDate here after a statistics event is logged.
        calendarFragment.setCalendarSelectListener(new CalendarFragment.CalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar calendar) {
                AppEnvironment.getStatistics().onEvent(getActivity().getApplicationContext(),
                        "C01_playBack_clickCalendar_queryRecord", "C01_playBack_clickCalendar_queryRecord");
                setSelectedDate(calendar);
            }
        });
    }

    /**
     * Sharing needs exactly one selected record that is not being downloaded and whose file is
     * already in the download folder.
     */
    protected void shareRecord() {
        selectedRecords = getSelectedRecords();
        if (selectedRecords == null || selectedRecords.size() != 1)
            return;

        RecordInfo fileTemp = selectedRecords.get(0);
        if (ProcessDownManager.getInstance().findTask(fileTemp) != null) {
            showToast(PlayModuleResources.string.play_module_downloading_record);
            return;
        }
        LogUtils.debug(logTag, "filePath" + fileTemp.getId());
        // The expected file name is rebuilt from the serial code, a fixed C marker and the
        // record's start time, then checked against the .mp4 names in the download path. If the
        // listing is null the check is skipped and sharing goes ahead.
        ArrayList<String> file = FileNameUtils.listFileNames(AppEnvironment.getAppConfig().getDownloadPath(), ".mp4");
        String[] paths = FileNameUtils.createRecordPaths(fileTemp.getDeviceSnCode(), "C", fileTemp.getStartTime());
        String currentDisMp4File = FileNameUtils.getFileName(paths[0]);
        if (file != null && !file.contains(currentDisMp4File)) {
            showToast(PlayModuleResources.string.play_module_download_record_first);
            return;
        }
        LogUtils.debug(logTag, "filePath paths[0] == " + paths[0]);
        String filePath = FileNameUtils.getFilePath(currentDisMp4File);
        LogUtils.debug(logTag, "filePath" + filePath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The file path is wrapped as a file URI and passed through UriUtils.getShareUri before
        // being attached as the stream extra.
        Uri uri = UriUtils.getShareUri(getActivity(), Uri.parse("file://" + filePath));
        shareIntent.putExtra("android.intent.extra.STREAM", uri);
        shareIntent.setType("video/*");

        Intent chooser = Intent.createChooser(shareIntent, getString(PlayModuleResources.string.play_module_common_share));
        // Request code 113 marks the chooser's result.
        startActivityForResult(chooser, 113);

    }

    /**
     * Without network only a toast is shown. On Wi-Fi the download starts at once; on other
     * networks it may first ask before using mobile data.
     */
    protected void checkNetworkAndDownload() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            int message = PlayModuleResources.string.mobile_common_bec_common_network_unusual;
            showToast(message);
            return;
        }

        if (NetworkUtils.isWifiConnected(getActivity())) {
            downloadRecords();
        } else {
            downloadWithNetworkCheck();
        }
    }

    /**
     * Download tasks for the selection pick the dialog. No task gives the plain delete dialog. One
     * selected record with a task gives a confirm titled with the task's name. Several records
     * with any task give the conflict dialog.
     */
    protected void deleteOrConfirm() {
        selectedRecords = getSelectedRecords();
        if (selectedRecords == null || selectedRecords.size() == 0) {
            return;
        }
        if (selectedRecords.size() == 1) {
            List<CloudRecord> cloudRecordList = AppEnvironment.getDownloadManager().findTasksByRecords(selectedRecords);
            if (cloudRecordList == null || cloudRecordList.size() == 0) {
                showDeleteDialog(selectedRecords);
            } else {
                showDeleteConfirm(cloudRecordList.get(0));
            }
        } else {
            List<CloudRecord> cloudRecordList = AppEnvironment.getDownloadManager().findTasksByRecords(selectedRecords);
            if (cloudRecordList == null || cloudRecordList.size() == 0) {
                showDeleteDialog(selectedRecords);
            } else {
                showDeleteConflict(selectedRecords);
            }
        }
    }

    /**
     * Returns a fresh list on each call. It is empty rather than null when there is no adapter or
     * no selection, so callers may change it freely.
     */
    protected ArrayList<RecordInfo> getSelectedRecords() {
        ArrayList<RecordInfo> records = new ArrayList<>();
        if (adapter != null && adapter.hasSelectedRecords()) {
            records.addAll(adapter.getSelectedRecords());
        }
        return records;
    }

    /**
     * Changing the day resets everything for it: the adapter is emptied, the window is set to the
     * whole day and pending work is cancelled. Load-more is then disabled and the chain restarts
     * at public cloud records.
     */
    protected void setSelectedDate(Calendar calendar) {
        if (isInvalidState()) {
            return;
        }
        if (calendar == null) {
            return;
        }

        this.calendar = calendar;
        LogUtils.debug(logTag, "Calendar" + calendar.get(5));

        // The next-day button is visible only for a day before today and hidden for today.
        ViewUtils.setVisible(TimeUtils.isBeforeToday(calendar), nextDayButton);

        String startDateStr = formatDate(calendar);
        dateText.setText(startDateStr);
        if (adapter != null) {
            adapter.clearAll();
        }
        loadingProgress.setVisibility(View.VISIBLE);
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        showEmptyView(false);
        adapter.setFirstQuery(true);
        cancelCallbacks();
        setLoadMoreEnabled(false);
        isDateChanged = true;
        queryPublicRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, eventType);

    }

    /**
     * Sets the window from local midnight to 23:59:59.000 of the given day, working on a clone so
     * the caller's calendar is unchanged.
     */
    protected void setDayRange(Calendar calendar) {
        Calendar calendar1 = (Calendar) calendar.clone();
        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);
        queryStartTime = calendar1.getTimeInMillis();
        calendar1.set(Calendar.HOUR_OF_DAY, 23);
        calendar1.set(Calendar.MINUTE, 59);
        calendar1.set(Calendar.SECOND, 59);
        calendar1.set(Calendar.MILLISECOND, 0);
        queryEndTime = calendar1.getTimeInMillis();
    }

    /**
     * Ends public cloud paging. If no record of any source is shown yet, the private and local
     * chain starts. Otherwise loading stops, the first query is marked done and pulling up can
     * fetch more.
     */
    private void loadMoreRecords() {
        if (adapter.isRecordEmpty()) {
            queryCurrentRange();
        } else {
            isDateChanged = false;
            adapter.setFirstQuery(false);
            hideLoading();
            setLoadMoreEnabled(true);
        }
    }

    /**
     * Reads the last element, so the list must not be empty; both callers check that first.
     */
    protected void setStartTimeFromRecords(List<RecordInfo> records) {
        queryStartTime = records.get(records.size() - 1).getEndTime() + 1000L;

    }

    protected void setEndTimeFromRecords(List<RecordInfo> records) {
        queryEndTime = records.get(records.size() - 1).getStartTime() - 1000L;

    }

    /**
     * Showing the empty view also hides the spinner; hiding it leaves the spinner as it is.
     */
    protected void showEmptyView(boolean shown) {
        if (shown) {
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Like setSelectedDate, but the records on screen stay until replies arrive: the adapter is
     * not cleared here, and isPullRefresh makes each source drop its old records when it answers.
     * showPullDown picks the pull indicator or the centre spinner.
     */
    protected void refreshRecords(boolean showPullDown) {
        if (isInvalidState()) {
            return;
        }
        refreshGridView.setRefreshing(showPullDown);

        loadingProgress.setVisibility(showPullDown ? View.GONE : View.VISIBLE);
        cancelCallbacks();
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        adapter.setFirstQuery(true);
        isPullRefresh = true;
        setLoadMoreEnabled(false);
        isDateChanged = true;
        queryPublicRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, eventType);
    }

    /**
     * Compares year, month and day of month with the selected day; adding 1 to both months leaves
     * the comparison unchanged.
     */
    protected boolean isSameDay(Calendar calendar){
        Calendar local = this.calendar;
        return local.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && (local.get(Calendar.MONTH) + 1) == (calendar.get(Calendar.MONTH) + 1)
                && local.get(Calendar.DATE) == calendar.get(Calendar.DATE);
    }

    protected void setEditMode(boolean isEdit) {
        if (adapter != null) {
            adapter.setEditMode(isEdit);
        }

    }

    /**
     * Invalid means no adapter or no activity. The adapter is then cleared if present, the
     * no-record text is set, and callers abandon their query.
     */
    protected boolean isInvalidState() {
        boolean result = adapter == null || getActivity() == null;
        if (result) {
            if (adapter != null) {
                adapter.clearAll();
            }
            emptyText.setText(PlayModuleResources.string.play_module_media_play_no_record_here);
        }
        return result;
    }

    /**
     * Counts a fully selected adapter as empty, the same as one with no items.
     */
    protected boolean isAdapterEmpty(RecordAdapter adapter) {
        return adapter.isEmpty() || adapter.isAllSelected();
    }


    protected boolean isSelectMode() {
        return adapter != null && adapter.isSelectMode();
    }


    protected void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Also ends the pull-refresh pass, so later batches append instead of replacing.
     */
    protected void hideLoading() {
        isPullRefresh = false;
        refreshGridView.f();
        loadingProgress.setVisibility(View.GONE);
    }


    /**
     * Toasts from late callbacks are dropped while the fragment is not added or not visible.
     */
    @Override
    protected void showToast(int msgId) {
        if (isAdded() && isVisible()) {
            super.showToast(msgId);
        }
    }

    /**
     * Only a visible dialog is dismissed and forgotten. An invisible one keeps its reference until
     * the next show call replaces it.
     */
    protected void dismissDialog() {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    /**
     * Starts the private-then-local part of the chain for the whole selected day, resetting a
     * window that public paging may have narrowed. When d() on the refresh view returns false, the
     * spinner is shown and private cloud records are cleared first.
     */
    private void queryCurrentRange() {
        if (isInvalidState()) {
            return;
        }
        if (refreshGridView != null && !refreshGridView.d()) {
            showLoading();
            if (adapter != null) {
                adapter.clearPrivateCloudRecords();
            }
        }
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        if (adapter != null) {
            adapter.setFirstQuery(true);
        }
        queryPrivateRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, eventType);
    }

    /**
     * Resets the window to the whole day before querying local records, since private paging may
     * have moved queryStartTime. Unlike queryCurrentRange it leaves the first-query flag
     * unchanged.
     */
    private void queryLocalFallback() {
        if (isInvalidState()) {
            return;
        }
        if (refreshGridView != null && !refreshGridView.d()) {
            showLoading();
            if (adapter != null) {
                adapter.clearLocalRecords();
            }
        }
        if (this.calendar != null) {
            setDayRange(this.calendar);
        }
        queryLocalRecords(queryStartTime, queryEndTime, deviceSncode, channelIndex, eventType);
    }

    /**
     * Returns this fragment's arguments, plus the selected day and whether the cloud list should
     * show by default, as the activity's OK result, then finishes the activity. It does nothing
     * when detached.
     */
    protected void finishWithResult() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            Bundle bundle = getArguments();
            bundle.putBoolean("IS_DEFAULT_SHOW_CLOUD", eventType == RecordInfo.RecordEventType.CloudAlarmMsg);
            bundle.putSerializable("calendar", getCalendar());
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Creates a calendar for now on demand, so the delete and calendar helpers never see null.
     */
    protected Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * Gate checked by every callback before it touches views or the adapter.
     */
    protected boolean isReady() {
        return getActivity() != null && isAdded() && adapter != null;
    }

    /**
     * Missing keys fall back to false for the share and cloud-not-open flags and to true for the
     * three authority flags. With no arguments bundle the fields keep their current values.
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelUuid = bundle.getString("CHANNEL_UUID");
            channelIndex = bundle.getString("CHANNEL_INDEX");
            deviceSncode = bundle.getString("DEVICE_SNCODE");
            isShareFrom = bundle.getBoolean("issharefrom", false);
            hasLocalRecordAuthority = bundle.getBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY", true);
            hasVideoRecordAuthority = bundle.getBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY", true);
            hasCloudRecordManageAuthority = bundle.getBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY", true);
            cloudStorageNotOpen = getArguments().getBoolean("cloud_storage_not_open", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();

        // Built once per fragment instance: a later onCreateView returns the same root without
        // finding views or querying again.
        if (rootView == null && getActivity() != null) {
            rootView = createRootView(inflater, container);

            queryButton = (TextView) rootView.findViewById(PlayModuleResources.id.human_record_query_btn);
            loadingProgress = (ProgressBar) rootView.findViewById(PlayModuleResources.id.pro_loading);
            emptyText = (TextView) rootView.findViewById(PlayModuleResources.id.video_null);
            emptyLayout = (LinearLayout) rootView.findViewById(PlayModuleResources.id.ll_video_null);

            refreshGridView = (PullToRefreshStickyListHeadersGridView) rootView.findViewById(PlayModuleResources.id.pull_to_refresh_record_grid_view);
            refreshGridView.setVisibility(View.VISIBLE);
            refreshGridView.setOnRefreshListener(this);

            gridView = (GridView) refreshGridView.getRefreshableView();
            // Cache color hint 0 and a transparent ColorDrawable selector stop the grid from
            // painting a scroll background or press highlight of its own.
            gridView.setNumColumns(NUM_COLUMNS);
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(0));
            // 3 dp between columns, converted to pixels for this screen.
            gridView.setHorizontalSpacing(DensityUtils.dp2px(getActivity(), 3));

            lastDayButton = (ImageView) rootView.findViewById(PlayModuleResources.id.tv_last_day);
            nextDayButton = (ImageView) rootView.findViewById(PlayModuleResources.id.tv_next_day);
            dateText = (TextView) rootView.findViewById(PlayModuleResources.id.tv_choose_date);
            dateSelectTitle = (LinearLayout) rootView.findViewById(PlayModuleResources.id.rll_date_select_title);
            shareLayout = (LinearLayout) rootView.findViewById(PlayModuleResources.id.ll_video_record_social_share);
            downloadLayout = (LinearLayout) rootView.findViewById(PlayModuleResources.id.ll_video_record_down_load);
            deleteLayout = (LinearLayout) rootView.findViewById(PlayModuleResources.id.ll_video_record_delete);
            bottomBar = (LinearLayout) rootView.findViewById(PlayModuleResources.id.ll_video_record_bottom_bar);
            adapter = createAdapter();
            setAdapterListener();
            gridView.setAdapter(adapter);
            setListeners();
            // Starts the first query for the current calendar, which is now unless a day was set
            // earlier.
            setSelectedDate(calendar);
        }
        return rootView;
    }

    /**
     * Pending query and delete callbacks are cancelled so their replies are ignored after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelCallbacks();
        dismissDialog();
    }

    private void cancelCallbacks() {
        cancelCallback(deleteCallback);
        cancelCallback(queryCallback);
    }

    /**
     * count is the number of selected items. Share shows only for exactly one, and download and
     * delete show for one or more when cloud record management is allowed. All three are enabled
     * only for a non-zero count.
     */
    @Override
    public void updateBottomBar(int count) {
        ViewUtils.setVisible(count == 1, shareLayout);
        ViewUtils.setVisible(count != 0 && hasCloudRecordManageAuthority, downloadLayout, deleteLayout);
        ViewUtils.setViewsEnabled(count != 0, shareLayout, downloadLayout, deleteLayout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventOnUI(RecordEvent event) {

    }

    /**
     * Delivered on a background thread, so the adapter update is posted to the UI thread. When the
     * activity is already gone the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecordDownloadState(final RecordDownloadStateEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CloudRecord cloudRecord = event.getRecord();
                    if (isReady() && adapter != null) {
                        adapter.updateDownloadState(cloudRecord.getRecordId());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * A removed cloud cache reloads the current day with the centre spinner instead of the pull
     * indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveCloudRecordCache(RemoveCloudCacheEvent event) {
        refreshRecords(false);
    }

    /**
     * Resuming on a different day from the last recorded one reloads the list with the pull
     * indicator, then records the new day so the reload happens once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lastResumeDay != TimeUtils.getCurrentDay()) {
            refreshRecords(true);
            lastResumeDay = TimeUtils.getCurrentDay();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveArguments(outState);
    }
}
