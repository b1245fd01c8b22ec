package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

/**
 * How to connect the device for its set-up: mode true for a Wi-Fi device (on a cable for now, or by
 * smart config when it has no cable port), false for a wired one. Next goes on by the phone's network.
 */
public class NetworkFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    public static NetworkFragment newInstance(boolean mode) {
        NetworkFragment fragment = new NetworkFragment();
        Bundle args = new Bundle();
        args.putBoolean("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        boolean wifi = getArguments().getBoolean("mode");
        return inflateTip(inflater, container, getString(wifi ? R.string.add_device_network_wifi_tip : R.string.add_device_network_wired_tip),
                wifi ? getString(R.string.add_device_network_smartconfig) : null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_device_tip_other) {
            AddDeviceNavigator.showHelpFragment(this);
        } else {
            AddDeviceNavigator.navigateByNetwork(getActivity(), this, getArguments().getBoolean("mode"), false);
        }
    }
}
