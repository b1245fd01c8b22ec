package com.mm.android.messagemodule.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Receives the result of a message-module request on the main thread: what 1 is success (obj the result), else arg1 is the error code. */
public abstract class MessageCallback extends Handler {

    public MessageCallback() {
        super(Looper.getMainLooper());
    }

    public abstract void onMessage(Message msg);

    @Override
    public void handleMessage(Message msg) {
        onMessage(msg);
    }
}
