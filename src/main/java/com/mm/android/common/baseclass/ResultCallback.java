package com.mm.android.common.baseclass;

/** Receives the result of background work (see {@code ThreadHelper.execute}). */
public interface ResultCallback<T> {
    void onResult(T result);
}
