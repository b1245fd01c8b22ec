/*
 * Shows a result screen with two actions bound through BindView. Retry pops the back stack to the
 * previous fragment, and the underlined restart link opens the device-restart guide popup. Click
 * handlers are attached in onActivityCreated, after the content view exists and the fields are
 * bound.
 */
package com.mm.android.easy4ip.devices.adddevices.smartconfig;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.views.popup.DevCodePopup;
import com.mm.android.qcw1000.R;

public class SmartConfigResultFragment extends BaseAddDeviceFragment implements View.OnClickListener, TitleClickListener {
    @BindView(id = R.id.add_device_smartconfig_retry, event = "addDeviceResetDeviceWifi")
    private TextView retryText;
    @BindView(id = R.id.add_device_smartconfig_restart)
    private TextView restartText;
    
    public static SmartConfigResultFragment newInstance() {
        return new SmartConfigResultFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(8, 0, R.string.add_devices_enter_code_setup);
        return inflater.inflate(R.layout.device_add_smartconfig_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        restartText.setOnClickListener(this);
        retryText.setOnClickListener(this);

        // setFlags replaces all paint flags, anti-aliasing included, so the underline is set first
        // and anti-aliasing is turned back on afterwards.
        restartText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        restartText.getPaint().setAntiAlias(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_smartconfig_retry:
                // Returns to whichever fragment sits below this one on the back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.add_device_smartconfig_restart:
                DevCodePopup devCodePopup = new DevCodePopup();
                // The popup type selects the restart guide; the remaining arguments are passed
                // straight to DevCodePopup.show.
                devCodePopup.show(getActivity(), true, AppConstant.PopWindowType.DevRestartGuidePop, null);
                break;
            default:
        }
    }
}
