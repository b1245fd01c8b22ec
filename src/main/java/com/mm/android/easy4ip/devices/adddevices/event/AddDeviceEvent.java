package com.mm.android.easy4ip.devices.adddevices.event;

import android.os.Bundle;

import com.mm.android.common.baseclass.CoverChangedEvent;

/**
 * A step of the add-device flow told to its host screen over EventBus: the bundle's
 * "addDevEventType" (AddDeviceNavigator.EVENT_TYPE_*) and, for a layout event, the title's
 * "addDevLeftVisibility", "addDevRightVisibility" and "addDeviceTitle".
 */
public class AddDeviceEvent extends CoverChangedEvent {

    public AddDeviceEvent(Bundle bundle) {
        super("addDevice");
        this.bundle = bundle;
    }
}
