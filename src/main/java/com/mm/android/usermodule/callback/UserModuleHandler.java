package com.mm.android.usermodule.callback;

import android.os.Message;

/** Receives the result of a sign-in again: msg.what 1 when signed in, 0 when not (msg.obj the error code). */
public interface UserModuleHandler {
    void onResult(Message msg);
}
