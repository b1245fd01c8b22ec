package com.mm.android.logic.db;

/** ConfigDbManager: account-scoped store; reset drops the instance when the account changes. */
public class ConfigDbManager {
    private static ConfigDbManager instance;

    public static synchronized ConfigDbManager getInstance() {
        if (instance == null) {
            instance = new ConfigDbManager();
        }
        return instance;
    }

    public void reset() {
        instance = null;
    }
}
