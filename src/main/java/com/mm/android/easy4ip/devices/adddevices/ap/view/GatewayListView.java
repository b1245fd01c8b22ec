package com.mm.android.easy4ip.devices.adddevices.ap.view;

import com.mm.android.logic.db.Device;

/** The gateways an accessory can pair with, one of them selected. */
public interface GatewayListView {
    int getSelectedIndex();

    void setSelectedIndex(int position);

    void onGatewaySelected(Device gateway);

    void onRefresh();

    void onDone();

    void showLoading(String title);

    void showErrorToast(String error, int code);

    void showToast(String message);
}
