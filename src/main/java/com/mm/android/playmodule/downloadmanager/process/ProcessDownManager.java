/*
 * Keeps a process-wide queue of cloud video downloads, starts them one at a time on a background
 * worker thread, and relays task callbacks to per-record listeners and the EventBus. Callers add
 * records with createDownloadTasks, addTask or pauseAndSave; these go into waitingTasks and wake
 * the worker through waitLock. The worker moves the head record into runningTasks as a
 * CloudDownloadTask and fetches its thumbnail. The task reports back through the Callback methods,
 * which end in completeTask, failTask or onTaskStopped; each of these calls onTaskFinished, which
 * frees the slot and wakes the worker again. Database writes are posted to the Handler, so they
 * run on the thread that built the manager.
 */
package com.mm.android.playmodule.downloadmanager.process;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.event.RecordDownloadStateEvent;
import com.mm.android.playmodule.alarmrecord.event.DownloadFailedEvent;
import com.mm.android.playmodule.alarmrecord.event.RecordDownloadEvent;
import com.mm.android.playmodule.utils.FileNameUtils;
import com.mm.android.playmodule.utils.ImageDecryptLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as the Callback of each CloudDownloadTask it creates, so every download reports its
 * start, progress, status and end back here.
 */
public class ProcessDownManager implements CloudDownloadTask.Callback {
    public static final String TAG = "LCProcessDownManager";
    /**
     * Volatile so the double-checked locking in createInstance never publishes a half-built
     * instance; release sets it back to null.
     */
    private static volatile ProcessDownManager instance;
    /**
     * Limit on runningTasks size checked by canStart and onTaskFinished; it is public and not
     * final, so changing it at runtime changes how many downloads may run at once.
     */
    public static int MAX_CONCURRENT = 1;
    /**
     * 回调
     */
    private ConcurrentHashMap<CloudRecord, LinkedBlockingQueue<DownloadListener>> listeners = new ConcurrentHashMap();
    /**
     * 在下载的Task
     */
    private ConcurrentHashMap<CloudRecord, DownloadTask> runningTasks = new ConcurrentHashMap();
    /**
     * 正在等待 task
     */
    private List<CloudRecord> waitingTasks = Collections.synchronizedList(new LinkedList<CloudRecord>());
    /**
     * Single dispatcher thread started once in createInstance; stop interrupts it to end a pending
     * wait.
     */
    private Thread workerThread;
    private Object waitLock = new Object();
    /**
     * Guarded by waitLock; records a wake-up that arrived while the worker was not waiting, so the
     * next waitForSignal returns at once instead of missing it.
     */
    private boolean signalled = false;
    /**
     * Volatile because the worker thread, handler runnables and callers all read it; once true it
     * is never reset, so the worker cannot restart.
     */
    private volatile boolean stopped = false;
    private Context context;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that called
     * createInstance; all DAO writes and task starts run there in posting order.
     */
    private Handler handler = new Handler();

    private ProcessDownManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null until createInstance has run, and again after shutdown has called release.
     */
    public static ProcessDownManager getInstance() {
        return instance;
    }

    /**
     * The first call fixes the Context and starts the worker thread; later calls ignore their
     * argument and return the same instance.
     */
    public static ProcessDownManager createInstance(Context context) {
        if (instance == null) {
            synchronized (ProcessDownManager.class) {
                if (instance == null) {
                    instance = new ProcessDownManager(context);
                    instance.startDeliveryThread();
                }
            }
        }

        return instance;
    }

