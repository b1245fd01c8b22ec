package com.mm.android.playmodule.downloadmanager.process;

/** One running download: start it, stop it (the record goes back to waiting) or cancel it (it fails). */
public interface DownloadTask {
    void start();

    void stop();

    void cancel();
}
