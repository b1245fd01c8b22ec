/*
 * Declares the calls for a device's Wi-Fi list: loading and failure views, the current network
 * with a title, the network list, progress and toasts, success with a password, and opening the
 * password screen for a chosen network.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;

import java.util.List;

/** The device Wi-Fi list screen as WifiListPresenter drives it. */
public interface WifiListView {
    void showProgress(String info);

    void showLoadingView();

    void hideProgress();

    void showLoadFailed();

    void hideCurrentNetwork();

    void showCurrentNetwork(String title, WlanInfo wlanInfo);

    void showWifiList(List<WlanInfo> list);

    void close();

    void showToast(String info);

    void onConfigSuccess(String password);

    void gotoWifiConfig(Device device, WlanInfo wlanInfo);

    void onTitleRightClicked();
}
