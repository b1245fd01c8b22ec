package com.mm.android.easy4ip.message.event;

import android.os.Bundle;

import com.mm.android.common.baseclass.CoverChangedEvent;

/** An event between the alarm page and its day pages: "modeChange", "titleRightBtnEnable", "openPlayback". */
public class AlarmMessageEvent extends CoverChangedEvent {

    public AlarmMessageEvent(String code, Bundle bundle) {
        super(code);
        this.bundle = bundle;
    }
}
