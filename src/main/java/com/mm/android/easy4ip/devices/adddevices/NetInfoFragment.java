/*
 * Asks for the first password of a device found on the LAN and hands the work to
 * DeviceInitPresenter. The presenter is built from the argument info and mode and serves as the OK
 * button's listener. Through DeviceInitView it checks validity, reads the password and reset
 * contact, and then calls onInitFailed or one of the go methods. The soft-AP and Wi-Fi paths open
 * the device setting screen, and the wired path opens the naming screen. The presenter is
 * cancelled when the view goes away.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.common.annotation.BindView;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.presenter.DeviceInitPresenter;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceInitView;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

/**
 * The device found on the LAN (deviceNetInfo) waits for its first admin password: it is set here,
 * the account's mail being its reset contact. Then a Wi-Fi device (mode true) or a soft-AP one goes
 * to the Wi-Fi list, a wired one to be named and added.
 */
public class NetInfoFragment extends BaseAddDeviceFragment implements DeviceInitView {
    @BindView(id = R.id.add_device_init_pwd)
    private EditText passwordEdit;
    private DeviceInitPresenter presenter;

    public static NetInfoFragment newInstance(boolean mode, DEVICE_NET_INFO_EX deviceNetInfo) {
        NetInfoFragment fragment = new NetInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("mode", mode);
        args.putSerializable("deviceNetInfo", deviceNetInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        // A fresh presenter is made each time the view is created, so it always pairs with the
        // current view. The 0 is passed as given.
        presenter = new DeviceInitPresenter((DEVICE_NET_INFO_EX) getArguments().getSerializable("deviceNetInfo"), 0,
                getArguments().getBoolean("mode"), this, getActivity());
        View view = inflater.inflate(R.layout.device_add_init, container, false);
        view.findViewById(R.id.add_device_init_ok).setOnClickListener(presenter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is cancelled before the view is torn down, so its work is stopped along
        // with the screen.
        presenter.cancel();
        super.onDestroyView();
    }

    @Override
    public boolean isPasswordValid() {
        String pwd = getPassword();
        // A password is accepted only with 8 to 32 characters, at least one letter and at least
        // one digit. For example, "abcd1234" passes, "abcdefgh" fails for lack of a digit, and
        // "a1" fails on length. matches tests the whole string, hence the .* on both sides.
        if (pwd.length() < 8 || pwd.length() > 32 || !pwd.matches(".*[A-Za-z].*") || !pwd.matches(".*[0-9].*")) {
            showToast(R.string.add_device_init_pwd_invalid);
            return false;
        }
        return true;
    }

    @Override
    public String getPassword() {
        // Not trimmed, unlike the serial input, so spaces count as part of the password.
        return passwordEdit.getText().toString();
    }

    @Override
    public String getResetContact() {
        // The account's user name is what the presenter receives as the reset contact.
        return AppEnvironment.account().getUserName();
    }

    @Override
    public void onInitFailed(int errorCode) {
        showToast(R.string.add_device_init_failed, errorCode);
    }

    @Override
    public void goSoftApConfig(Device device) {
        // The soft-AP and Wi-Fi paths end on the same device setting screen.
        AddDeviceNavigator.showDeviceSettingFragment(this, device);
    }

    @Override
    public void goWifiConfig(Device device) {
        AddDeviceNavigator.showDeviceSettingFragment(this, device);
    }

    @Override
    public void goWiredConfig(Device device) {
        // A wired device skips Wi-Fi set-up and goes straight to naming.
        AddDeviceNavigator.showDeviceDetailFragment(this, device);
    }
}
