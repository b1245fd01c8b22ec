package com.mm.android.logic.db;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;

import java.util.Collections;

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

    /** Keeps the accessory alarm message's read flag (checked 1) in the account's cloud messages. */
    public void updateMessage(final BaseAlarmMessage message) {
        if (message.getChecked() != 1) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppEnvironment.getMessageService().markRead(UniChannelLatestMessageInfo.ChildType.Ap.ordinal(), Collections.singletonList(Long.valueOf(message.getAlarmMessageId())));
            }
        }).start();
    }
}
