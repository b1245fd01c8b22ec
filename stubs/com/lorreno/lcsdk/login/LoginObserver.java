package com.lorreno.lcsdk.login;

import android.os.Handler;

/** Stand-in for the P2P SDK's login observer: hands device disconnect notices (obj = serial) to a Handler. */
public class LoginObserver {
    final Handler handler;

    public LoginObserver(Handler handler) {
        this.handler = handler;
    }
}
