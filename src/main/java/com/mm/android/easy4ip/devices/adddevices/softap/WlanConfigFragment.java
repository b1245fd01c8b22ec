/*
 * Confirms which Wi-Fi network the device joined and, from the tip's button, ends the step one of
 * two ways depending on the offline-configuration flag in AddDeviceCache. The device and network
 * come from the arguments set by newInstance.
 */
package com.mm.android.easy4ip.devices.adddevices.softap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

/**
 * The device joined the Wi-Fi network. Next: a device being added is named and added to the
 * account; a device whose Wi-Fi was re-configured is done, and the launcher reloads the devices.
 */
public class WlanConfigFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    public static WlanConfigFragment newInstance(Device device, WlanInfo wlanInfo) {
        WlanConfigFragment fragment = new WlanConfigFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putSerializable("wlanInfo", wlanInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the earlier soft-AP steps, which pass VISIBLE, this step passes GONE as the first
        // visibility, so its header differs from theirs.
        AddDeviceNavigator.postLayoutEvent(View.GONE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        WlanInfo wlan = (WlanInfo) getArguments().getSerializable("wlanInfo");
        // The tip is formatted with the joined network's SSID, read from the "wlanInfo" argument.
        return inflateTip(inflater, container, getString(R.string.add_device_wlan_joined, wlan.getWlanSSID()), null, this);
    }

    @Override
    public void onClick(View v) {
        // The flag is read at click time from the shared AddDeviceCache instance, so it must be
        // set earlier in the flow; when it is true, no device detail screen follows.
        if (AddDeviceCache.instance().getIsWifiOfflineConfiguration()) {
            showToast(R.string.wifi_setting_success);
            // The launcher is restarted first, while getActivity() still returns the host
            // activity, and only then is the flow's activity finished.
            CommonHelper.restartMainActivity(getActivity());
            getActivity().finish();
        } else {
            AddDeviceNavigator.showDeviceDetailFragment(this, (Device) getArguments().getSerializable("device"));
        }
    }
}
