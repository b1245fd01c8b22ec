package com.mm.android.logic.buss.file;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Runs a job on local files (deleting them) in the background; cancel stops it between files. */
public class FileManager {
    public interface DeleteListener {
        /** On the main thread: the files that were deleted before the job ended or was stopped. */
        void onDeleted(List<String> deleted);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    /** Deletes the files one by one until done or cancelled. */
    public void delete(final List<String> paths, final DeleteListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> deleted = new ArrayList<String>();
                for (String path : paths) {
                    if (cancelled) break;
                    if (new File(path).delete() || !new File(path).exists()) deleted.add(path);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleted(deleted);
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }
}
