package com.mm.android.logic.db;

/** UserDbManager: account-scoped store; reset drops the instance when the account changes. */
public class UserDbManager {
    private static UserDbManager instance;

    public static synchronized UserDbManager getInstance() {
        if (instance == null) {
            instance = new UserDbManager();
        }
        return instance;
    }

    public void reset() {
        instance = null;
    }
}
