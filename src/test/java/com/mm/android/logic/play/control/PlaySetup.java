package com.mm.android.logic.play.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mm.android.easy4ip.StandIns;
import com.mm.uc.PlayWindow;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test set-up of the play engines: signs in on the launcher, records the engine's messages. */
public class PlaySetup {
    public final List<Message> messages = new ArrayList<Message>();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };
    public Activity activity;
    public PlayWindow window;

    /** Signs the sample account in (the devices with the passwords the cloud lists) and makes a 4-window PlayWindow. */
    public PlaySetup() throws Exception {
        activity = StandIns.signIn();
        window = new PlayWindow(activity);
        window.initWindow(16, 4, 0);
    }

    /** Waits for a message of the engine; returns it. */
    public Message await(final int what) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(what) != null;
            }
        });
        return find(what);
    }

    public Message find(int what) {
        for (Message m : messages) {
            if (m.what == what) return m;
        }
        return null;
    }
}
