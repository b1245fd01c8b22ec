/*
 * Gives DeviceSnPresenter the serial the user typed and shows whichever screen the presenter
 * chooses. The presenter is the Next button's click listener. It calls back through DeviceSnView
 * to report errors or to open one of these screens: the type list, the soft-AP set-up, network
 * set-up, or the pairing-mode choice. In an offline Wi-Fi re-configuration the presenter is also
 * given the cached device info.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.common.annotation.BindView;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.presenter.DeviceSnPresenter;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceSnView;
import com.mm.android.qcw1000.R;

/** The serial-number step: the cloud checks the typed serial, then the device's set-up screen follows. */
public class DeviceSnFragment extends BaseAddDeviceFragment implements DeviceSnView {
    @BindView(id = R.id.add_device_sn_input)
    private EditText snInput;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_device_title);
        // A new presenter is made each time the view is created.
        View view = inflater.inflate(R.layout.device_add_sn, container, false);
        // Only an offline re-configuration starts with the device's serial; otherwise the typed one is asked for.
        view.findViewById(R.id.add_device_sn_next).setOnClickListener(new DeviceSnPresenter(getActivity(), this,
                AddDeviceCache.instance().getIsWifiOfflineConfiguration() ? AddDeviceCache.instance().getDeviceInfo() : null));
        return view;
    }

    @Override
    public String getInputSN() {
        // The input is trimmed and uppercased before the presenter sees it. For example, " ab12 "
        // becomes "AB12".
        return snInput.getText().toString().trim().toUpperCase();
    }

    @Override
    public void showError(String message, int code) {
        showToast(message, code);
    }

    @Override
    public void showAddError(int code, String userId) {
        // 40116 and 40108 pick the bound-to-self and bound-to-another messages. Every other code
        // falls back to the unknown text. userId is not shown.
        showToast(getString(code == 40116 ? R.string.add_device_bound_self
                : code == 40108 ? R.string.add_device_bound_other : R.string.add_device_unknown));
    }

    @Override
    public void onDeviceUnavailable() {
        showToast(R.string.add_device_offline);
    }

    @Override
    public void goSelectDeviceType() {
        AddDeviceNavigator.showIntroFragment(this);
    }

    @Override
    public void goSoftApConfig(String sn) {
        // Passes 0 as the soft-AP screen's int, as IntroFragment also does.
        AddDeviceNavigator.showSoftApFragment(this, 0, sn);
    }

    @Override
    public void goNetworkConfig(boolean wifi) {
        AddDeviceNavigator.showNetworkFragment(this, wifi);
    }

    @Override
    public void goSelectPairMode() {
        // false is the same flag IntroFragment passes for its default case.
        AddDeviceNavigator.showOptionFragment(this, false);
    }
}