    /**
     * Under the waitingTasks lock, skips any record already running or waiting, so a duplicate
     * call adds nothing; returns only the records that were actually added, in the order they were
     * iterated.
     */
    private List<CloudRecord> enqueue(final List<CloudRecord> records, boolean append) {
        final LinkedList added = new LinkedList();
        synchronized (this.waitingTasks) {
            Iterator iterator = records.iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                CloudRecord record = (CloudRecord) iterator.next();
                if (!this.isTaskQueued(record)) {
                    if (append) {
                        this.waitingTasks.add(record);
                    } else {
                        // Inserting each record at index 0 reverses the input order: for [A, B]
                        // the queue becomes [B, A, ...].
                        this.waitingTasks.add(0, record);
                    }

                    added.add(record);
                    // Status 2 is set on every record that enters the queue, and the event lets
                    // the UI show it as queued before the worker reaches it.
                    record.setDownloadStatus(2);
                    EventBus.getDefault().post(new RecordDownloadEvent(record));
                }
            }

            return added;
        }
    }

    /**
     * 下载队列
     *
     * @param tasks  要下载的task列表
     * @param append 是否添加到队列尾部
     * @param delete 是否删除 缓存里的数据
     */
    private void schedule(final List<CloudRecord> tasks, boolean append, final boolean delete) {
        // The database step and the worker wake-up happen only when enqueue accepted at least one
        // record; if all were duplicates, nothing is saved, deleted or signalled.
        final List<CloudRecord> addTasks = this.enqueue(tasks, append);

        if (!addTasks.isEmpty()) {
            this.notifyWorker();

            // The DAO write is only posted from here; saveTasks and deleteTasks hand it on to the
            // Handler thread.
            TaskExecutor.execute(new Runnable() {
                public void run() {
                    if (!delete) {
                        saveTasks(addTasks);
                        return;
                    }

                    deleteTasks(addTasks);
                }
            });
        }

    }

    /**
     * 缓存 下载 任务
     */
    private void saveTasks(final List<CloudRecord> tasks) {
        // Posted to the Handler so every DAO write runs on the same thread, in the order it was
        // posted.
        this.handler.post(new Runnable() {
            public void run() {
                AppEnvironment.getDownloadRecordDao().save(tasks);
            }
        });
    }

    /**
     * 删除 任务
     */
    private void deleteTasks(final List<CloudRecord> tasks) {
        this.handler.post(new Runnable() {
            public void run() {
                AppEnvironment.getDownloadRecordDao().delete(tasks);
            }
        });
    }

    /**
     * Callers pass the live waitingTasks list; locking on it matches the synchronized list's own
     * lock, so nothing is added or removed while statuses are set.
     */
    private void failTasks(final List<CloudRecord> tasks) {
        synchronized (tasks) {
            for (CloudRecord task : tasks) {
                task.setDownloadStatus(3);
            }

            // One DownloadFailedEvent covers the whole batch, even when the list is empty; the
            // copy keeps the later DAO delete from seeing further changes to the list.
            EventBus.getDefault().post(new DownloadFailedEvent());
            deleteTasks(new ArrayList<CloudRecord>(tasks));
        }
    }

    /**
     * The worker loop. It waits while canDispatch says so, takes the head of waitingTasks,
     * dispatches it and queues a thumbnail download, then starts over. It leaves only when stopped
     * is set.
     */
    private void startDeliveryThread() {
        workerThread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    while (true) {
                        if (stopped) {
                            LogUtils.debug("LCProcessDownManager", "Deliver Download Task Thread stop");
                            return;
                        }

                        // Loops because a wake-up does not mean the head can start; for example,
                        // with MAX_CONCURRENT 1 and one task running, the worker goes back to
                        // waiting until onTaskFinished signals.
                        while (canDispatch() && !stopped) {
                            waitForSignal();
                        }

                        if (stopped) {
                            LogUtils.debug("LCProcessDownManager", "Deliver Download Task Thread stop");
                            return;
                        }

                        final CloudRecord record;
                        // The queue may have been emptied by a space error, clearRunning or a
                        // pause between the check and here, so an empty queue yields null and the
                        // loop just starts over.
                        synchronized (waitingTasks) {
                            record = waitingTasks.size() > 0 ? waitingTasks.remove(0) : null;
                        }
                        if (record != null) {
                            dispatch(record);
                            // The thumbnail is fetched on the executor, decrypted with the
                            // record's key and device id, so the worker does not block; an
                            // IOException is only printed and does not affect the video task.
                            TaskExecutor.execute(new Runnable() {
                                public void run() {
                                    try {
                                        UriUtils.downloadFile(record.getThumbUrl(), record.getThumbPath(), new ImageDecryptLoader(ImageDecryptLoader.encodePassword(record.getEncryptKey()), record.getDeviceId()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                        // Ends the inner loop after one record, so the outer loop checks stopped
                        // again before every dispatch.
                        break;
                    }
                }
            }
        });
        workerThread.start();
    }

    /**
     * True means the worker must keep waiting: the queue is empty, or canStart found the running
     * slots full or the free space short. The check runs under the list lock so the head cannot
     * change while it is read.
     */
    private boolean canDispatch() {
        synchronized (waitingTasks) {
            return waitingTasks.isEmpty() || canStart(waitingTasks.get(0));
        }
    }

    /**
     * A wake-up sent before the worker got here is not lost, because signalled skips the wait; the
     * flag is cleared either way. An interrupt from stop is caught, and the caller's loop then
     * sees stopped.
     */
    private void waitForSignal() {
        if (!stopped) {
            synchronized (waitLock) {
                try {
                    if (!signalled) {
                        waitLock.wait();
                    }
                    signalled = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Sets the flag before notifyAll, both under waitLock, so a worker that is about to wait still
     * sees the signal; once stopped is set, wake-ups are dropped.
     */
    private void notifyWorker() {
        if (!stopped) {
            synchronized (waitLock) {
                signalled = true;
                waitLock.notifyAll();
            }
        }
    }

    /**
     * Posts a deletion of every stored download row, drops all queued records and listeners, stops
     * each running task and releases CloudDownloadTask; the worker thread keeps running.
     */
    private void clearAll() {
        flushDatabase();
        waitingTasks.clear();
        listeners.clear();
        Iterator iterator = runningTasks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ((DownloadTask) entry.getValue()).stop();
        }

        runningTasks.clear();
        CloudDownloadTask.release();
    }

    /**
     * 空间不足 提示
     */
    private void showSdcardFullError() {
        // The toast is shown on the Handler thread, but failing and clearing the queue runs on the
        // executor. So every record still waiting is marked with status 3, gets its row deleted
        // and loses its listeners.
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, context.getResources().getString(R.string.play_module_download_manager_fail_sdcard_full), Toast.LENGTH_SHORT).show();
                TaskExecutor.execute(new Runnable() {
                    public void run() {
                        failTasks(waitingTasks);
                        clearListeners();
                    }
                });
            }
        });
    }

    /**
     * Despite the name, a true result means the record must not start yet; the worker waits while
     * it is true.
     */
    private boolean canStart(CloudRecord task) {
        boolean full = this.runningTasks.size() >= MAX_CONCURRENT;
        // Space is checked on every call, even when the slots are full, and a shortfall at once
        // shows the storage-full toast and fails the whole waiting queue.
        boolean noSpace = !this.hasEnoughSpace(task);
        return this.waitingTasks.isEmpty() || full || noSpace;
    }

    /**
     * Sets stopped before the interrupt so the woken worker exits, and drops queued Handler work,
     * including pending DAO writes and posted task starts.
     */
    private void stop() {
        this.stopped = true;
        this.workerThread.interrupt();
        this.handler.removeCallbacksAndMessages(null);
    }

    private boolean isRunning(CloudRecord task) {
        return this.runningTasks.containsKey(task);
    }

    /**
     * Cancels running tasks, empties the queues and clears the singleton, so getInstance returns
     * null afterwards.
     */
    private void release() {
        this.clearRunning();
        CloudDownloadTask.release();
        instance = null;
    }

    /**
     * A record that is already in runningTasks is not started twice; the worker is only woken
     * again so it can move to the next record.
     */
    private void dispatch(CloudRecord task) {
        if (!this.isRunning(task)) {
            this.startTask(task);
        } else {
            this.notifyWorker();
        }

    }

    /**
     * Each running task gets cancel rather than stop, and the map is cleared only after all of
     * them have been cancelled.
     */
    private void clearRunning() {
        synchronized (this.runningTasks) {
            Iterator iterator = this.runningTasks.entrySet().iterator();

            while (true) {
                if (!iterator.hasNext()) {
                    this.runningTasks.clear();
                    break;
                }

                Map.Entry entry = (Map.Entry) iterator.next();
                ((DownloadTask) entry.getValue()).cancel();
            }
        }

        this.waitingTasks.clear();
        this.listeners.clear();
    }

    /**
     * Fills in a temp path if none is set, marks the record with status 0 and registers its task,
     * then posts the actual start to the Handler.
     */
    private void startTask(final CloudRecord task) {
        if (task.getTempPath() == null) {
            String path = task.getFilePath();
            // With storage type 1, the root-path prefix is cut from the file path and the rest is
            // placed under the temp dir. For example, root "/r" and file "/r/a.mp4" give tempDir +
            // "/a.mp4". Any other type renames the "VideoApp" folder to "VideoAppDownloadTmp".
            if (AppEnvironment.getStorageConfig().getStorageType() == 1) {
                int file_length = AppEnvironment.getStorageConfig().getRootPath().length();
                String file_path = path.substring(file_length);
                task.setTempPath(FileNameUtils.getTempDir() + file_path);
            } else {
                task.setTempPath(task.getFilePath().replace("VideoApp", "VideoAppDownloadTmp"));
            }
        }

        task.setDownloadStatus(0);
        final DownloadTask downloadTask = new CloudDownloadTask(this, task, this.handler);
        // Once stopped is set, the task is neither registered nor started, and the record stays
        // with status 0.
        if (!this.stopped) {
            this.runningTasks.put(task, downloadTask);
            this.startProgress(task);
            this.handler.post(new Runnable() {
                public void run() {
                    // Checked again because stop may run between posting this runnable and running
                    // it.
                    if (!stopped) {
                        downloadTask.start();
                    }

                }
            });
        }

    }

    /**
     * Removes listeners only for records still waiting, then empties the queue; listeners of
     * running tasks are kept.
     */
    private void clearListeners() {
        synchronized (this.waitingTasks) {
            for (CloudRecord download : this.waitingTasks) {
                if (this.listeners.containsKey(download)) {
                    this.listeners.remove(download);
                }
            }

            this.waitingTasks.clear();
        }
    }

    /**
     * A running record is cancelled through its task; a waiting one is taken out of the queue and
     * goes through failTask. A record in neither is left alone.
     */
    private void pauseTask(CloudRecord download) {
        if (this.isTaskActive(download)) {
            this.cancelTask(download);
        } else {
            synchronized (waitingTasks) {
                if (waitingTasks.contains(download)) {
                    waitingTasks.remove(download);
                    failTask(download);
                }
            }
        }
    }

    /**
     * 清空 缓存的 任务
     */
    private void flushDatabase() {
        // Posted like the other DAO writes, so it runs after any writes posted earlier.
        this.handler.post(new Runnable() {
            public void run() {
                AppEnvironment.getDownloadRecordDao().deleteAll();
            }
        });
    }

    /**
     * A waiting record gets status 3 and is saved, but its listeners are not told and the worker
     * is not woken.
     */
    private void cancelTask(CloudRecord task) {
        if (this.runningTasks.containsKey(task)) {
            this.runningTasks.get(task).cancel();
        } else {
            synchronized (waitingTasks) {
                if (waitingTasks.contains(task)) {
                    waitingTasks.remove(task);
                    task.setDownloadStatus(3);
                    this.saveTask(task);
                }
            }
        }
    }

    /**
     * A running record has its task stopped; a waiting one is removed and goes straight through
     * onTaskStopped, which deletes its row and notifies onStopped.
     */
    private void resumeTask(CloudRecord task) {
        if (this.isTaskActive(task)) {
            this.resumeRunningTask(task);
        } else {
            synchronized (waitingTasks) {
                if (waitingTasks.contains(task)) {
                    waitingTasks.remove(task);
                    this.onTaskStopped(task);
                }
            }
        }
    }

    /**
     * Calls stop on the task, not cancel; the task's own Callback then decides which end path
     * runs.
     */
    private void resumeRunningTask(CloudRecord id) {
        if (this.runningTasks.containsKey(id)) {
            this.runningTasks.get(id).stop();
        }

    }

    /**
     * Frees the record's slot and listeners, then wakes the worker only if a slot is free, records
     * are waiting and the manager is running; the list checks here are made without the list lock.
     */
    private void onTaskFinished(CloudRecord task) {
        if (this.listeners.containsKey(task)) {
            this.listeners.remove(task);
        }

        if (this.runningTasks.containsKey(task)) {
            this.runningTasks.remove(task);
        }

        if (this.runningTasks.size() < MAX_CONCURRENT && !this.waitingTasks.isEmpty() && !this.stopped) {
            this.notifyWorker();
        }

    }


    /**
     * Compares UriUtils.getAvailableSize with the record size; a shortfall triggers the
     * storage-full path as a side effect, not just a false result.
     */
    private boolean hasEnoughSpace(CloudRecord task) {
        boolean enough = UriUtils.getAvailableSize() >= task.getSize();
        if (!enough) {
            this.showSdcardFullError();
        }

        return enough;
    }

    /**
     * A stopped download has its database row deleted rather than updated.
     */
    private void notifyTaskPaused(final CloudRecord task) {
        handler.post(new Runnable() {
            public void run() {
                AppEnvironment.getDownloadRecordDao().delete(task);
            }
        });
    }

    private void saveTask(final CloudRecord task) {
        this.handler.post(new Runnable() {
            public void run() {
                AppEnvironment.getDownloadRecordDao().save(task);
            }
        });
    }

    /**
     * Searches running records first, then waiting ones, and returns the first whose record id
     * matches, or null; it holds the waitingTasks lock for both scans.
     */
    public CloudRecord findTask(RecordInfo recordinfo) {
        synchronized (waitingTasks) {
            Iterator iterator = this.runningTasks.keySet().iterator();
            CloudRecord task;
            do {
                if (!iterator.hasNext()) {
                    iterator = this.waitingTasks.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            return null;
                        }
                        task = (CloudRecord) iterator.next();
                    } while (task.getRecordId() != recordinfo.getId());
                    return task;
                }
                task = (CloudRecord) iterator.next();
            } while (task.getRecordId() != recordinfo.getId());
            return task;
        }
    }

    /**
     * Builds one CloudRecord for each RecordInfo and splits them into files already on disk and
     * files still to fetch. It returns the on-disk list at once, while saving and queueing run
     * later on the executor, so the returned list does not show the queue.
     */
    public List<CloudRecord> createDownloadTasks(ArrayList<RecordInfo> records, String deviceId, String password) {
        AppEnvironment.getStatistics().onEvent(context, "mine_start_download", "mine_start_download");
        final List waiting = new LinkedList();
        final List cached = new LinkedList();
        //已下载的视频文件列表
        ArrayList<String> cachedataFiles = FileNameUtils.listFileNames(AppEnvironment.getStorageConfig().getRootPath(), ".mp4");
        Iterator iterator = records.iterator();
        while (true) {
            while (iterator.hasNext()) {
                RecordInfo record = (RecordInfo) iterator.next();
                String path;
                String filePath;
                // Encrypt mode 0 uses the device id as this value; any other mode uses the given
                // password.
                if (record.getEncryptMode() == 0) {
                    path = deviceId;
                } else {
                    path = password;
                }

                // One creation time is formatted for each record, from the current clock, not the
                // recording time.
                String createTime = (new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault())).format(new Date());
                String[] file = FileNameUtils.createRecordPaths(deviceId, "C", record.getStartTime());
                // Duration in whole seconds, truncated: start 1000 ms and end 62500 ms give 61.
                int fileLength = (int) ((record.getEndTime() - record.getStartTime()) / 1000L);
                // The name used for the on-disk check is taken from the path before the duration
                // is added, so it is matched against the listed .mp4 names.
                filePath = FileNameUtils.getFileName(file[0]);
                String videoPath = FileNameUtils.appendDuration(file[0], fileLength);
                String thumbPath = FileNameUtils.appendDuration(file[1], fileLength);
                // Any files at the base paths are renamed to the duration-suffixed names that the
                // record stores.
                UriUtils.renameFile(file[0], videoPath);
                UriUtils.renameFile(file[1], thumbPath);
                CloudRecord task = new CloudRecord(filePath, deviceId, videoPath, record.getId(), record.getRegion(),
                        record.getCloudUrl(), record.getSize(), 0L, 0.0F, createTime, 2, record.getEventType().getDescription(),
                        fileLength, record.getBackgroudThumbUrl(), thumbPath, path, -1);
                // Same temp-path rule as startTask, but cut from the base video path rather than
                // the suffixed one.
                if (AppEnvironment.getStorageConfig().getStorageType() == 1) {
                    int length = AppEnvironment.getStorageConfig().getRootPath().length();
                    String writablePath = file[0].substring(length);
                    task.setTempPath(FileNameUtils.getTempDir() + writablePath);
                } else {
                    task.setTempPath(task.getFilePath().replace("VideoApp", "VideoAppDownloadTmp"));
                }
                //已存在下载好的文件 标记为已完成
                if (cachedataFiles != null && cachedataFiles.contains(filePath)) {
                    // Status 1 is set with no download, the same value completeTask sets on
                    // finish.
                    task.setDownloadStatus(1);
                    cached.add(task);
                } else {
                    waiting.add(task);
                }
            }
            // The DAO work runs off the calling thread; the saves it queues still run on the
            // Handler thread.
            TaskExecutor.execute(new Runnable() {
                public void run() {
                    List<CloudRecord> cachetasklist = AppEnvironment.getDownloadRecordDao().queryAll();
                    //保存缓存
                    List<CloudRecord> saveRecords = new LinkedList();
                    // With stored rows present, only on-disk records whose id is not stored yet
                    // are saved, and each waiting record takes the encrypt key of the first stored
                    // row with the same id.
                    if (cachetasklist != null && cachetasklist.size() != 0) {
                        Iterator it = cached.iterator();
                        Iterator it1;
                        while (it.hasNext()) {
                            CloudRecord record = (CloudRecord) it.next();
                            it1 = cachetasklist.iterator();
                            boolean found = false;
                            while (it1.hasNext()) {
                                CloudRecord saved = (CloudRecord) it1.next();
                                if (record.getRecordId() == saved.getRecordId()) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                saveRecords.add(record);
                            }
                        }

                        it1 = waiting.iterator();

                        while (true) {
                            while (it1.hasNext()) {
                                CloudRecord waitingRecord = (CloudRecord) it1.next();
                                it = cachetasklist.iterator();

                                while (it.hasNext()) {
                                    CloudRecord saved = (CloudRecord) it.next();
                                    if (waitingRecord.getRecordId() == saved.getRecordId()) {
                                        waitingRecord.setEncryptKey(saved.getEncryptKey());
                                        break;
                                    }
                                }
                            }
                            ProcessDownManager.this.saveTasks(saveRecords);
                            break;
                        }
                    } else {
                        // With no stored rows, every on-disk record is saved; waiting records are
                        // saved later by schedule once enqueued.
                        saveRecords.addAll(cached);
                        ProcessDownManager.this.saveTasks(saveRecords);
                    }
                    // Appends to the queue after the save is posted; records already running or
                    // waiting are skipped by enqueue.
                    ProcessDownManager.this.addWaitingTasks(waiting);
                }
            });
            return cached;
        }
    }

    /**
     * For each info, adds every running record and then every waiting record with its id; repeated
     * infos produce repeated entries.
     */
    public List<CloudRecord> findTasksByRecords(List<RecordInfo> infos) {
        List<CloudRecord> result = new LinkedList();
        synchronized (waitingTasks) {
            Iterator infoIterator = infos.iterator();

            while (infoIterator.hasNext()) {
                RecordInfo info = (RecordInfo) infoIterator.next();
                Iterator taskIterator = this.runningTasks.keySet().iterator();

                while (taskIterator.hasNext()) {
                    CloudRecord running = (CloudRecord) taskIterator.next();
                    if (running.getRecordId() == info.getId()) {
                        result.add(running);
                    }
                }

                taskIterator = this.waitingTasks.iterator();

                while (taskIterator.hasNext()) {
                    CloudRecord queued = (CloudRecord) taskIterator.next();
                    if (queued.getRecordId() == info.getId()) {
                        result.add(queued);
                    }
                }
            }

            return result;
        }
    }

    public void addTask(CloudRecord task) {
        List<CloudRecord> records = new LinkedList();
        records.add(task);
        this.addWaitingTasks(records);
    }

    /**
     * Locks the map so two first listeners for one record cannot each create a queue; a listener
     * added twice is stored, and called, twice.
     */
    public void addListener(CloudRecord task, DownloadListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.containsKey(task)) {
                this.listeners.get(task).add(listener);
            } else {
                LinkedBlockingQueue<DownloadListener> queue = new LinkedBlockingQueue<DownloadListener>();
                queue.add(listener);
                this.listeners.put(task, queue);
            }
        }
    }

    public void notifyStatus(CloudRecord task, int status) {
        if (this.listeners.containsKey(task)) {
            LinkedBlockingQueue queue = (LinkedBlockingQueue) this.listeners.get(task);
            synchronized (queue) {
                Iterator iterator = queue.iterator();

                while (iterator.hasNext()) {
                    DownloadListener listener = (DownloadListener) iterator.next();
                    listener.onStatusChanged(status);
                }
            }
        }

    }

    /**
     * Progress for records with status 3 is dropped, so late callbacks from a failed or cancelled
     * task do not move its progress.
     */
    public void notifyProgress(CloudRecord task, long downloaded, long total, int extra) {
        if (task.getDownloadStatus() != 3) {
            // Computed in double: 512 of 2048 bytes gives 0.25. A total of 0 yields NaN or
            // Infinity, not an exception.
            task.setProgress((float) ((double) downloaded / (double) total));
            //判断进度接口
            if (this.listeners.containsKey(task)) {
                LinkedBlockingQueue queue = (LinkedBlockingQueue) this.listeners.get(task);
                synchronized (queue) {
                    Iterator iterator = queue.iterator();

                    while (iterator.hasNext()) {
                        DownloadListener listener = (DownloadListener) iterator.next();
                        listener.onProgress(downloaded, total, extra);
                    }
                }
            }

        }
    }

    /**
     * The Callback methods below only cast the task object to CloudRecord and forward it, so every
     * task passed in must be one.
     */
    @Override
    public void onDownloadStart(Object task) {
        this.startProgress((CloudRecord) task);
    }

    @Override
    public void onDownloadStatus(Object task, int status) {
        this.notifyStatus((CloudRecord) task, status);
    }

    @Override
    public void onDownloadProgress(Object task, long downloaded, long total, int extra) {
        this.notifyProgress((CloudRecord) task, downloaded, total, extra);
    }

    public boolean hasTask(long id) {
        synchronized (this.runningTasks) {
            Iterator iterator = this.runningTasks.keySet().iterator();

            while (iterator.hasNext()) {
                CloudRecord running = (CloudRecord) iterator.next();
                if (running.getRecordId() == id) {
                    return true;
                }
            }
        }

        synchronized (this.waitingTasks) {
            Iterator iterator = this.waitingTasks.iterator();

            while (iterator.hasNext()) {
                CloudRecord queued = (CloudRecord) iterator.next();
                if (queued.getRecordId() == id) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Snapshot of running records only; waiting records are not included.
     */
    public List<CloudRecord> getAllTasks() {
        List<CloudRecord> tasks = new LinkedList();
        Iterator key = this.runningTasks.keySet().iterator();

        while (key.hasNext()) {
            CloudRecord task = (CloudRecord) key.next();
            tasks.add(task);
        }

        return tasks;
    }

    /**
     * Status is set to 2 even when enqueue skips the record; an accepted record goes to the front
     * of the queue and its database row is deleted instead of saved.
     */
    public void pauseAndSave(CloudRecord task) {
        task.setDownloadStatus(2);
        List<CloudRecord> records = new LinkedList<CloudRecord>();
        records.add(task);
        this.schedule(records, false, true);
    }

    /**
     * Drops the record's queue once its last listener is removed, so containsKey checks elsewhere
     * then see no listeners.
     */
    public void removeListener(CloudRecord task, DownloadListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.containsKey(task)) {
                LinkedBlockingQueue<DownloadListener> list = this.listeners.get(task);
                list.remove(listener);
                if (list.isEmpty()) {
                    this.listeners.remove(task);
                }
            }

        }
    }

    @Override
    public void onDownloadStopped(Object task) {
        this.onTaskStopped((CloudRecord) task);
    }

    /**
     * 添加记录添加到 下载队列
     *
     * @param tasks 下载任务列表
     */
    public void addWaitingTasks(List<CloudRecord> tasks) {
        this.schedule(tasks, true, false);
    }

    public boolean hasTaskFor(RecordInfo info) {
        return this.hasTask(info.getId());
    }

    public void pauseOrCancel(CloudRecord task) {
        this.pauseTask(task);
    }

    @Override
    public void onDownloadFailed(Object task) {
        this.failTask((CloudRecord) task);
    }

    public boolean hasActiveTasks() {
        boolean hasRunning = !this.runningTasks.isEmpty();
        boolean hasWaiting = !this.waitingTasks.isEmpty();
        return hasRunning || hasWaiting;
    }

    public void stopAll() {
        this.clearAll();
    }

    public void removeTask(CloudRecord task) {
        this.resumeTask(task);
    }

    @Override
    public void onDownloadComplete(Object task) {
        this.completeTask((CloudRecord) task);
    }

    /**
     * The waiting and listener records are copied before release clears the collections; failing
     * them runs later on the executor, on the copies.
     */
    public void shutdown() {
        final List<CloudRecord> tasks = new LinkedList();
        tasks.addAll(this.waitingTasks);
        tasks.addAll(this.listeners.keySet());
        TaskExecutor.execute(new Runnable() {
            public void run() {
                failTasks(tasks);
            }
        });
        this.stop();
        this.release();
        UriUtils.deleteFile(FileNameUtils.CACHE_DIR);
    }

    /**
     * Listeners get onComplete before the record is finished, so they still see status 0; the
     * cleanup then removes them.
     */
    public void completeTask(final CloudRecord task) {
        EventBus.getDefault().post(new RecordDownloadStateEvent(task));
        if (this.listeners.containsKey(task)) {
            LinkedBlockingQueue queue = (LinkedBlockingQueue) this.listeners.get(task);
            synchronized (queue) {
                Iterator iterator = queue.iterator();
                while (iterator.hasNext()) {
                    DownloadListener listener = (DownloadListener) iterator.next();
                    listener.onComplete();
                }

            }
        }
        // The order matters: the record is marked with status 1 and its slot freed first, then
        // older .mp4 files with the same file id are deleted, and only then is the temp file moved
        // into place. Any exception is printed, and steps after it are skipped.
        try {
            task.setProgress(1.0F);
            task.setDownloadStatus(1);
            this.saveTask(task);
            this.onTaskFinished(task);
            ArrayList<String> localFiles = new ArrayList();
            UriUtils.listFiles(FileNameUtils.getVideoDir(), localFiles, ".mp4");
            String fileId = FileNameUtils.getFileId(task.getFilePath());
            Iterator localIter = localFiles.iterator();
            // Every match in the video dir is deleted, including a file already at the target
            // path, which clears the way for the rename.
            while (localIter.hasNext()) {
                String localPath = (String) localIter.next();
                if (FileNameUtils.getFileId(localPath).equals(fileId)) {
                    UriUtils.deleteFile(localPath);
                }
            }
            //临时文件移到目标路径
            UriUtils.renameFile(task.getTempPath(), task.getFilePath());
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Runs even after an exception, so the gallery and media scanner broadcasts always go
            // out.
            this.context.getApplicationContext().sendBroadcast(new Intent("com.android.camera.NEW_PICTURE"));
            this.context.getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
        }

    }

    /**
     * Resets downloaded size and progress, saves the record with status 3 and notifies onFailed,
     * then frees the slot and deletes the partial temp file.
     */
    public void failTask(CloudRecord task) {
        task.setDownloadedSize(0L);
        task.setProgress(0.0F);
        task.setDownloadStatus(3);
        this.saveTask(task);
        if (this.listeners.containsKey(task)) {
            LinkedBlockingQueue<DownloadListener> queue = this.listeners.get(task);
            synchronized (queue) {
                Iterator iterator = queue.iterator();

                while (iterator.hasNext()) {
                    DownloadListener listener = (DownloadListener) iterator.next();
                    listener.onFailed();
                }
            }
        }

        this.onTaskFinished(task);
        UriUtils.deleteFile(task.getTempPath());
    }

    /**
     * Deletes the record's row first, tells listeners onStopped, then frees its slot, which may
     * wake the worker.
     */
    public void onTaskStopped(CloudRecord task) {
        this.notifyTaskPaused(task);
        if (this.listeners.containsKey(task)) {
            LinkedBlockingQueue<DownloadListener> listenerQueue = this.listeners.get(task);
            synchronized (listenerQueue) {
                Iterator it = listenerQueue.iterator();
                while (it.hasNext()) {
                    DownloadListener listener = (DownloadListener) it.next();
                    listener.onStopped();
                }
            }
        }
        this.onTaskFinished(task);
    }

    /**
     * Called from startTask and again from onDownloadStart, so listeners may get onStart twice for
     * one download; each call also resets progress and saves the record.
     */
    public void startProgress(CloudRecord task) {
        Iterator iterator;
        DownloadListener listener;
        if (this.listeners.containsKey(task)) {
            // The for header reads each listener in its body and calls onStart in its update step,
            // so each listener is called once per pass.
            for (iterator = ((LinkedBlockingQueue) this.listeners.get(task)).iterator(); iterator.hasNext(); listener.onStart()) {
                listener = (DownloadListener) iterator.next();
            }
        }
        task.setProgress(0.0F);
        task.setDownloadStatus(0);
        this.saveTask(task);
    }

    public boolean isTaskActive(CloudRecord task) {
        return this.runningTasks.containsKey(task);
    }

    /**
     * Locks the manager, not the list, so it checks membership in both collections without the
     * waitingTasks lock.
     */
    public boolean isTaskQueued(CloudRecord task) {
        synchronized (this) {
            return this.runningTasks.containsKey(task) || this.waitingTasks.contains(task);
        }
    }

    /**
     * Runnable that holds one record and hands it to execute when run.
     */
    private abstract class EntityTask implements Runnable {
        CloudRecord task;

        protected EntityTask(CloudRecord task) {
            this.task = task;
        }

        abstract void execute(CloudRecord record);

        public void run() {
            this.execute(this.task);
        }
    }
}
