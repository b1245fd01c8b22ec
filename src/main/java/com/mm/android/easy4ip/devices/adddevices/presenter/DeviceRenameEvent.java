package com.mm.android.easy4ip.devices.adddevices.presenter;

import android.os.Bundle;

import com.mm.android.common.baseclass.CoverChangedEvent;

/**
 * A device or accessory got a name, posted on EventBus: type AppConstant.EVENT_DEVICE_NAME with
 * the device's "devSN", or AppConstant.EVENT_AP_RENAME with "apSN", "accessoryGatewaySN" and
 * "isSucceedRename".
 */
public class DeviceRenameEvent extends CoverChangedEvent {

    public DeviceRenameEvent(Bundle bundle) {
        super("");
        this.bundle = bundle;
    }

    /** The kind of rename; it is the event's code. */
    public void setType(String type) {
        this.code = type;
    }
}
