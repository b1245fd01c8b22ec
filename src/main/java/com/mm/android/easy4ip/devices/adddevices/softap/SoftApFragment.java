/*
 * First soft-AP step: shows a tip that names the device's serial, and its button moves on to
 * picking the device, passing the SSID the phone is connected to at that moment.
 */
package com.mm.android.easy4ip.devices.adddevices.softap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.common.utils.NetworkInfoHelper;
import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

/**
 * Soft-AP set-up, first step: open the device's own hotspot (named after its serial) and connect
 * the phone to it. mode is the soft-AP variant (0, the device's hotspot).
 */
public class SoftApFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    /**
     * The serial is stored as an argument and read back in onCreateContentView to fill in the tip
     * text.
     */
    public static SoftApFragment newInstance(int mode, String serial) {
        SoftApFragment fragment = new SoftApFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("serial", serial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        return inflateTip(inflater, container, getString(R.string.add_device_softap_tip, getArguments().getString("serial")), null, this);
    }

    @Override
    public void onClick(View v) {
        // The SSID is read at click time, so it is whatever network the phone is on when the
        // button is pressed.
        AddDeviceNavigator.showDevicePickFragment(this, NetworkInfoHelper.getWifiSsid(getActivity()));
    }
}
