package com.mm.android.playmodule.downloadmanager.process;

/** Told when the download list becomes empty or gets rows again. */
public interface DownloadListStateListener {
    void onEmptyStateChanged(boolean isEmpty);
}
