/*
 * Collects the Wi-Fi password for device setup. The current SSID from NetworkInfoHelper is shown
 * when the view is created and is refreshed in onResume and on each Next tap. Next passes the SSID
 * and the typed password to the credential screen, or shows a toast when no SSID is available.
 */
package com.mm.android.easy4ip.devices.adddevices.smartconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.utils.NetworkInfoHelper;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.widget.PasswordEditText;

public class SmartConfigPasswordFragment extends BaseFragment implements View.OnClickListener {
    
    private TextView ssidView;
    private PasswordEditText pwdView;

    public static SmartConfigPasswordFragment newInstance() {
        return new SmartConfigPasswordFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(0, 0, R.string.add_devices_enter_code_setup);
        View view = inflater.inflate(R.layout.device_add_smartconfig_pwd, container, false);
        ssidView = (TextView) view.findViewById(R.id.add_device_wifi_ssid);
        pwdView = (PasswordEditText) view.findViewById(R.id.add_device_wifi_pwd);
        
        ((TextView) view.findViewById(R.id.add_device_wifi_next)).setOnClickListener(this);
        
        ssidView.setText(NetworkInfoHelper.getWifiSsid(getActivity()));
        return view;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_wifi_next:
                // The network is read again just before deciding, because the connection may have
                // changed since the screen was shown; an empty name blocks navigation, while an
                // empty password is passed on as typed.
                ssidView.setText(NetworkInfoHelper.getWifiSsid(getActivity()));
                if (ssidView.getText().length() > 0) {
                    AddDeviceNavigator.showCredentialFragment(this, ssidView.getText().toString(), pwdView.getText().toString());
                } else {
                    showToast(R.string.add_devices_smartconfig_msg_no_wifi);
                }
                break;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume so the shown SSID matches the current connection.
        ssidView.setText(NetworkInfoHelper.getWifiSsid(getActivity()));
    }
}
