/*
 * Orders gateways by online state first, and by name, ignoring case, only within the same state.
 */
package com.mm.android.easy4ip.devices.adddevices.ap.comparator;

import com.mm.android.logic.db.Device;

import java.util.Comparator;

/** Orders gateways online first, then by name. */
public class GatewaySortComparator implements Comparator<Device> {
    @Override
    public int compare(Device a, Device b) {
        // Only the string "true" counts as online.
        boolean onA = "true".equals(a.getIsOnline());
        boolean onB = "true".equals(b.getIsOnline());
        if (onA != onB) {
            return onA ? -1 : 1;
        }
        // A null name counts as empty, so it sorts before named gateways of the same state.
        String nameA = a.getDeviceName() == null ? "" : a.getDeviceName();
        return nameA.compareToIgnoreCase(b.getDeviceName() == null ? "" : b.getDeviceName());
    }
}
