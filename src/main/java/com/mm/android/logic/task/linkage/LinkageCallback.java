package com.mm.android.logic.task.linkage;

/** Marks the listeners of alarm linkage settings (both alarm presenters; their results come through their other callbacks). */
public interface LinkageCallback {
}
