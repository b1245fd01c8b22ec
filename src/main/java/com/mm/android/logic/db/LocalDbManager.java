package com.mm.android.logic.db;

/** LocalDbManager: account-scoped store; reset drops the instance when the account changes. */
public class LocalDbManager {
    private static LocalDbManager instance;

    public static synchronized LocalDbManager getInstance() {
        if (instance == null) {
            instance = new LocalDbManager();
        }
        return instance;
    }

    public void reset() {
        instance = null;
    }
}
