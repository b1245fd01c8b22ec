package com.mm.android.logic.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ConfigDbManager: account-scoped store; reset drops the instance when the account changes. */
public class ConfigDbManager {
    private static ConfigDbManager instance;

    public static synchronized ConfigDbManager getInstance() {
        if (instance == null) {
            instance = new ConfigDbManager();
        }
        return instance;
    }

    private final Map<String, List<SharedAccount>> sharedAccounts = new HashMap<>();

    /** The accounts the device was last known to be shared with, null before the list was loaded. */
    public synchronized List<SharedAccount> getSharedAccounts(String sn) {
        return sharedAccounts.get(sn);
    }

    public synchronized void saveSharedAccounts(String sn, List<SharedAccount> list) {
        sharedAccounts.put(sn, list);
    }

    public void reset() {
        instance = null;
    }
}
