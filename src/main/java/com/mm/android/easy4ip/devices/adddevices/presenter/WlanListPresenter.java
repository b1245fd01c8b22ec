/*
 * Loads the Wi-Fi networks a device can see and connects it to the one the user picks. The
 * constructor starts loadWlanList at once: it queries DeviceSearchHelper on a new thread, and on
 * the main thread turns the SDK list into WlanInfo items for the view. onRetry loads again.
 * Picking an item either opens the password step or, for an open network, connects straight away
 * with an empty password. Both calls keep their subscriber in a field so release can stop results
 * still pending.
 */
package com.mm.android.easy4ip.devices.adddevices.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.utils.NetworkInfoHelper;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDevicePreferences;
import com.mm.android.easy4ip.devices.adddevices.service.AddDeviceService;
import com.mm.android.easy4ip.devices.adddevices.service.DeviceSearchHelper;
import com.mm.android.easy4ip.devices.adddevices.view.WlanListView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.views.CommonLoadingView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WlanListPresenter extends BasePresenter implements AdapterView.OnItemClickListener, CommonLoadingView.OnRetryListener {
    WlanListView view;
    AddDeviceService wlanService;
    Device device;
    /**
     * Filled in SDK order by handleWlanList and cleared on each load. onItemClick indexes it by
     * the clicked position, so the view must show the items in this same order.
     */
    private List<WlanInfo> wlanList;
    /**
     * Remembered on click so handleConnectResult can pass it to onWlanConnected.
     */
    private WlanInfo selectedWlan;
    Context context;

    public WlanListPresenter(WlanListView v, Device device, Context context) {
        view = v;
        this.device = device;
        wlanList = new ArrayList<WlanInfo>();
        wlanService = new DeviceSearchHelper();
        this.context = context;
        // Loading starts inside the constructor, so the view must already accept loading and list
        // calls when the presenter is built.
        loadWlanList();
    }

    private void loadWlanList() {
        // With a null device nothing loads and the view receives no callback.
        if (device != null) {
            wlanList.clear();
            view.showLoading("");
            view.onStartLoading();
            String loginToken = new AddDevicePreferences(context).getLoginToken();
            // A Subscriber is done after its first Observable, so each load gets a new one.
            wlanListSubscriber = new Subscriber<SDKDEV_WLAN_DEVICE_LIST_EX>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    view.hideLoading();
                    view.showLoadFailed();
                }

                @Override
                public void onNext(SDKDEV_WLAN_DEVICE_LIST_EX sdkdev_wlan_device_list_ex) {
                    handleWlanList(sdkdev_wlan_device_list_ex);
                }

            };
            wlanService.queryWlanList(loginToken, device, 0).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(wlanListSubscriber);
        }
    }

    Subscriber<SDKDEV_WLAN_DEVICE_LIST_EX> wlanListSubscriber;

    private void handleWlanList(SDKDEV_WLAN_DEVICE_LIST_EX deviceListEx) {
        view.hideLoading();
        if (deviceListEx == null) {
            view.showLoadFailed();
            return;
        }

        // Only the first bWlanDevCount entries of lstWlanDev are read.
        int wlanCount = deviceListEx.bWlanDevCount;
        for (int i = 0; i < wlanCount; ++i) {
            // The encryption mode is derived from the auth mode and the algorithm; the raw pair is
            // also stored for the open-network check in onItemClick.
            int encryption = NetworkInfoHelper.getEncryptMode(deviceListEx.lstWlanDev[i].byAuthMode, deviceListEx.lstWlanDev[i].byEncrAlgr);
            String wlanSSID = ClickUtil.bytesToString(deviceListEx.lstWlanDev[i].szSSID);

            WlanInfo wlanInfo = new WlanInfo();
            // Adds 100 to nRSSIQuality; for example, -45 becomes 55.
            wlanInfo.setWlanQuality(deviceListEx.lstWlanDev[i].nRSSIQuality + 100);
            wlanInfo.setWlanSSID(wlanSSID);
            wlanInfo.setWlanEncry(encryption);

            wlanInfo.setWlanAuthMode(deviceListEx.lstWlanDev[i].byAuthMode);
            wlanInfo.setWlanEncrAlgr(deviceListEx.lstWlanDev[i].byEncrAlgr);

            wlanList.add(wlanInfo);
        }
        // The view receives this same list object, so a later load clears what it holds before
        // refilling it.
        view.showWlanList(wlanList);
    }

    public void release() {
        if (wlanListSubscriber != null) {
            wlanListSubscriber.unsubscribe();
        }
        if (connectSubscriber != null) {
            connectSubscriber.unsubscribe();
        }
    }

    Subscriber<Integer> connectSubscriber;

    private void handleConnectResult(int errorCode) {
        // A nonzero errorCode means the device refused the connection.
        view.hideLoading();
        if (errorCode != 0) {
            view.showToast(context.getResources().getString(R.string.device_settings_wifi_config_save_failed));
            return;
        }
        view.onWlanConnected(selectedWlan);
    }

    private void connectWlan(WlanInfo wlanInfo) {
        view.showLoading("");
        String loginToken = new AddDevicePreferences(context).getLoginToken();
        connectSubscriber = new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // An error only hides the loading indicator. A nonzero code also shows the
                // save-failed toast.
                view.hideLoading();
            }

            @Override
            public void onNext(Integer errorCode) {
                handleConnectResult(errorCode);
            }
        };
        wlanService.connectWlan(loginToken, wlanInfo, device, "").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(connectSubscriber);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the clicked position in wlanList.
        selectedWlan = wlanList.get(i);
        // open networks are connected directly, others need a password first
        if (selectedWlan.getWlanAuthMode() != 0 || selectedWlan.getWlanEncrAlgr() != 0) {

            // Any nonzero auth mode or algorithm counts as secured; for example, auth 0 with
            // algorithm 2 still asks for a password.
            this.view.goInputWifiPassword(device, selectedWlan);
        } else {
            connectWlan(selectedWlan);
        }
    }

    @Override
    public void onRetry() {
        // Reloading clears the old list before the new query runs.
        loadWlanList();
    }
}
