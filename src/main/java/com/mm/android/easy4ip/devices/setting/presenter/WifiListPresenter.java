/*
 * Loads and shows the device's current Wi-Fi network and the networks it can see, and connects to
 * one picked from the list. Loading starts in the constructor and again on retry, and it splits by
 * platform. Platform 2 goes through WifiService calls chained by Rx subscribers: an ability check,
 * then the current network, then the list, with a WLAN enable step when the list reports WLAN off.
 * Other platforms use DeviceManager callbacks: connection info, an optional config task that
 * enables WLAN, then the list. Both paths keep the current network in selectedWifi, copy its
 * password onto the matching list entry and refresh its signal and security values from the scan.
 * Open networks are joined at once; secured ones go to the config screen.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.google.gson.Gson;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.utils.NetworkInfoHelper;
import com.mm.android.easy4ip.devices.setting.service.WifiService;
import com.mm.android.easy4ip.devices.setting.service.WifiServiceImpl;
import com.mm.android.easy4ip.devices.setting.settingevent.OperateWifiParms;
import com.mm.android.easy4ip.devices.setting.view.contract.WifiListView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.views.CommonLoadingView;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.WlanConfigManager.WlanConfigListener;
import com.mm.android.logic.buss.task.SetConfigTask;
import com.mm.android.logic.buss.task.SetConfigTask.DhcpListener;
import com.mm.android.logic.buss.task.WlanConnectionTask.WlanConnectListener;
import com.mm.android.logic.buss.task.WlanListTask.WlanListListener;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WifiListPresenter extends BasePresenter implements AdapterView.OnItemClickListener,
        CommonLoadingView.OnRetryListener, WlanListListener, WlanConnectListener, DhcpListener, WlanConfigListener {
    private static final String TAG = "DevWifiListActivity";
    private WifiListView view;
    private Context context;
    private Device device;
    /**
     * Shared by both loading paths; requestWifiList clears it before a query, and the Rx list
     * subscriber appends to it.
     */
    private List<WlanInfo> wifiList;
    /**
     * Holds the device's current network, or after an item click the picked one. Its SSID is
     * matched against scanned entries, and its auth mode and algorithm decide whether the config
     * screen is needed.
     */
    private WlanInfo selectedWifi;
    WifiService wifiService;
    Gson gson;

    /**
     * Parses the current-network JSON into a new WlanInfo; only a result of 20000 stores it and
     * goes on to fetch the list, and any other result shows the failed state.
     */
    Action1<String> currentWifiSubscriber = new Action1<String>() {
        @Override
        public void call(String json) {
            WlanInfo connection = new WlanInfo();
            int result = ChannelParser.parseCurrentWifi(json, connection);
            if (result != 20000) {
                view.showLoadFailed();
            } else {
                selectedWifi = connection;
                fetchWifiList();
            }
        }
    };

    Action1<String> wifiListSubscriber = new Action1<String>() {
        @Override
        public void call(String json) {
            view.hideProgress();
            List<WlanInfo> list = new ArrayList<>();
            // parseWifiList fills list and returns the result code in slot 0 and a WLAN-enabled
            // flag in slot 1.
            int[] queryResult = ChannelParser.parseWifiList(json, list);
            int result = queryResult[0];
            int wlanEnabled = queryResult[1];
            if (result != 20000) {
                view.showLoadFailed();
            } else if (wlanEnabled == 0) {
                checkWifiConnected();
            } else {
                for (WlanInfo data : list) {
                    // On an SSID match the saved password is copied onto the entry, and the scan's
                    // quality and security values are copied onto selectedWifi, so the
                    // current-network row shows the scanned values.
                    if (null != selectedWifi
                            && data.getWlanSSID().equals(selectedWifi.getWlanSSID()))
                    {
                        data.setWlanPassword(selectedWifi.getWlanPassword());
                        selectedWifi.setWlanQuality(data.getWlanQuality());
                        selectedWifi.setWlanEncry(data.getWlanEncry());
                        selectedWifi.setWlanAuthMode(data.getWlanAuthMode());
                        selectedWifi.setWlanEncrAlgr(data.getWlanEncrAlgr());
                    }
                    wifiList.add(data);
                }
                // A null selectedWifi or an empty SSID counts as no current network and hides that
                // row.
                if (null == selectedWifi || selectedWifi.getWlanSSID().length() == 0){
                    view.hideCurrentNetwork();
                } else {
                    view.showCurrentNetwork(context.getResources().getString(R.string.device_setting_current_network), selectedWifi);
                }
                view.showWifiList(wifiList);
            }
        }
    };

    Action1<Integer> connectResultSubscriber = new Action1<Integer>() {
        @Override
        public void call(Integer intResult) {
            if (intResult == 20000){
                fetchWifiList();
            } else {
                view.hideProgress();
                view.showLoadFailed();
            }
        }
    };

    Action1<Integer> saveResultSubscriber = new Action1<Integer>() {
        @Override
        public void call(Integer intResult) {
            view.hideProgress();
            if (intResult != 20000){
                // A result of 50016 closes the screen with no toast; other failures only toast and
                // leave the list open.
                if (intResult == 50016){
                    view.close();
                } else {
                    view.showToast(context.getResources().getString(R.string.device_settings_wifi_config_save_failed));
                }
            } else {
                view.onConfigSuccess("");
            }
        }
    };

    Action1<String> wlanSupportSubscriber = new Action1<String>() {
        @Override
        public void call(String json) {
            int result = ChannelParser.parseResultCode(json);
            List<String> supportList = ChannelParser.parseAbilities(json);
            // The abilities are checked for lower-cased "WLAN". Any other result, or a list
            // without it, ends in the failed state, and the not-supported toast shows only when
            // the result was 20000.
            if (result == 20000 && supportList.contains("WLAN".toLowerCase()))
            {
                fetchCurrentWifi();
            } else {
                if (result == 20000 && !supportList.contains("WLAN".toLowerCase())){
                    view.showToast(context.getResources().getString(R.string.device_settings_wifi_not_support));
                }
                view.hideProgress();
                view.showLoadFailed();
            }
        }
    };

    public WifiListPresenter(Context context, WifiListView view, Device device) {
        this.view = view;
        this.context = context;
        this.wifiList = new ArrayList<>();
        this.device = device;
        this.wifiService = new WifiServiceImpl();
        this.gson = new Gson();
        // Loading starts during construction, so the view must already be able to show progress
        // when this presenter is created.
        loadWifiConnection();
    }

    private void loadWifiConnection(){
        // With a null device nothing is loaded and no progress is shown.
        if(null != device) {
            view.showProgress("");
            view.showLoadingView();
            Log.i(TAG, "--------start get the wifi connection----------");
            if (device.getDevPlatform() == 2) {
                checkWlanSupport();
            } else {
                DeviceManager.getInstance().getWifiConnection(device, (WlanConnectListener) this);
            }
        }
    }

    private void connectWifi(WlanInfo selectedWifi){
        // Only open networks reach this call from onItemClick, so the password sent is empty.
        OperateWifiParms operWifiParms = new OperateWifiParms(selectedWifi.getWlanSSID(), "connect", "");
        wifiService.operateWifi(device, gson.toJson(operWifiParms).toString()).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(saveResultSubscriber);
    }

    /**
     * The list is cleared first so that a repeated query does not add the same networks again.
     */
    private void requestWifiList() {
        wifiList.clear();
        Log.i(TAG, "---------start get the wifi list----------");
        DeviceManager.getInstance().getWifiList(device, (WlanListListener) this);
    }

    private void fetchCurrentWifi(){
        wifiService.getCurrentWifi(device).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(currentWifiSubscriber);
    }

    private void fetchWifiList(){
        wifiService.getWifiList(device).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(wifiListSubscriber);
    }

    /**
     * Asks the device to turn WLAN on; connectResultSubscriber then fetches the list again or
     * shows the failed state.
     */
    private void checkWifiConnected(){
        wifiService.enableWlan(device).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(connectResultSubscriber);
    }

    private void checkWlanSupport(){
        // Queries the device abilities by serial number, with empty strings as the other two
        // arguments.
        wifiService.getDeviceAbility(device.getSN(), "", "").subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(wlanSupportSubscriber);
    }

    @Override
    public void onWifiConnectionInfo(final int cmd, final int result, final Object obj) {
        Log.i(TAG, "get wifi connection callback = " + cmd);
        // Only cmd 0 together with a CFG_NETAPP_WLAN object is read, and entry 0 of stuWlanInfo is
        // taken as the device's current network.
        if (cmd == 0 && (obj instanceof CFG_NETAPP_WLAN)) {
            CFG_NETAPP_WLAN pNetAppWlan = (CFG_NETAPP_WLAN) obj;
            boolean enable = pNetAppWlan.stuWlanInfo[0].bEnable;
            selectedWifi = new WlanInfo();
            selectedWifi.setWlanSSID(ClickUtil.bytesToString(pNetAppWlan.stuWlanInfo[0].szSSID));
            selectedWifi.setWlanQuality(0);
            String wlanPassword = ClickUtil.bytesToString(pNetAppWlan.stuWlanInfo[0].szKeys[0]);
            // Text from "&&&" onward is cut off; for example "abc&&&xyz" keeps "abc".
            if (wlanPassword.contains("&&&")) {
                wlanPassword = wlanPassword.substring(0, wlanPassword.indexOf("&&&"));
            }
            selectedWifi.setWlanPassword(wlanPassword);
            // An empty password marks the network as open (auth mode 0, algorithm 0), so the row
            // click will not open the config screen; any other password sets auth mode 7, which
            // counts as secured.
            if (wlanPassword.length() == 0) {
                selectedWifi.setWlanAuthMode(0);
                selectedWifi.setWlanEncrAlgr(0);
            } else {
                selectedWifi.setWlanAuthMode(7);
                selectedWifi.setWlanEncrAlgr(0);
            }
            if (enable) {
                requestWifiList();
            } else {
                // When WLAN is off, the flag is set on the same config object, which is written
                // back with SetConfigTask under the name "WLan"; onDhcpEnableResult then continues
                // with the list.
                pNetAppWlan.stuWlanInfo[0].bEnable = true;
                Log.i(TAG, "-----------start DHCP enable-------------");
                new SetConfigTask(device, -1, "WLan", pNetAppWlan, this).execute(new String[0]);
            }
        } else {
            view.showLoadFailed();
            // Every failure shows the failed state; only this one cmd value also shows the
            // not-supported toast.
            if (cmd == -2147483569) {
                view.showToast(context.getResources().getString(R.string.device_settings_wifi_not_support));
            }
        }
    }

    @Override
    public void onDhcpEnableResult(final int cmd, final String name) {
        Log.i(TAG, "set DHCP enable callback = " + cmd);
        // The list is requested only when cmd is 0 and the name matches "WLan", the name given to
        // SetConfigTask.
        if (cmd == 0 && name.equals("WLan")) {
            requestWifiList();
        } else {
            view.hideProgress();
            view.showLoadFailed();
        }
    }

    /**
     * Changes only the in-memory selectedWifi and the row label; nothing is sent to the device
     * here.
     */
    public void saveWifiPassword(String password) {
        if (null != selectedWifi) {
            selectedWifi.setWlanPassword(password);
            view.showCurrentNetwork(context.getResources().getString(R.string.device_settings_saved_network), selectedWifi);
        }
    }

    @Override
    public void onWifiConfigResult(final boolean bSetOK, final int cmd) {
        view.hideProgress();
        Log.i(TAG, "change wifi callback = " + cmd);
        if (!bSetOK) {
            view.showToast(context.getResources().getString(R.string.device_settings_wifi_config_save_failed));
        } else {
            view.onConfigSuccess("");
        }
    }

    @Override
    public void onRetry() {
        // Restarts the whole platform-specific load, including the ability check or the connection
        // step.
        loadWifiConnection();
    }

    @Override
    public void onWifiListResult(final int cmd, final int result, final Object dataObj) {
        Log.i(TAG, "get wifi list callback = " + cmd);
        view.hideProgress();
        if (cmd == 0 && (dataObj instanceof SDKDEV_WLAN_DEVICE_LIST_EX)) {
            SDKDEV_WLAN_DEVICE_LIST_EX wlanDevices = (SDKDEV_WLAN_DEVICE_LIST_EX) dataObj;
            int ctWlanNum = wlanDevices.bWlanDevCount;
            // bWlanDevCount bounds the loop, so lstWlanDev must hold at least that many entries.
            for (int i = 0; i < ctWlanNum; i++) {
                // The encryption mode is derived from the entry's auth mode and algorithm by
                // NetworkInfoHelper; the raw values are stored as well.
                int wlanEncry = NetworkInfoHelper.getEncryptMode(wlanDevices.lstWlanDev[i].byAuthMode, wlanDevices.lstWlanDev[i].byEncrAlgr);
                String ssid = ClickUtil.bytesToString(wlanDevices.lstWlanDev[i].szSSID);
                WlanInfo data = new WlanInfo();
                // Quality is stored as 100 plus nRSSIQuality; for example, -40 becomes 60.
                data.setWlanQuality(100 + wlanDevices.lstWlanDev[i].nRSSIQuality);
                data.setWlanSSID(ssid);
                data.setWlanEncry(wlanEncry);
                data.setWlanAuthMode(wlanDevices.lstWlanDev[i].byAuthMode);
                data.setWlanEncrAlgr(wlanDevices.lstWlanDev[i].byEncrAlgr);
                // The same SSID match as in the Rx path: the password moves onto the list entry,
                // and the scan values move onto selectedWifi.
                if (null != selectedWifi && ssid.equals(selectedWifi.getWlanSSID())) {
                    data.setWlanPassword(selectedWifi.getWlanPassword());
                    selectedWifi.setWlanQuality(100 + wlanDevices.lstWlanDev[i].nRSSIQuality);
                    selectedWifi.setWlanEncry(wlanEncry);
                    selectedWifi.setWlanAuthMode(wlanDevices.lstWlanDev[i].byAuthMode);
                    selectedWifi.setWlanEncrAlgr(wlanDevices.lstWlanDev[i].byEncrAlgr);
                }
                wifiList.add(data);
            }
            if (null == selectedWifi || selectedWifi.getWlanSSID().length() == 0){
                view.hideCurrentNetwork();
            } else {
                view.showCurrentNetwork(context.getResources().getString(R.string.device_setting_current_network), selectedWifi);
            }
            view.showWifiList(wifiList);
        } else {
            // This cmd value adds the not-supported toast; every failed list query shows the
            // failed state.
            if (cmd == -2147483569) {
                view.showToast(context.getResources().getString(R.string.device_settings_wifi_not_support));
            }
            view.showLoadFailed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.selectedWifi = wifiList.get(position);
        // Auth mode 0 with algorithm 0 counts as an open network, joined at once with an empty
        // password; any other pair opens the config screen.
        if (selectedWifi.getWlanAuthMode() == 0 && selectedWifi.getWlanEncrAlgr() == 0){
            this.view.showProgress("");
            if (device.getDevPlatform() == 2) {
                connectWifi(selectedWifi);
            } else {
                DeviceManager.getInstance().setWifiConfig(device, selectedWifi, "", this);
            }
        } else {
            this.view.gotoWifiConfig(device, selectedWifi);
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
                this.view.onTitleRightClicked();
                break;
            case R.id.device_settings_wifi_connected_area:
                // Tapping the current-network row opens the config screen only for a secured
                // network; with no current network, or an open one, nothing happens.
                if (null != selectedWifi
                        && (selectedWifi.getWlanAuthMode() != 0 || selectedWifi.getWlanEncrAlgr() != 0)) {
                    this.view.gotoWifiConfig(device, selectedWifi);
                }
                break;
        }
    }
}
