package com.mm.android.easy4ip.devices.adddevices.view;

import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;

import java.util.List;

/** The Wi-Fi networks the device sees. */
public interface WlanListView extends AddDeviceBaseView {
    void onStartLoading();

    void showLoadFailed();

    void showWlanList(List<WlanInfo> list);

    /** The device joined the (open) network. */
    void onWlanConnected(WlanInfo wlan);

    void goInputWifiPassword(Device device, WlanInfo wlan);
}
