package com.mm.android.playmodule.downloadmanager.process;

/** Progress of one cloud record's download, as ProcessDownManager reports it to a screen. */
public interface DownloadListener {
    void onStart();

    void onProgress(long downloaded, long total, int speed);

    void onComplete();

    void onFailed();

    void onStopped();

    void onStatusChanged(int status);
}
