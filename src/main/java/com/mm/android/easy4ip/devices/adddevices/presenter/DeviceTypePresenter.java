/*
 * Turns a tap on a device-type tile into an integer type code for the view. Doorbell, chime and
 * QSee doorbell all give type 1 and differ only in the model string written into the device info
 * already in AddDeviceCache, so that info must exist before one of those tiles is tapped. Camera,
 * hub, accessory and other give 0, 2, 4 and 3.
 */
package com.mm.android.easy4ip.devices.adddevices.presenter;

import android.view.View;

import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceTypeView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.qcw1000.R;

public class DeviceTypePresenter extends BasePresenter {
    DeviceTypeView typeView;

    public DeviceTypePresenter(DeviceTypeView v) {
        typeView = v;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int deviceType;
        switch (view.getId()) {
            case R.id.wifi_camera_type:
                deviceType = 0;
                break;
            case R.id.hub_type:
                deviceType = 2;
                break;
            case R.id.doorbell_type:
                deviceType = 1;
                // Writes into the cached device info, replacing any model string set by an earlier
                // tap.
                AddDeviceCache.instance().getDeviceInfo().setDeviceSerial("Ring1XX");
                break;
            case R.id.chime_type:
                deviceType = 1;
                AddDeviceCache.instance().getDeviceInfo().setDeviceSerial("DS11");
                break;
            case R.id.accessory_type:
                deviceType = 4;
                break;
            case R.id.other_type:
                deviceType = 3;
                break;
            case R.id.qsee_doorbell_type:
                deviceType = 1;
                AddDeviceCache.instance().getDeviceInfo().setDeviceSerial("QSeeVTO");
                break;
            // Any other view id still reports a selection, as type 3, so every click routed here
            // ends in onDeviceTypeSelected.
            default:
                deviceType = 3;
                break;
        }
        typeView.onDeviceTypeSelected(deviceType);
    }
}
