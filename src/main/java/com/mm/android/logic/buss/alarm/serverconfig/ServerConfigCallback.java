package com.mm.android.logic.buss.alarm.serverconfig;

import java.util.HashMap;
import java.util.LinkedList;

/** Results of a push subscription sent through the cloud (subscribeFlag 1 subscribe, -1 cancel; 20000 = done). */
public interface ServerConfigCallback {
    void onAlarmServerConfigResult(int errorNo, int subscribeFlag);

    void onServerPushConfigResult(int errorNo, int subscribeFlag, HashMap<String, LinkedList<Integer>> map);
}
