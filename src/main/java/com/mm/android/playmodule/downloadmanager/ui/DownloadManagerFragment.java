/*
 * Shows the list of stored cloud-record downloads and lets the user start, cancel, delete, clear
 * or play them. loadDownloadTasks reads every record from the download DAO on a background task,
 * overwrites each record's status with the live state held by ProcessDownManager, and hands the
 * list in a Message to onDataLoaded on the UI thread; createAdapter and updateAdapter both read a
 * list from such a Message. Every record that is waiting or downloading gets a TaskListener
 * registered with ProcessDownManager; its callbacks change the record and refresh its row on the
 * UI thread. Taps, swipe-menu deletes and title buttons branch on the record's status value, and
 * unregisterTasks detaches the listeners collected in downloadTasks together with the DAO
 * listener.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.entity.cloud.RecordObserver;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.eventbus.event.MobileNetworkEvent;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.event.DownloadFailedEvent;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.downloadmanager.process.DownloadListStateListener;
import com.mm.android.playmodule.downloadmanager.process.DownloadListener;
import com.mm.android.playmodule.downloadmanager.process.ProcessDownManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Download status values: 0 downloading, 1 downloaded, 2 waiting, 3 not downloaded.
 */
public class DownloadManagerFragment extends BaseRefreshListFragment implements View.OnClickListener, RecordObserver<CloudRecord>, CommonTitle.TitleClickListener, DownloadListStateListener, BaseMenuAdapter.OnMenuClickListener {

    /**
     * Backing adapter whose data list is the same list of CloudRecord objects that the listeners
     * and click handlers change in place.
     */
    private DownloadManagerAdapter adapter;
    /**
     * At most one CommonDialog is held here; every show method except showEncryptionDialog calls
     * dismissDialog first, so a new prompt replaces a visible one.
     */
    private CommonDialog dialog;
    /**
     * Kept in a field so its own callback can clear, hide and dismiss it; dismissDialog does not
     * close it.
     */
    private PasswordDialog passwordDialog;
    /**
     * Every listener created by addDownloadTask is appended here, and unregisterTasks walks this
     * list to detach them from ProcessDownManager.
     */
    private List<TaskListener> downloadTasks = new LinkedList<>();

    /**
     * Binds one CloudRecord to download callbacks; each UI update checks getActivity() first and
     * posts through runOnUiThread so the adapter is changed on the main thread.
     */
    class TaskListener implements DownloadListener {
        private CloudRecord task;

        public TaskListener(CloudRecord taskRecord) {
            task = taskRecord;
        }

