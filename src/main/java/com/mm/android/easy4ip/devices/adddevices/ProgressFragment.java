/*
 * Shows a searching tip with no Next button while DeviceSearchPresenter looks for the device by
 * its cached, upper-cased serial. The presenter's callbacks then open the next screen. Polling
 * starts once the activity exists and stops in onDestroyView. Which screen follows depends on the
 * cache's pair mode and its Wi-Fi re-configuration flag, not on the wifi flags the callbacks pass.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.presenter.DeviceSearchPresenter;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceSearchView;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

/**
 * Looks for the device on the LAN. A device waiting for its first password goes to the password
 * step; one that has a password goes, when its Wi-Fi is being re-configured, to the Wi-Fi list
 * (its password is known), else to the reset hint; not found gives the check-and-retry hint.
 */
public class ProgressFragment extends BaseAddDeviceFragment implements DeviceSearchView {
    private DeviceSearchPresenter presenter;
    private TextView tip;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        // The tip starts empty, with no secondary link and no click listener; showSearching and
        // hideSearching fill in its text later.
        View view = inflateTip(inflater, container, "", null, null);
        // With no button, the screen is left only through a presenter callback or back navigation.
        view.findViewById(R.id.add_device_tip_next).setVisibility(View.GONE);
        tip = (TextView) view.findViewById(R.id.add_device_tip_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached serial must be non-null here because it is upper-cased before the presenter
        // gets it.
        presenter = new DeviceSearchPresenter(this, AddDeviceCache.instance().getDeviceInfo().getDeviceSN().toUpperCase());
        presenter.startPolling();
    }

    @Override
    public void onDestroyView() {
        // Polling stops before the view is torn down, matching its start in onActivityCreated.
        presenter.stopPolling();
        super.onDestroyView();
    }

    private boolean isWifi() {
        // Any pair mode other than wired counts as Wi-Fi.
        return AddDeviceCache.instance().getDeviceInfo().getPairMode() != AddDeviceInfo.DevicePairMode.wired;
    }

    @Override
    public void showSearching() {
        tip.setText(R.string.add_device_searching);
    }

    @Override
    public void hideSearching() {
        tip.setText("");
    }

    @Override
    public void onDeviceReady(boolean wifi, DEVICE_NET_INFO_EX device) {
        // The found device is passed on together with the cached pair mode; the callback's own
        // wifi argument is not used.
        AddDeviceNavigator.showNetInfoFragment(this, isWifi(), device);
    }

    @Override
    public void onDeviceNotReady(boolean wifi) {
        // When the Wi-Fi of a device already on the account is being re-configured, its stored
        // record, looked up by the cached serial, opens the settings step instead of the reset
        // hint.
        if (AddDeviceCache.instance().getIsWifiOfflineConfiguration()) {
            AddDeviceNavigator.showDeviceSettingFragment(this,
                    DeviceManager.getInstance().getDeviceBySN(AddDeviceCache.instance().getDeviceInfo().getDeviceSN()));
        } else {
            AddDeviceNavigator.showStepFragment(this, StepFragment.MODE_NOT_READY);
        }
    }

    @Override
    public void onSearchTimeout() {
        AddDeviceNavigator.showStepFragment(this, StepFragment.MODE_NOT_FOUND);
    }
}
