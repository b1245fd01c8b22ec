package com.mm.android.logic.params;

import com.mm.android.logic.db.Device;

/** What a talk (two-way audio) start needs: device, channel, door-station talk and auto-start flags. */
public class TalkParams {
    public Device device;
    public int channel;
    public boolean isDoorTalk;
    public boolean isAutoStart;
}
