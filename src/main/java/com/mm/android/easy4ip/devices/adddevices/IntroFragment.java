/*
 * Lists device kinds as tiles that all report clicks to one DeviceTypePresenter. The presenter
 * passes the chosen kind as a number to onDeviceTypeSelected, and only that number decides the
 * next screen.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.presenter.DeviceTypePresenter;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceTypeView;
import com.mm.android.qcw1000.R;

/**
 * The kinds of device, for a serial whose family the cloud does not know: each kind leads to its
 * set-up (Wi-Fi, the hotspot for doorbells and chimes, a cable for hubs, a choice for others, the
 * accessory list).
 */
public class IntroFragment extends BaseAddDeviceFragment implements DeviceTypeView {
    /**
     * Every id in this array gets the presenter as its listener. A tile in the layout but not in
     * this array would not respond.
     */
    private static final int[] TILES = {R.id.wifi_camera_type, R.id.hub_type, R.id.doorbell_type, R.id.chime_type,
            R.id.accessory_type, R.id.other_type, R.id.qsee_doorbell_type};

    public static IntroFragment newInstance() {
        return new IntroFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_device_type_title);
        View view = inflater.inflate(R.layout.device_add_type, container, false);
        // One presenter serves every tile.
        DeviceTypePresenter presenter = new DeviceTypePresenter(this);
        for (int id : TILES) {
            view.findViewById(id).setOnClickListener(presenter);
        }
        return view;
    }

    @Override
    public void onDeviceTypeSelected(int deviceType) {
        // 0 opens network set-up with Wi-Fi, 1 the soft-AP screen, 2 network set-up without Wi-Fi,
        // and 4 the accessory list. Any other number, such as 3 or 5, opens the option screen.
        switch (deviceType) {
            case 0:
                AddDeviceNavigator.showNetworkFragment(this, true);
                break;
            case 1:
                // Reads the serial cached by an earlier step rather than taking one from the tile.
                AddDeviceNavigator.showSoftApFragment(this, 0, AddDeviceCache.instance().getDeviceInfo().getDeviceSN());
                break;
            case 2:
                AddDeviceNavigator.showNetworkFragment(this, false);
                break;
            case 4:
                AddDeviceNavigator.showApListFragment(this);
                break;
            default:
                AddDeviceNavigator.showOptionFragment(this, false);
                break;
        }
    }
}
