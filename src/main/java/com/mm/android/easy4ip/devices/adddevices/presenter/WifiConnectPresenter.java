/*
 * Sends the chosen Wi-Fi network and the typed password to a device, and reports the result. A tap
 * on the connect button reads the password and the login token from AddDevicePreferences, then
 * runs connectWlan on a new thread with the result observed on the main thread. Code 0 leads to
 * onWifiConnected, while any other code or an error shows a save-failed toast. The other two
 * buttons only forward to the view. release stops a pending result from reaching the view.
 */
package com.mm.android.easy4ip.devices.adddevices.presenter;

import android.content.Context;
import android.view.View;

import com.mm.android.easy4ip.devices.adddevices.navigation.AddDevicePreferences;
import com.mm.android.easy4ip.devices.adddevices.service.AddDeviceService;
import com.mm.android.easy4ip.devices.adddevices.service.DeviceSearchHelper;
import com.mm.android.easy4ip.devices.adddevices.view.WifiConnectView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WifiConnectPresenter extends BasePresenter {
    WifiConnectView view;
    /**
     * Declared as the AddDeviceService interface; the constructor supplies a DeviceSearchHelper.
     */
    AddDeviceService wifiService;
    Device device;
    WlanInfo wifi;
    Context context;

    public WifiConnectPresenter(WifiConnectView view, Device device, WlanInfo wifi, Context context) {
        this.view = view;
        this.device = device;
        this.wifi = wifi;
        this.context = context;
        wifiService = new DeviceSearchHelper();
    }

    /**
     * The latest connect subscriber. connectWifi replaces it on each tap, and release unsubscribes
     * it.
     */
    Subscriber<Integer> wifiSubscriber;

    private void handleConnectResult(int errorCode) {
        // A nonzero errorCode means the device refused the connection. On success the view
        // receives onWifiConnected with an empty string.
        if (errorCode != 0) {
            showConnectFailed();
            return;
        }
        view.hideLoading();
        view.onWifiConnected("");
    }

    /**
     * Both the nonzero-code path and onError end here, so the loading indicator is hidden on every
     * failure.
     */
    private void showConnectFailed() {
        view.hideLoading();
        view.showToast(context.getResources().getString(R.string.device_settings_wifi_config_save_failed));
    }

    private void connectWifi() {
        view.showLoading("");
        String pwd = view.getWifiPassword();
        String loginToken = new AddDevicePreferences(context).getLoginToken();
        // The connect runs on a new thread and the result arrives on the main thread. A Subscriber
        // is done after its first Observable, so each tap gets a new one.
        if (wifiSubscriber != null) {
            wifiSubscriber.unsubscribe();
        }
        wifiSubscriber = new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                showConnectFailed();
            }

            @Override
            public void onNext(Integer errorCode) {
                handleConnectResult(errorCode);
            }
        };
        wifiService.connectWlan(loginToken, wifi, device, pwd).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(wifiSubscriber);
    }

    /**
     * After unsubscribing, neither onNext nor onError of the pending connect reaches the view.
     */
    public void release(){
        if (wifiSubscriber != null) {
            wifiSubscriber.unsubscribe();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId()){
            case R.id.ignore_wifi:
                this.view.onIgnoreWifi();
                break;
            case R.id.wifi_connect_btn:
                connectWifi();
                break;
            case R.id.select_other_wifi_btn:
                this.view.goSelectOtherWifi();
                break;
        }
    }
}
