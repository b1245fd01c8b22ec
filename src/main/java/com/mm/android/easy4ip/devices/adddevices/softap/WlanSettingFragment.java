/*
 * Collects the password for one secured network and leaves the three buttons to a
 * WifiConnectPresenter. The presenter is built with the Device and WlanInfo arguments when the
 * view is created, and it listens to every button. It reads the typed password through
 * getWifiPassword and answers with onWifiConnected, onIgnoreWifi or goSelectOtherWifi. It is
 * released in onDestroyView.
 */
package com.mm.android.easy4ip.devices.adddevices.softap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.presenter.WifiConnectPresenter;
import com.mm.android.easy4ip.devices.adddevices.view.WifiConnectView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

/**
 * The password of the chosen secured network, sent to the device. Another network goes back to the
 * list; keeping the cable names and adds the device as it is (or ends a re-configuration).
 */
public class WlanSettingFragment extends BaseAddDeviceFragment implements WifiConnectView {
    @BindView(id = R.id.add_device_wlan_ssid)
    private TextView ssidText;
    @BindView(id = R.id.add_device_wlan_pwd)
    private EditText passwordEdit;
    private WifiConnectPresenter presenter;

    public static WlanSettingFragment newInstance(Device device, WlanInfo wlanInfo) {
        WlanSettingFragment fragment = new WlanSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putSerializable("wlanInfo", wlanInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_device_wlan_title);
        // Built before the loop below registers it; a new presenter is made each time the view is
        // created, which matches the release in onDestroyView.
        presenter = new WifiConnectPresenter(this, device(), wlan(), getActivity());
        View view = inflater.inflate(R.layout.device_add_wlan_pwd, container, false);
        // One listener serves all three buttons, so the presenter has to tell them apart by the
        // clicked view's id.
        for (int id : new int[]{R.id.wifi_connect_btn, R.id.ignore_wifi, R.id.select_other_wifi_btn}) {
            view.findViewById(id).setOnClickListener(presenter);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The SSID shown comes from the same "wlanInfo" argument that the presenter was given.
        ssidText.setText(wlan().getWlanSSID());
    }

    @Override
    public void onDestroyView() {
        presenter.release();
        super.onDestroyView();
    }

    /**
     * Read from the arguments on every call rather than kept in a field, so each caller sees what
     * newInstance stored.
     */
    private Device device() {
        return (Device) getArguments().getSerializable("device");
    }

    private WlanInfo wlan() {
        return (WlanInfo) getArguments().getSerializable("wlanInfo");
    }

    @Override
    public String getWifiPassword() {
        // Returned as typed, without trimming; an empty field gives an empty string.
        return passwordEdit.getText().toString();
    }

    @Override
    public void onWifiConnected(String message) {
        AddDeviceNavigator.showWlanConfigFragment(this, device(), wlan());
    }

    @Override
    public void onIgnoreWifi() {
        if (AddDeviceCache.instance().getIsWifiOfflineConfiguration()) {
            // During an offline re-configuration the activity simply closes, without the success
            // toast or the launcher restart that WlanConfigFragment uses.
            getActivity().finish();
        } else {
            AddDeviceNavigator.showDeviceDetailFragment(this, device());
        }
    }

    @Override
    public void goSelectOtherWifi() {
        // Pops the fragment manager's latest back-stack entry instead of opening a new list
        // screen.
        getFragmentManager().popBackStack();
    }
}
