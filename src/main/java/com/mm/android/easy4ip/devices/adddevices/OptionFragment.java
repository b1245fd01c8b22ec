/*
 * Offers the two ways a device can join the network and sends each to its next step, both decided
 * by the "apMode" flag that newInstance stores in the arguments. The tip's secondary link always
 * means a cable. The main button means Wi-Fi or, with apMode, the soft-AP step for the serial
 * number cached for the flow.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

/**
 * Choice of how the device joins the network: a cable, or Wi-Fi; with apMode, the device's own
 * hotspot (soft AP) instead of Wi-Fi.
 */
public class OptionFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    /**
     * Keeping apMode in the arguments lets the fragment rebuild its label and routing after it is
     * recreated.
     */
    public static OptionFragment newInstance(boolean apMode) {
        OptionFragment fragment = new OptionFragment();
        Bundle args = new Bundle();
        args.putBoolean("apMode", apMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        // The wired choice is the tip's secondary link; the main button's label is replaced just
        // below with the Wi-Fi or soft-AP text.
        View view = inflateTip(inflater, container, getString(R.string.add_device_option_tip), getString(R.string.add_device_option_wired), this);
        ((TextView) view.findViewById(R.id.add_device_tip_next)).setText(
                getArguments().getBoolean("apMode") ? R.string.add_device_option_softap : R.string.add_device_option_wifi);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_device_tip_other) {
            AddDeviceNavigator.showNetworkFragment(this, false);
        } else if (getArguments().getBoolean("apMode")) {
            // The serial is read from the shared AddDeviceCache when the button is clicked, so it
            // reflects whatever an earlier step of the flow stored.
            AddDeviceNavigator.showSoftApFragment(this, 0, AddDeviceCache.instance().getDeviceInfo().getDeviceSN());
        } else {
            // This opens the same screen as the cable link, but with mode true, so NetworkFragment
            // shows the Wi-Fi tip and its smart-config link.
            AddDeviceNavigator.showNetworkFragment(this, true);
        }
    }
}
