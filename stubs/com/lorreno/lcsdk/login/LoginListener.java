package com.lorreno.lcsdk.login;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the P2P SDK's login notices (com.lorreno.lcsdk.login.LoginListener): keeps the
 * observers (the stand-in P2P never drops a
 * device, so none is ever told of a disconnect).
 */
public class LoginListener {
    private static final LoginListener instance = new LoginListener();
    private final List<LoginObserver> observers = new ArrayList<LoginObserver>();

    public static LoginListener getInstance() {
        return instance;
    }

    public synchronized void addObserver(LoginObserver o) {
        observers.add(o);
    }

    public synchronized void deleteObserver(LoginObserver o) {
        observers.remove(o);
    }
}
