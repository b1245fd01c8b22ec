/*
 * Streams one cloud record over HTTP into its temporary file on a background thread, with every
 * outcome delivered through the handler. start reports the start at once on the caller's thread
 * and queues download on an executor shared by all instances, so downloads run one after another.
 * download appends the key to the URL, maps the response code to a result, and copies the body in
 * 8 KB chunks. It posts progress after each chunk and checks the stop and cancel flags between
 * chunks. post turns the final result code into the matching callback calls.
 */
package com.mm.android.playmodule.downloadmanager.process;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.cloud.CloudRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one cloud record's file from its cloud address (the record's key sent along) into the
 * record's temporary path, reporting start, progress, stop, failure and completion to its callback
 * on the callback's handler. A refused key fails the record with error code 11.
 */
public class CloudDownloadTask implements DownloadTask {
    /**
     * Besides being stored in the record's error code, this value is sent through onDownloadStatus
     * just before onDownloadFailed.
     */
    public static final int ERROR_KEY = 11;

    public interface Callback {
        void onDownloadStart(Object task);

        void onDownloadStatus(Object task, int status);

        void onDownloadProgress(Object task, long downloaded, long total, int extra);

        void onDownloadStopped(Object task);

        void onDownloadFailed(Object task);

        void onDownloadComplete(Object task);
    }

    /**
     * One static single-thread executor serves every task, so a queued download waits for the
     * running one. release sets it to null, and the next start creates a fresh executor.
     */
    private static ExecutorService executor;

    private final Callback callback;
    private final CloudRecord record;
    private final Handler handler;
    /**
     * Both flags are volatile because stop and cancel write them on the caller's thread while
     * download reads them on the executor thread.
     */
    private volatile boolean stopped;
    private volatile boolean cancelled;

    public CloudDownloadTask(Callback callback, CloudRecord record, Handler handler) {
        this.callback = callback;
        this.record = record;
        this.handler = handler;
    }

    /** Ends the download threads of all tasks. */
    public static synchronized void release() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    @Override
    public void start() {
        // Unlike every later callback, this one is not posted to the handler. It runs
        // synchronously before the work is queued.
        callback.onDownloadStart(record);
        executor().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private void download() {
        HttpURLConnection conn = null;
        try {
            String url = record.getCloudUrl();
            // A null key is sent as an empty key= value rather than omitting the parameter.
            String key = record.getEncryptKey() == null ? "" : record.getEncryptKey();
            url += (url.contains("?") ? "&" : "?") + "key=" + URLEncoder.encode(key, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            // HTTP 403 is the only code treated as a refused key.
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                record.setErrorCode(ERROR_KEY);
                post(ERROR_KEY);
                return;
            }
            // Any other non-200 code is kept in the record's error code but posted as -1, which
            // means a plain failure with no status call.
            if (code != HttpURLConnection.HTTP_OK) {
                record.setErrorCode(code);
                post(-1);
                return;
            }
            // When the server gives no length (-1 or 0), the record's own size is the total shown
            // in progress reports.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : record.getSize();
            File temp = new File(record.getTempPath());
            // The temp file's folders are created first so FileOutputStream can open a file in a
            // folder that does not exist yet.
            temp.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            long done = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // The flags are checked after a read and before the write, so the chunk just
                    // read is discarded once stop or cancel is set.
                    if (stopped || cancelled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    record.setDownloadedSize(done);
                    // The values are copied into finals because the Runnable runs later on the
                    // handler's thread while done keeps growing.
                    final long d = done;
                    final long t = total;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadProgress(record, d, t, 0);
                        }
                    });
                }
            } finally {
                // Both streams close even if a write throws. The exception then reaches the outer
                // catch, which posts a failure.
                out.close();
                in.close();
            }
            // Stop wins over cancel when both are set. Reaching the end of the stream with neither
            // set posts 0, meaning complete.
            post(stopped ? 1 : cancelled ? -1 : 0);
        } catch (Exception e) {
            // A bad URL, an I/O error or any other exception all post a plain failure without
            // touching the record's error code.
            post(-1);
        } finally {
            // The connection is released on every path, including the early returns for bad
            // response codes.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 0 complete, 1 stopped, 11 key refused, else failed. */
    private void post(final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == 0) {
                    callback.onDownloadComplete(record);
                } else if (result == 1) {
                    callback.onDownloadStopped(record);
                } else {
                    // A refused key gives two calls in order: status 11, then failed.
                    if (result == ERROR_KEY) {
                        callback.onDownloadStatus(record, ERROR_KEY);
                    }
                    callback.onDownloadFailed(record);
                }
            }
        });
    }
}
