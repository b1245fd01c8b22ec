package com.mm.android.logic.params;

import com.mm.android.logic.db.Device;

/** Which device's talk to stop (null: the current one). */
public class TalkStopParams {
    public Device device;
}
