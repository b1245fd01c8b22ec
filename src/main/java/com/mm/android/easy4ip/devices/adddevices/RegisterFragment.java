/*
 * Last step of adding an accessory. It shows the register tip with the gateway serial taken from
 * the arguments. Its button asks the navigator to bind the gateway if needed and then finishes the
 * host activity, which ends the flow.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

/** The device being added belongs under the gateway accessoryGatewaySN; Next binds it there and closes the flow. */
public class RegisterFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    /**
     * The serial is kept in the arguments so the tip text can be rebuilt if the fragment is
     * recreated.
     */
    public static RegisterFragment newInstance(String accessoryGatewaySN) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString("accessoryGatewaySN", accessoryGatewaySN);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_accessory);
        return inflateTip(inflater, container, getString(R.string.add_device_register_tip, getArguments().getString("accessoryGatewaySN")), null, this);
    }

    @Override
    public void onClick(View v) {
        // Binding is requested before finish(), while the activity still exists.
        AddDeviceNavigator.bindGatewayIfNeeded();
        getActivity().finish();
    }
}
