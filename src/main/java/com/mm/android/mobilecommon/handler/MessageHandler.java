package com.mm.android.mobilecommon.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Result callback of a service call, run on the main thread: the service sends a Message
 * (what 1 = success with obj, otherwise arg1 = error code) and {@link #handleBusinessMessage}
 * gets it unless {@link #cancel()} was called.
 */
public abstract class MessageHandler extends Handler {
    private volatile boolean canceled;

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void handleBusinessMessage(Message msg);

    @Override
    public void handleMessage(Message msg) {
        if (!canceled) {
            handleBusinessMessage(msg);
        }
    }

    public void cancel() {
        canceled = true;
        removeCallbacksAndMessages(null);
    }
}
