/*
 * Shows a one-button tip. On Next it builds a device from the serial number and serial cached by
 * earlier steps and opens the naming screen with it.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.qcw1000.R;

/** A device that needs no set-up on the LAN (its family has none) is ready; Next names and adds it. */
public class CompleteFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    public static CompleteFragment newInstance() {
        return new CompleteFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both back and close are shown, under the set-up title.
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        return inflateTip(inflater, container, getString(R.string.add_device_complete_tip), null, this);
    }

    @Override
    public void onClick(View v) {
        // The cached info is read at click time and is used without a null check, so an earlier
        // step must have filled it.
        AddDeviceInfo info = AddDeviceCache.instance().getDeviceInfo();
        // The empty string is passed to createDevice as given, between the serial number and the
        // serial.
        AddDeviceNavigator.showDeviceDetailFragment(this, AddDeviceNavigator.createDevice(info.getDeviceSN(), "", info.getDeviceSerial()));
    }
}
