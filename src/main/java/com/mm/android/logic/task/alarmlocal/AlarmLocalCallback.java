package com.mm.android.logic.task.alarmlocal;

/** Marks the listeners of local alarm input pushes (both alarm presenters; their results come through their other callbacks). */
public interface AlarmLocalCallback {
}
