package com.mm.android.logic.task.channel;

import java.util.HashMap;
import java.util.List;

/** The alarm types a device offers: all of them, and each channel's. */
public interface ChannelQueryCallback {
    void onAlarmTypesResult(int resultCode, String deviceSn, List<String> types, HashMap<Integer, List<String>> channelTypes);
}
