package com.mm.android.playmodule.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A main-thread handler of a screen that drops its messages once the activity is gone or finishing. */
public abstract class ActivityHandler extends Handler {
    private final WeakReference<Activity> activity;

    public ActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    public abstract void handleActivityMessage(Message msg);

    @Override
    public void handleMessage(Message msg) {
        Activity a = activity.get();
        if (a != null && !a.isFinishing()) {
            handleActivityMessage(msg);
        }
    }
}
