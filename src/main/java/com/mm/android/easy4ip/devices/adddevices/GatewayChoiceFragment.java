/*
 * Shows a tip before the LAN search and adds a second sentence when apMode is true. On Next it
 * opens the progress screen.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

/** Before the LAN search of a wired device; with apMode, tells that its accessories come after it. */
public class GatewayChoiceFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    public static GatewayChoiceFragment newInstance(boolean apMode) {
        GatewayChoiceFragment fragment = new GatewayChoiceFragment();
        Bundle args = new Bundle();
        args.putBoolean("apMode", apMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        String tip = getString(R.string.add_device_gateway_choice_tip);
        if (getArguments().getBoolean("apMode")) {
            // The two texts are joined with one space into a single tip.
            tip += " " + getString(R.string.add_device_gateway_choice_ap_tip);
        }
        return inflateTip(inflater, container, tip, null, this);
    }

    @Override
    public void onClick(View v) {
        // Next is the only visible button here, because otherText is null and the second button
        // stays hidden.
        AddDeviceNavigator.showProgressFragment(this);
    }
}