        @Override
        public void onComplete() {
            // Status becomes 1 before posting, so any later onProgress for this record sees a
            // status other than 0 or 2 and drops its update.
            task.setDownloadStatus(1);
            if (DownloadManagerFragment.this.getActivity() != null) {
                DownloadManagerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateItem(task);
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(final int code) {
            if (DownloadManagerFragment.this.getActivity() != null) {
                DownloadManagerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = AppEnvironment.getAppProvider().getContext();
                        // Code 5001 is only shown as a toast with its mapped message; codes other
                        // than 5001 and 11 change nothing here.
                        if(code == 5001) {
                            Toast.makeText(context, ErrorMessageUtils.getErrorMessage(code, context), Toast.LENGTH_SHORT).show();
                        } else if(code == 11) {
                            // the record is encrypted and needs a password
                            task.setErrorCode(code);
                            // Refreshing the row after storing 11 matters because startDownload
                            // reads this error code on the next tap to decide whether to ask for a
                            // password.
                            adapter.updateItem(task);
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final long downloaded, final long total, final int rate) {
            // Reading the status before posting avoids queuing UI work for a row that is no longer
            // waiting or downloading.
            int status = task.getDownloadStatus();
            if ((status == 2 || status == 0)
                    && DownloadManagerFragment.this.getActivity() != null) {
                DownloadManagerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because the status can change between
                        // posting and running, for example when resetTask sets 3 after a cancel;
                        // stale progress is then discarded.
                        int currentStatus = task.getDownloadStatus();
                        if (currentStatus == 2
                                || currentStatus == 0) {
                            // The first progress report moves a waiting record (2) to downloading
                            // (0).
                            task.setDownloadStatus(0);
                            // Division is done in double before narrowing, so 256 downloaded of
                            // 1024 total gives 0.25 rather than an integer 0.
                            float progressValue = (float) ((double) downloaded / total);
                            task.setProgress(progressValue);
                            adapter.updateItem(task);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailed() {
            // Setting 3 before posting means progress posted afterwards no longer passes the
            // 0-or-2 check.
            task.setDownloadStatus(3);
            if (DownloadManagerFragment.this.getActivity() != null) {
                DownloadManagerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refused key (11) stays on the row so the next tap asks for the key.
                        long code = task.getErrorCode();
                        // resetTask writes status 3, progress 0 and error code 0 and refreshes the
                        // row; the saved code is restored only after that, so the record keeps 11
                        // for startDownload.
                        resetTask(task);
                        if (code == 11) task.setErrorCode(code);
                    }
                });
            }
        }

        @Override
        public void onStopped() {
            if (DownloadManagerFragment.this.getActivity() != null) {
                DownloadManagerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row is removed from the adapter's list itself, not just reset, so a
                        // stopped task disappears from the screen.
                        adapter.getData().remove(task);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

        }

        @Override
        public void onStart() {
            if(DownloadManagerFragment.this.getActivity() != null) {
                DownloadManagerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the record as downloading as soon as the manager starts it, even
                        // before any progress arrives.
                        task.setDownloadStatus(0);
                        adapter.updateItem(task);
                    }
                });
            }
        }

    }

    /**
     * The positive button only closes the dialog; the negative button cancels, and its status
     * check at click time leaves a record untouched if it finished while the dialog was open.
     */
    private void showCancelDownloadDialog(final CloudRecord record) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_download_manager_if_cancel_download)
                .setPositiveButton(R.string.mobile_common_download_manager_continue_download, null)
                .setNegativeButton(R.string.mobile_common_download_manager_cancel_download, new CommonDialog.DialogButtonListener() {

                    @Override
                    public void onClick(CommonDialog dialog, int position, boolean isChecked) {
                        if(record.getDownloadStatus() != 1) {
                            resetTask(record);
                            // resetTask runs before pauseOrCancel so the status is already 3 and
                            // any progress still being posted is ignored.
                            ProcessDownManager.getInstance().pauseOrCancel(record);
                        }
                    }
                }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Only asks the manager to remove the task; the list itself is not changed here, so any row
     * update depends on the manager's callbacks.
     */
    private void showDeleteRunningTaskDialog(final CloudRecord record) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.play_module_download_manager_prepare_delete_running_task)
                .setNegativeButton(R.string.mobile_common_cancel, null)
                .setPositiveButton(R.string.mobile_common_title_del, new CommonDialog.DialogButtonListener() {

                    @Override
                    public void onClick(CommonDialog dialog, int position, boolean isChecked) {
                        ProcessDownManager.getInstance().removeTask(record);
                    }
                }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The password dialog is created with the record's encrypt mode narrowed to int and is not
     * stored in the shared dialog field.
     */
    private void showEncryptionDialog(final CloudRecord record) {
        passwordDialog = new PasswordDialog(new PasswordDialog.PasswordCallback() {

            @Override
            public void onConfirm(int dialogType, String pwd) {
                CloudRecord cloudRecord = record;
                cloudRecord.setEncryptKey(pwd);
                // Setting -1 replaces the 11 marker, so the record is no longer treated as needing
                // a password.
                cloudRecord.setErrorCode(-1);
                // Queues the download again, now carrying the key just entered.
                pauseTask(cloudRecord);
                passwordDialog.clearInput();
                passwordDialog.hideKeyboard();
                passwordDialog.dismiss();
            }

            @Override
            public void onCancel2() {
                passwordDialog.dismiss();
            }
        }, R.string.play_module_dev_encryption_modify_title, R.string.play_module_dev_encryption_modify_content, (int) record.getEncryptMode());
        passwordDialog.setCancelable(true);
        passwordDialog.show(getFragmentManager(), null);
    }

    /**
     * Reached from onClick when the network type is 0; it starts the download directly unless the
     * mobile-data tip is still pending, and shows a toast when no network is available.
     */
    private void checkNetworkAndStart(final CloudRecord record) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // needMobileNetworkTip is a static flag on MobileNetworkEvent, so once it is cleared
            // the tip is skipped for every later download while it stays false.
            if (MobileNetworkEvent.needMobileNetworkTip) {
                showMobileNetworkTip(record, R.string.mobile_common_download_manager_use_mobile_msg);
            } else {
                startDownload(record);
            }
        } else {
            showToast(R.string.mobile_common_bec_common_network_unusual);
        }
    }

