package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

/**
 * What to do when the LAN search did not end well: addingMode 1, the device already has a password
 * (reset it); 2, it was not found. Try again goes back to the step named fragTag, or one step.
 */
public class StepFragment extends BaseAddDeviceFragment implements View.OnClickListener {
    public static final int MODE_NOT_READY = 1;
    public static final int MODE_NOT_FOUND = 2;

    public static StepFragment newInstance(int addingMode, String fragTag) {
        StepFragment fragment = new StepFragment();
        Bundle args = new Bundle();
        args.putInt("addingMode", addingMode);
        args.putString("fragTag", fragTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_devices_enter_code_setup);
        View view = inflateTip(inflater, container, getString(getArguments().getInt("addingMode") == MODE_NOT_READY
                ? R.string.add_device_step_reset : R.string.add_device_step_not_found), null, this);
        ((TextView) view.findViewById(R.id.add_device_tip_next)).setText(R.string.add_device_retry);
        return view;
    }

    @Override
    public void onClick(View v) {
        String tag = getArguments().getString("fragTag");
        if (TextUtils.isEmpty(tag)) {
            getFragmentManager().popBackStack();
        } else {
            getFragmentManager().popBackStack(tag, 0);
        }
    }
}
