/*
 * Soft-AP step shown while the phone is joined to the device's hotspot. The tip text names the
 * hotspot SSID given to newInstance, and the button opens ProgressFragment, which searches for the
 * device by its cached serial.
 */
package com.mm.android.easy4ip.devices.adddevices.softap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

/** Soft-AP set-up: the phone is on networkSSID (the device's hotspot); Next looks for the device there. */
public class DevicePickFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    /**
     * The SSID is kept in the arguments so the tip can be rebuilt after the fragment is recreated;
     * it is formatted into the text as given, null included.
     */
    public static DevicePickFragment newInstance(String networkSSID) {
        DevicePickFragment fragment = new DevicePickFragment();
        Bundle args = new Bundle();
        args.putString("networkSSID", networkSSID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both title buttons stay visible and the title is the set-up one.
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        return inflateTip(inflater, container, getString(R.string.add_device_pick_tip, getArguments().getString("networkSSID")), null, this);
    }

    @Override
    public void onClick(View v) {
        // The tip has no secondary link, so the main button is the only view that reaches this
        // listener.
        AddDeviceNavigator.showProgressFragment(this);
    }
}
