/*
 * Final screen once the device is added. It hides both title buttons, shows the success text and
 * relabels the main button Done, which restarts the main activity through CommonHelper and then
 * finishes this one.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.qcw1000.R;

/** The device is on the account; Done goes back to the launcher, which lists it. */
public class SuccessFragment extends BaseAddDeviceFragment implements View.OnClickListener {

    public static SuccessFragment newInstance() {
        return new SuccessFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both title buttons are GONE, so the title offers no back or close on this screen.
        AddDeviceNavigator.postLayoutEvent(View.GONE, View.GONE, R.string.add_device_title);
        View view = inflateTip(inflater, container, getString(R.string.add_device_success), null, this);
        ((TextView) view.findViewById(R.id.add_device_tip_next)).setText(R.string.add_device_done);
        return view;
    }

    @Override
    public void onClick(View v) {
        CommonHelper.restartMainActivity(getActivity());
        // Finishing removes the add-device activity, so Back does not lead here again.
        getActivity().finish();
    }
}
