/*
 * Shows the device passed in its arguments, with an icon from the cached device info and an
 * editable name. Done sets the name, using the serial number when the field is blank, then shows a
 * waiting dialog and runs a cloud device.Bind through DeviceOperationManager.async. On SUCCESS the
 * device is marked online, saved through DeviceManager and given the phone's default time zone.
 * Its serial is then posted as a name event and the success screen opens. Any other code shows a
 * toast and leaves the screen for another try.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import java.util.TimeZone;

/**
 * Names the device created by the flow and binds it to the account in the cloud (with its
 * encrypted password); then it is kept on the phone, given the phone's time zone, and announced.
 */
public class DeviceDetailFragment extends BaseAddDeviceFragment implements View.OnClickListener {
    @BindView(id = R.id.add_device_detail_name)
    private EditText nameEdit;
    @BindView(id = R.id.add_device_detail_icon)
    private ImageView iconView;

    public static DeviceDetailFragment newInstance(Device device) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back is hidden on this screen, while close stays.
        AddDeviceNavigator.postLayoutEvent(View.GONE, View.VISIBLE, R.string.add_device_title);
        View view = inflater.inflate(R.layout.device_add_detail, container, false);
        view.findViewById(R.id.add_device_detail_done).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iconView.setImageResource(AddDeviceNavigator.getDeviceBodyIconRes(AddDeviceCache.instance().getDeviceInfo()));
        // The field starts with the name the device arrived with.
        nameEdit.setText(device().getDeviceName());
    }

    private Device device() {
        // The device is read from the arguments each time it is needed, not held in a field.
        return (Device) getArguments().getSerializable("device");
    }

    @Override
    public void onClick(View v) {
        final Device device = device();
        final String name = nameEdit.getText().toString().trim();
        // Trimming first means a name of only spaces, such as "   ", becomes empty, so the serial
        // number is used as the name.
        device.setDeviceName(TextUtils.isEmpty(name) ? device.getSN() : name);
        showLoading("");
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                // The bind can finish after the user has left. In that case nothing is touched,
                // not even the loading dialog.
                if (isViewDestroyed()) {
                    return;
                }
                hideLoading();
                // On failure nothing is saved locally, so the phone does not keep a device the
                // cloud refused.
                if (code != DeviceOperationManager.SUCCESS) {
                    showToast(R.string.add_device_bind_failed, code);
                    return;
                }
                // The device is marked online and stored only after the cloud accepted the bind.
                device.setIsOnline("true");
                DeviceManager.getInstance().update(device);
                // Uses the phone's zone ID as reported by TimeZone, for example "Europe/Berlin".
                AddDeviceNavigator.setDeviceTimeZone(getActivity(), device, TimeZone.getDefault().getID());
                AddDeviceNavigator.postDeviceNameEvent(device.getSN());
                AddDeviceNavigator.showSuccessFragment(DeviceDetailFragment.this);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                // The work passed to async makes the cloud call with the device's serial, the
                // chosen name and its password.
                return DeviceOperationManager.cloud("device.Bind", "deviceId", device.getSN(), "name", device.getDeviceName(),
                        "password", device.getPassWord());
            }
        });
    }
}
