package com.mm.android.easy4ip.devices.setting.settingevent;

import android.os.Bundle;

import com.mm.android.common.baseclass.CoverChangedEvent;

/** A device setting changed: setType names what (read back with getCode), the bundle holds the details. */
public class SettingChangedEvent extends CoverChangedEvent {

    public SettingChangedEvent(Bundle bundle) {
        super("");
        this.bundle = bundle;
    }

    public void setType(String type) {
        this.code = type;
    }
}
