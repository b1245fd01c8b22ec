package com.mm.android.logic.db;

import com.mm.android.environment.AppEnvironment;

import java.util.Collections;
import java.util.List;

/** UserDbManager: account-scoped store; reset drops the instance when the account changes. */
public class UserDbManager {
    private static UserDbManager instance;
    /** The account's alarm messages as AlarmRepository last fetched them; null before a fetch. */
    private List<BaseAlarmMessage> alarms;

    public static synchronized UserDbManager getInstance() {
        if (instance == null) {
            instance = new UserDbManager();
        }
        return instance;
    }

    public void reset() {
        instance = null;
    }

    public List<BaseAlarmMessage> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<BaseAlarmMessage> alarms) {
        this.alarms = alarms;
    }

    /** Keeps the camera alarm message's read flag (checked 1) in the account's cloud messages. */
    public void updateMessage(final BaseAlarmMessage message) {
        if (message.getChecked() != 1) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppEnvironment.getMessageService().markRead(0, Collections.singletonList(Long.valueOf(message.getAlarmMessageId())));
            }
        }).start();
    }
}
