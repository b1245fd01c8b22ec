/*
 * This is the first screen. On create it stores a handed-in gateway in the cache, then shows the
 * tip layout with two buttons. The Next button, relabelled for adding a device, leads to the
 * serial-number step. The second button leads to the accessory list.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

/**
 * First screen of the add-device flow: add a device (by its serial number) or an accessory. A
 * gateway handed in ("device", from its accessory list) is the one the accessory pairs with.
 */
public class DeviceInfoFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    public static DeviceInfoFragment newInstance(Device device) {
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device gateway = (Device) getArguments().getSerializable("device");
        // Null when the flow was started without a gateway. The cache is then left as the
        // activity's clearCache left it.
        if (gateway != null) {
            AddDeviceCache.instance().setAccessoryGateway(gateway);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first screen shows no back icon, only close.
        AddDeviceNavigator.postLayoutEvent(View.GONE, View.VISIBLE, R.string.add_device_title);
        // The second button appears because a non-null otherText is given.
        View view = inflateTip(inflater, container, getString(R.string.add_device_home_tip), getString(R.string.add_device_home_accessory), this);
        ((TextView) view.findViewById(R.id.add_device_tip_next)).setText(R.string.add_device_home_device);
        // The label is changed after inflateTip has built and wired the button.
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the id tells them apart. Any view other than Next
        // goes to the accessory list.
        if (v.getId() == R.id.add_device_tip_next) {
            AddDeviceNavigator.showDeviceSnFragment(this);
        } else {
            AddDeviceNavigator.showApListFragment(this);
        }
    }
}
