package com.mm.android.logic.buss.config;

/** A setting the cloud keeps for the app; the answer's callback. */
public class ServerConfigTask {
    public interface ServerConfigCallback {
        void onConfigResult(int result, Object obj);
    }
}
