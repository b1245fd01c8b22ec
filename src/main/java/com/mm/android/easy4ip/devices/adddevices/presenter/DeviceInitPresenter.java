/*
 * Runs the step that sets the administrator password on a new device. A tap on OK checks the
 * password and asks DeviceManager to set up the account, with this presenter as the callback. A
 * result of 20000 counts as success and goes to finishAdding. Any other result starts a LAN search
 * for the device whose serial is in AddDeviceCache; a match posts MSG_SEARCH_FOUND to handler,
 * which stops the search and retries the setup directly by IP on a background thread. If nothing
 * matches within SEARCH_TIMEOUT_MS, the timeout message reports failure. Call cancel when leaving,
 * to stop the search, the timer and a pending setup result.
 */
package com.mm.android.easy4ip.devices.adddevices.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.service.DeviceSearchHelper;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceInitView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.InitDeviceAccountTask;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.utility.DeviceJsonUtil;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class DeviceInitPresenter extends BasePresenter implements InitDeviceAccountTask.Callback {
    /**
     * Codes read by handler: FOUND is posted by the search callback in startSearch, and TIMEOUT is
     * posted by searchTimeoutTask.
     */
    private static final int MSG_SEARCH_FOUND = 1;
    private static final int MSG_SEARCH_TIMEOUT = 2;
    /**
     * How long startSearch waits for a matching device before the timeout path reports failure.
     */
    private static final int SEARCH_TIMEOUT_MS = 5000;
    private Context context;
    private DeviceInitView view;
    private DeviceSearchHelper searchHelper;
    /**
     * Starts as the device passed in. The search callback replaces it with the matched result, so
     * the retry in onDeviceFound uses the address just found.
     */
    private DEVICE_NET_INFO_EX deviceInfo;
    private int deviceType;
    /**
     * Handle from INetSDK.StartSearchDevices. stopSearch passes it on only when it is nonzero, so
     * 0 means no search was started.
     */
    private long searchHandle;
    /** Set by stopSearch and cleared by startSearch; while it is true, search callbacks return early. */
    private boolean searchStopped = false;
    /**
     * In finishAdding, chooses the Wi-Fi step over the wired one when the flow is neither offline
     * re-configuration nor soft-AP.
     */
    private boolean isWifiPair;

    public DeviceInitPresenter(DEVICE_NET_INFO_EX device, int type, boolean isWifiPair,
                               DeviceInitView view, Context context) {
        this.view = view;
        this.deviceInfo = device;
        this.deviceType = type;
        this.isWifiPair = isWifiPair;
        this.context = context;
        this.searchHelper = new DeviceSearchHelper();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_device_init_ok:
                // If the view rejects the password, nothing is sent and no loading indicator
                // appears.
                if (this.view.isPasswordValid()) {
                    this.view.showLoading("");
                    // The reset contact and password come from the view, and the result comes back
                    // through onAccountInitResult.
                    DeviceManager.getInstance().initDeviceAccount(this.deviceInfo, this.deviceType, this.view.getResetContact(), this.view.getPassword(), this);
                }
                break;
        }
    }

    /**
     * Stops the search, drops the pending timeout, and unsubscribes the setup subscriber so a late
     * result from the by-IP retry does not reach the view.
     */
    public void cancel() {
        stopSearch();
        handler.removeCallbacks(searchTimeoutTask);
        if (initSubscriber != null) {
            initSubscriber.unsubscribe();
            initSubscriber = null;
        }
    }

    @Override
    public void onAccountInitResult(int errorCode) {
        // 20000 is the success code throughout this file. Any other code leaves the loading
        // indicator up and falls back to finding the device on the LAN and retrying by IP.
        if (errorCode == 20000) {
            view.hideLoading();
            finishAdding();
        } else {
            startSearch();
        }
    }

    /**
     * Receives the single code emitted by initDeviceAccount. onError reports -1 to the view as a
     * generic failure.
     */
    private Subscriber<Integer> initSubscriber = new Subscriber<Integer>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable throwable) {
            view.hideLoading();
            view.onInitFailed(-1);
        }

        @Override
        public void onNext(Integer errorCode) {
            view.hideLoading();
            if (errorCode == 20000) {
                finishAdding();
            } else {
                view.onInitFailed(errorCode);
            }
        }
    };

    /**
     * Posted by startSearch with a delay. It only sends MSG_SEARCH_TIMEOUT, so the timeout is
     * handled in handleMessage behind the view-destroyed check.
     */
    private Runnable searchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_SEARCH_TIMEOUT);
        }
    };

    /**
     * Emits exactly one code: 20000 on success, otherwise INetSDK.GetLastError(). The MAC, the
     * fixed user name admin, the password, and empty phone and mail values are copied as bytes
     * into the input struct's arrays, and the device IP chooses the target.
     */
    private void initDeviceAccount(final DEVICE_NET_INFO_EX device, final String pwd) {
        ThreadHelper.runAsync(initSubscriber, new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                boolean result = false;
                NET_IN_INIT_DEVICE_ACCOUNT init_in_param = new NET_IN_INIT_DEVICE_ACCOUNT();
                // trim() strips the NUL and space padding left in the fixed-size byte arrays
                // before the values are reused.
                String sSerialNum = new String(device.szMac).trim();
                byte btPwdResetWay = device.byPwdResetWay;
                String deviceIp = new String(device.szIP).trim();
                // System.arraycopy throws IndexOutOfBoundsException if a value's bytes are longer
                // than the struct's array, for example a password longer than szPwd.
                System.arraycopy(sSerialNum.getBytes(), 0, init_in_param.szMac, 0, sSerialNum.getBytes().length);
                System.arraycopy("admin".getBytes(), 0, init_in_param.szUserName, 0, "admin".getBytes().length);
                System.arraycopy(pwd.getBytes(), 0, init_in_param.szPwd, 0, pwd.getBytes().length);
                System.arraycopy("".getBytes(), 0, init_in_param.szCellPhone, 0, "".getBytes().length);
                System.arraycopy("".getBytes(), 0, init_in_param.szMail, 0, "".getBytes().length);
                init_in_param.byPwdResetWay = btPwdResetWay;
                NET_OUT_INIT_DEVICE_ACCOUNT out = new NET_OUT_INIT_DEVICE_ACCOUNT();

                // try the initialisation at most twice
                for (int i = 0; i < 2; ++i) {
                    // Each attempt waits up to 5000 ms, so with the second attempt the background
                    // thread can block for about ten seconds before emitting.
                    result = INetSDK.InitDevAccountByIP(init_in_param, out, 5000, null, deviceIp);
                    if (result) {
                        break;
                    }
                }
                // GetLastError is read straight after the last failed attempt, so it describes
                // that attempt.
                subscriber.onNext(result ? 20000 : INetSDK.GetLastError());
            }
        });
    }

    /**
     * Stores the view's password in two forms, both with the key from AppEnvironment:
     * AES-encrypted inside the device JSON through the business DeviceManager, and AES-256
     * encrypted on the Device record. The record is then marked online and written through the
     * database DeviceManager.
     */
    private void saveDeviceLocally(Device dev) {
        String pwd = Easy4IpComponentApi.instance().AesEncrypt(AppEnvironment.getInstance().getKey(), view.getPassword());
        JSONObject jsonObject = DeviceJsonUtil.createPasswordJson(pwd);
        DeviceManager.getInstance().updateDeviceInfo(dev.getSN(), null, jsonObject.toString());
        String base64EncodePwd = Easy4IpComponentApi.instance().AesEncrypt256(AppEnvironment
                .getInstance().getKey(), view.getPassword());
        dev.setPassWord(base64EncodePwd);
        dev.setIsOnline("true");
        com.mm.android.logic.db.DeviceManager.getInstance().update(dev);
    }

    /**
     * Clears searchStopped first so results from the new search are not dropped, then arms the
     * timeout. The callback only records deviceInfo and posts a message, and the setup itself
     * starts from handleMessage.
     */
    private void startSearch() {
        searchStopped = false;
        searchHandle = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
            @Override
            public void invoke(DEVICE_NET_INFO_EX netInfo) {
                if (netInfo == null || searchStopped) {
                    return;
                }
                // A result is kept only if its serial equals the cached serial and iIPVersion is
                // 4; an entry for the same device with another IP version is skipped. Several
                // matches can each post FOUND, and onDeviceFound handles repeats.
                String resultDeviceId = new String(netInfo.szSerialNo).trim();
                String inputDeviceId = AddDeviceCache.instance().getDeviceInfo().getDeviceSN();
                if (!resultDeviceId.equals(inputDeviceId)) {
                    return;
                }
                if (netInfo.iIPVersion != 4) {
                    return;
                }
                deviceInfo = netInfo;
                handler.obtainMessage(MSG_SEARCH_FOUND).sendToTarget();
            }
        });
        handler.postDelayed(searchTimeoutTask, SEARCH_TIMEOUT_MS);
    }

    /**
     * Wraps the device in a one-element list for CommonHelper.buildLoginParams and hands the
     * result to P2pLoginManager.
     */
    private void registerP2pDevice(Device dev) {
        List<Device> list = new ArrayList<Device>();
        list.add(dev);
        P2pLoginManager.getInstance().addLoginDevices(CommonHelper.buildLoginParams(list));
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view is destroyed are dropped, including the timeout,
            // so no hideLoading or failure call reaches a view that is gone.
            if (view.isViewDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_SEARCH_FOUND:
                    onDeviceFound();
                    break;
                // Timeout path: hides loading, ends the search and reports -1 to the view.
                case MSG_SEARCH_TIMEOUT:
                    view.hideLoading();
                    stopSearch();
                    handler.removeCallbacks(searchTimeoutTask);
                    view.onInitFailed(-1);
                    break;
            }
        }
    };

    /**
     * Only the first FOUND message acts: stopSearch sets searchStopped, so later ones return here.
     * The setup is then retried with the found device and the view's password.
     */
    private void onDeviceFound() {
        if (searchStopped) {
            return;
        }
        stopSearch();
        handler.removeCallbacks(searchTimeoutTask);
        if (deviceInfo != null) {
            initDeviceAccount(deviceInfo, view.getPassword());
        }
    }

    /**
     * The flag is set before the SDK search is stopped, so callbacks that arrive while it stops
     * are ignored.
     */
    private void stopSearch() {
        searchStopped = true;
        if (searchHandle != 0) {
            searchHelper.stopSearch(searchHandle);
        }
    }

    /**
     * The flag in AddDeviceCache picks the route. Offline Wi-Fi re-configuration uses the device
     * already stored under the cached serial; if no such device exists, nothing further happens
     * here.
     */
    private void finishAdding() {
        if (AddDeviceCache.instance().getIsWifiOfflineConfiguration()) {
            String sn = AddDeviceCache.instance().getDeviceInfo().getDeviceSN();
            Device dev = com.mm.android.logic.db.DeviceManager.getInstance().getDeviceBySN(sn);
            if (dev != null) {
                if (AddDeviceCache.instance().isSoftAPConfig()) {
                    view.goSoftApConfig(dev);
                } else {
                    saveDeviceLocally(dev);
                    registerP2pDevice(dev);
                    view.showToast(context.getResources().getString(R.string.wifi_setting_success));

                    // After the password is saved and the device is registered for P2P login, the
                    // main activity is restarted.
                    CommonHelper.restartMainActivity(context);
                }
            }
        } else {
            // A new Device is built from the cached serial, the view's password and the cached
            // device serial. Soft-AP takes precedence over Wi-Fi, and wired is the fallback.
            Device dev = AddDeviceNavigator.createDevice(AddDeviceCache.instance()
                    .getDeviceInfo().getDeviceSN(), view.getPassword(), AddDeviceCache.instance()
                    .getDeviceInfo().getDeviceSerial());
            if (AddDeviceCache.instance().isSoftAPConfig()) {
                view.goSoftApConfig(dev);
            } else if (isWifiPair) {
                view.goWifiConfig(dev);
            } else {
                view.goWiredConfig(dev);
            }
        }
    }
}