    /**
     * Shared by the Wi-Fi tap path, checkNetworkAndStart and the mobile-data tip dialog.
     */
    private void startDownload(CloudRecord record) {
        // error code 11: the record is encrypted, ask for the password first
        if(record.getErrorCode() == 11) {
            showEncryptionDialog(record);
        } else {
            pauseTask(record);
        }
    }

    private void showMobileNetworkTip(final CloudRecord record,
                                      int tip) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_media_play_mobile_network_tip_title)
                .setMessage(tip)
                .setNegativeButton(R.string.mobile_common_cancel, null)
                .setPositiveButton(R.string.play_module_continue_download,new CommonDialog.DialogButtonListener() {

                    @Override
                    public void onClick(CommonDialog dialog, int position, boolean isChecked) {
                        startDownload(record);
                        // Cleared only after the user chooses to continue; cancelling the dialog
                        // leaves the tip in place for the next tap.
                        MobileNetworkEvent.needMobileNetworkTip = false;
                    }
                }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Queues rather than pauses: status 2 and progress 0 are set first, because addDownloadTask
     * registers a listener only for status 2 or 0; in the reverse order no listener would be
     * attached.
     */
    private void pauseTask(CloudRecord record) {
        record.setDownloadStatus(2);
        record.setProgress(0.0f);
        adapter.notifyDataSetChanged();
        ProcessDownManager.getInstance().addTask(record);
        addDownloadTask(record);
    }

    /**
     * Registers listeners for a whole list; entries with status 1 or 3 are skipped inside
     * addDownloadTask.
     */
    private void addDownloadTasks(List<CloudRecord> records) {
        for (CloudRecord record : records) {
            addDownloadTask(record);
        }
    }

    /**
     * Only waiting (2) or downloading (0) records get a listener; calling this twice for one
     * record registers two listeners and adds both to downloadTasks.
     */
    private void addDownloadTask(CloudRecord record) {
        if (record.getDownloadStatus() == 2 || record.getDownloadStatus() == 0) {
            TaskListener listener = new TaskListener(record);
            downloadTasks.add(listener);
            ProcessDownManager.getInstance().addListener(record, listener);
        }
    }

    /**
     * Returns a record to the not-downloaded state with no progress and no error code, and redraws
     * its row.
     */
    private void resetTask(CloudRecord task) {
        task.setDownloadStatus(3);
        task.setProgress(0.0f);
        task.setErrorCode(0L);
        adapter.updateItem(task);
    }

    /**
     * Shown when the manager reports active tasks; it ends in the same clearAllTasks call as
     * showClearListDialog.
     */
    private void showClearRunningTasksDialog() {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_download_manager_prepare_clear_running_task)
                .setPositiveButton(R.string.mobile_common_clear, new CommonDialog.DialogButtonListener() {

                    @Override
                    public void onClick(CommonDialog dialog, int position, boolean isChecked) {
                        clearAllTasks();
                    }
                }).setNegativeButton(R.string.mobile_common_cancel, null).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Listeners are detached before stopAll, so this fragment receives no callbacks for the tasks
     * being stopped; unregisterTasks also removes the DAO listener, which loadDownloadTasks or
     * updateAdapter add again.
     */
    private void clearAllTasks() {
        unregisterTasks();
        ProcessDownManager.getInstance().stopAll();
        adapter.clearData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Used when no task is active; confirming clears the list in the same way as
     * showClearRunningTasksDialog.
     */
    private void showClearListDialog() {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_download_manager_if_clear_list)
                .setPositiveButton(R.string.mobile_common_clear, new CommonDialog.DialogButtonListener() {

                    @Override
                    public void onClick(CommonDialog dialog, int position, boolean isChecked) {
                        clearAllTasks();
                    }
                }).setNegativeButton(R.string.mobile_common_cancel,null).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The null check covers the case where ProcessDownManager has not been created yet, such as
     * onDestroy running before loadDownloadTasks.
     */
    private void unregisterTasks() {
        for(TaskListener task : downloadTasks){
            if (ProcessDownManager.getInstance() != null) {
                ProcessDownManager.getInstance().removeListener(task.task, task);
            }
        }
        AppEnvironment.getDownloadRecordDao().removeListener(this);
    }

    /**
     * loadDownloadTasks runs here and in onViewCreated, so the first display loads the list twice
     * and adds the DAO listener on each call.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDownloadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDownloadTasks();
    }

    /**
     * createInstance is called before the background task's getInstance, and the task still checks
     * for null before using the manager.
     */
    private void loadDownloadTasks() {
        ProcessDownManager.createInstance(getActivity().getApplicationContext());

        /**将本模块作为收听者，添加到DownEtryEnvironment中*/
        AppEnvironment.getDownloadRecordDao().addListener(this);

        // The DAO query and the status merge run on a TaskExecutor thread, not on the UI thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ProcessDownManager downloadManager = ProcessDownManager.getInstance();
                    if(downloadManager != null) {
                        List<CloudRecord> taskList = AppEnvironment.getDownloadRecordDao().queryAll();
                        List<CloudRecord> downloadingList = downloadManager.getAllTasks();
                        // Reverses queryAll's order before display; onRecordsAdded likewise puts
                        // new records at index 0.
                        Collections.reverse(taskList);
                        for (CloudRecord record : taskList) {
                            // Live state wins over stored state: an active task gets status 0 and
                            // the progress of the matching entry from getAllTasks, found by
                            // indexOf and so by CloudRecord.equals; a queued one gets 2; anything
                            // else not already 1 becomes 3.
                            if (downloadManager.isTaskActive(record)) {
                                record.setDownloadStatus(0);
                                int indexOf = downloadingList.indexOf(record);
                                record.setProgress(downloadingList.get(indexOf).getProgress());
                            } else if (downloadManager.isTaskQueued(record)) {
                                record.setDownloadStatus(2);
                            } else {
                                if(record.getDownloadStatus() != 1){
                                    record.setDownloadStatus(3);
                                }
                            }
                        }

                        // The list is packed into a Message in the form onDataLoaded takes.
                        final Message msg = Message.obtain();
                        msg.obj = taskList;
                        msg.what = 1;
                        msg.arg1 = 0;
                        // Checked again because the fragment may have been detached while the
                        // query ran.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDataLoaded(msg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    protected BaseAdapter createAdapter(Message msg) {
        // A null list becomes an empty LinkedList so the adapter always receives a list.
        List<CloudRecord> dataList = (List<CloudRecord>) msg.obj;
        if (dataList == null) {
            dataList = new LinkedList<>();
        }
        // The fragment passes itself for the listener interfaces it implements: view clicks, menu
        // clicks and list state.
        adapter = new DownloadManagerAdapter(
                R.layout.play_module_listitem_download_manager, dataList,
                getActivity().getApplicationContext(), this, this, this);
        // Rows already waiting or downloading get listeners as soon as the adapter exists.
        addDownloadTasks(dataList);
        return adapter;
    }

    /**
     * Only offset is used to find the record; running rows (0 or 2) go through a confirmation, and
     * any other row is deleted from the DAO and the adapter at once.
     */
    @Override
    public void onMenuClick(int startIndex, int step, int offset) {
        CloudRecord record = adapter.getItem(offset);
        if (record != null) {
            if (record.getDownloadStatus() == 0
                    || record.getDownloadStatus() == 2) {
                showDeleteRunningTaskDialog(record);
            } else {
                AppEnvironment.getDownloadRecordDao().delete(record);
                adapter.removeItem(record);
            }
        }
    }

    /**
     * unregisterTasks also drops the DAO listener, so it is added back straight away; old
     * listeners are detached before listeners for the new list are registered.
     */
    @Override
    protected void updateAdapter(Message msg, boolean fromPullUp) {
        List<CloudRecord> dataList = (List<CloudRecord>) msg.obj;
        unregisterTasks();
        AppEnvironment.getDownloadRecordDao().addListener(this);
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        addDownloadTasks(dataList);
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        // Title item 2 is the clear button handled in onTitleClick, so it is hidden while the list
        // is empty, and the list view stays visible either way.
        commonTitle.setTitleItemVisible(!isEmpty, 2);
        ((ListView)pullToRefreshView.getRefreshableView()).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getEmptyLayoutId() {
        return R.layout.play_module_fragment_download_task_empty;
    }

    /**
     * Nothing to do here: loading is driven by loadDownloadTasks, and pull-to-refresh is disabled
     * below.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected void initTitle(CommonTitle title) {
        // Kept in commonTitle so onEmptyStateChanged can toggle the clear item; position 0 is back
        // and position 2 is clear in onTitleClick.
        commonTitle = title;
        title.initView(R.drawable.play_module_common_title_back,
                R.drawable.play_module_nav_icon_delete_selector, R.string.play_module_download_manager_download_list);
        title.setOnTitleClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches download and DAO listeners so callbacks stop reaching this fragment after it is
        // destroyed.
        unregisterTasks();
        dismissDialog();
    }

	/**
	 * The field is cleared only when the dialog is visible; dismissAllowingStateLoss lets this
	 * also run after the state has been saved, as in onDestroy.
	 */
	public void dismissDialog() {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The row's record comes from the clicked view's tag; status 2 cancels without
        // confirmation, 0 asks first, 3 starts, and 1 plays.
        CloudRecord objectRecord = (CloudRecord) v.getTag();
        if (objectRecord.getDownloadStatus() == 2) {
            ProcessDownManager.getInstance().pauseOrCancel(objectRecord);
        } else if (objectRecord.getDownloadStatus() == 0) {
            showCancelDownloadDialog(objectRecord);
        } else if (objectRecord.getDownloadStatus() == 3) {
            // network type 1: wifi, 0: mobile data
            if (NetworkUtils.getNetworkType(getActivity()) == 1) {
                startDownload(objectRecord);
            } else if(NetworkUtils.getNetworkType(getActivity()) == 0){
                checkNetworkAndStart(objectRecord);
            }
        } else if (objectRecord.getDownloadStatus() == 1) {
            // A record marked downloaded whose file is gone gets a toast instead of opening the
            // player.
            if (!UriUtils.fileExists(objectRecord.getFilePath())) {
                Toast.makeText(getActivity(), R.string.play_module_media_play_file_not_exist, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                // The player activity is opened by route with a flag for local playback and the
                // file path.
                bundle.putBoolean("IS_LOCAL_FILE_PLAY_BACK", true);
                bundle.putString("file_path", objectRecord.getFilePath());
                Postcard postcard = ARouter.getInstance().build("/playModule/activity/MediaPlayActivity");
                postcard.with(bundle);
                postcard.navigation();

                //统计我的 播放 本地云录像播放次数
                AppEnvironment.getStatistics().onEvent(getActivity(), "mine_myFiles_record_play", "mine_myFiles_record_play");
            }
        }
    }

    /**
     * Position 0 finishes the host activity; position 2 does nothing on an empty list and
     * otherwise picks the prompt by whether the manager has active tasks.
     */
    @Override
    public void onTitleClick(int position) {
        switch (position) {
            case 0:
                getActivity().finish();
                break;
            case 2:
                if(!adapter.isEmpty()) {
                    if (ProcessDownManager.getInstance().hasActiveTasks()) {
                        showClearRunningTasksDialog();
                    } else {
                        showClearListDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single-record changes are not handled here; row updates come from the TaskListener
     * callbacks.
     */
    @Override
    public void onRecordChanged(CloudRecord cloudRecord) {
    }

    @Override
    public void onRecordsAdded(List<CloudRecord> cloudRecords) {
        // Work is posted to the UI thread, and records arriving before the adapter exists are
        // dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        List<CloudRecord> list = adapter.getData();
                        for (CloudRecord record : cloudRecords) {
                            // contains uses CloudRecord.equals, so records already listed are
                            // skipped, while new ones go to the top and get a listener when
                            // waiting or downloading.
                            if (!list.contains(record)) {
                                list.add(0, record);
                                addDownloadTask(record);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread through EventBus and only redraws the rows, since the records
     * already hold their changed state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFailed(DownloadFailedEvent event) {
        adapter.notifyDataSetChanged();
    }
}
