package com.mm.android.mobilecommon.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs background jobs of the account layer on a shared cached thread pool. */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
