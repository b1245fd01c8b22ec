/*
 * Saves the device's Wi-Fi settings for one selected network, using the password typed in the
 * view. The save button takes one of two paths by platform. Platform 2 sends a JSON "connect"
 * request through WifiService on a new thread and handles the single result on the main thread in
 * connectSubscriber. Other platforms call setWifiConfig, get onWifiConfigResult back and repeat
 * the call on failure. Both paths hide the progress and then either report success with the
 * password or show a failure toast and close.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.mm.android.easy4ip.devices.setting.service.WifiService;
import com.mm.android.easy4ip.devices.setting.service.WifiServiceImpl;
import com.mm.android.easy4ip.devices.setting.settingevent.OperateWifiParms;
import com.mm.android.easy4ip.devices.setting.view.contract.WifiConfigView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.WlanConfigManager.WlanConfigListener;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WifiConfigPresenter extends BasePresenter implements WlanConfigListener {
    private WifiConfigView view;
    private WlanInfo wifi;
    private Context context;
    private Device device;
    /**
     * Counts the setWifiConfig calls made in the current save; onClick sets it to 0 before the
     * first call.
     */
    int retryCount = 0;
    WifiService wifiService;
    Gson gson;

    Action1<Integer> connectSubscriber = new Action1<Integer>() {
        @Override
        public void call(Integer intResult) {
            view.hideProgress();
            if (intResult != 20000){
                // A result of 50016 posts "closeWifiConfig" on the event bus instead of a toast;
                // every result other than 20000 then closes the screen.
                if (intResult == 50016){
                    EventBus.getDefault().post("closeWifiConfig");
                } else {
                    view.showToast(context.getResources().getString(R.string.device_settings_wifi_config_save_failed));
                }
               view.close();
            } else {
                view.onConfigSuccess(view.getPassword());
            }
        }
    };

    public WifiConfigPresenter(Context context,WifiConfigView view, Device device, WlanInfo selectedWifi){
        this.view = view;
        this.context = context;
        this.wifi = selectedWifi;
        this.device = device;
        this.wifiService = new WifiServiceImpl();
        this.gson = new Gson();
        retryCount = 0;
    }

    private void retryConnect(){
        retryCount++;
        DeviceManager.getInstance().setWifiConfig(device, wifi, view.getPassword(), this);
    }

    private void connectWifi(WlanInfo selectedWifi){
        // The request carries the SSID, the action "connect" and the typed password, serialized to
        // JSON by Gson.
        OperateWifiParms operWifiParms = new OperateWifiParms(selectedWifi.getWlanSSID(), "connect", view.getPassword());
        wifiService.operateWifi(device, gson.toJson(operWifiParms).toString()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(connectSubscriber);
    }

    @Override
    public void onWifiConfigResult(boolean bSetOk, int iErrNo) {
        if (!bSetOk) {
            // After the first call retryCount is 1. Failures at counts 1 and 2 send the call
            // again, so it goes out three times in all; the third failure sees 3 and gives up.
            if (retryCount <= 2){
                retryConnect();
            } else {
                view.hideProgress();
                // Resetting the count on both outcomes lets a later save start from zero even
                // without onClick.
                retryCount = 0;
                view.showToast(context.getResources().getString(R.string.device_settings_wifi_config_save_failed));
                view.close();
            }
        } else {
            view.hideProgress();
            retryCount = 0;
            view.onConfigSuccess(view.getPassword());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_left:
                this.view.close();
                break;
            case R.id.title_right:
                this.view.showProgress("");
                if (device.getDevPlatform() == 2) {
                    connectWifi(wifi);
                } else {
                    retryCount = 0;
                    retryConnect();
                }
                break;
        }
    }
}
