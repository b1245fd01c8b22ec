package com.mm.android.common.baseclass;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that passes its messages to a presenter, held weakly so that a pending
 * message does not keep a closed screen's presenter alive.
 */
public class PresenterHandler extends Handler {

    /** A presenter that handles the messages of a {@link PresenterHandler}. */
    public interface Receiver {
        void handleMessage(Message msg);
    }

    private final WeakReference<Receiver> receiver;

    public PresenterHandler(Receiver receiver) {
        super(Looper.getMainLooper());
        this.receiver = new WeakReference<Receiver>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        Receiver r = receiver.get();
        if (r != null) {
            r.handleMessage(msg);
        }
    }
}
