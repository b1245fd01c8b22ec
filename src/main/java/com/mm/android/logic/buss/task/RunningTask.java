package com.mm.android.logic.buss.task;

/** A background job a screen keeps so that it can cancel it when the user leaves (PlayActivity.cancelRunningTasks). */
public interface RunningTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
