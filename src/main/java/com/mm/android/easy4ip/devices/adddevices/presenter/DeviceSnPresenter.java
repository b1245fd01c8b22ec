/*
 * Checks a serial number with the service before a device is added, and chooses where the add flow
 * goes next. The Next button either validates a typed serial and queries device info through
 * DeviceManager, or passes handed-in info straight on as a success. A successful result is stored
 * in AddDeviceCache for later steps. If the device already has users, the view shows an ownership
 * error. Otherwise queryDeviceExist gets the device status from PlayBusiness on a new thread, and
 * on the main thread maps it to an error, an unavailable notice, or a setup step chosen by device
 * family and pair mode.
 */
package com.mm.android.easy4ip.devices.adddevices.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceSnView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.QueryDeviceInfoTask;
import com.mm.android.logic.buss.play.PlayBusiness;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.qcw1000.R;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceSnPresenter extends BasePresenter implements QueryDeviceInfoTask.Callback {
    private Context context;
    private DeviceSnView view;
    /**
     * Replaced by each successful result. queryDeviceExist reads its serial on a background thread
     * and its family and pair mode on the main thread.
     */
    private AddDeviceInfo deviceInfo;
    /** Whether device info with a serial was handed in (an offline re-configuration). */
    private final boolean handedIn;

    public DeviceSnPresenter(Context context, DeviceSnView view, AddDeviceInfo deviceInfo) {
        this.context = context;
        this.view = view;
        this.deviceInfo = deviceInfo;
        this.handedIn = deviceInfo != null && deviceInfo.getDeviceSN() != null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_device_sn_next:
                // Device info handed in (an offline re-configuration) skips validation and the
                // query and goes straight to onDeviceInfoResult as a success; a typed serial is
                // asked each time.
                if (!handedIn) {
                    String input = this.view.getInputSN();
                    boolean valid = validateSn(input);
                    if (valid) {
                        this.view.showLoading("");
                        // The result comes back through onDeviceInfoResult.
                        DeviceManager.getInstance().queryDeviceInfo("", input, this);
                    }
                } else {
                    this.view.showLoading("");
                    onDeviceInfoResult(20000, deviceInfo);
                }
                break;
        }
    }

    @Override
    public void onDeviceInfoResult(int errorCode, AddDeviceInfo deviceInfo) {
        // Results that arrive after the view is destroyed are ignored entirely.
        if (this.view.isViewDestroyed()) {
            return;
        }
        if (errorCode != 20000) {
            this.view.hideLoading();
            view.showError(context.getString(R.string.add_devices_connection_failed), errorCode);
        } else {
            this.deviceInfo = deviceInfo;
            AddDeviceCache.instance().setDeviceInfo(this.deviceInfo);
            // Only the first user id matters. If it equals the signed-in account's id, ignoring
            // case, the view shows 40116; any other id gives 40108. For example, users ["123"]
            // with account id 123 gives 40116.
            List<String> userIdList = deviceInfo.getUsers();
            if ((userIdList != null) && (userIdList.size() != 0)) {
                this.view.hideLoading();
                String otherUserId = userIdList.get(0);
                if (otherUserId.equalsIgnoreCase(String.valueOf(AppEnvironment.account().getUserId()))) {
                    this.view.showAddError(40116, otherUserId);
                } else {
                    this.view.showAddError(40108, otherUserId);
                }
            } else {
                // Boolean.valueOf treats only "true", ignoring case, as true; null or any other
                // text is false.
                boolean isOnline = Boolean.valueOf(deviceInfo.getDevExist()).booleanValue();
                queryDeviceExist(isOnline);
            }
        }
    }

    private void queryDeviceExist(final boolean isOnline) {
        Observable.create(new Observable.OnSubscribe<Integer>() {

            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int status = PlayBusiness.getInstance().queryDeviceStatus(deviceInfo.getDeviceSN());
                subscriber.onNext(status);
            }

        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {

            @Override
            public void call(Integer result) {
                view.hideLoading();
                // Status 0 with devExist true gives onDeviceUnavailable; with devExist false it
                // gives add error -5555.
                if (result == 0) {
                    if (isOnline) {
                        view.onDeviceUnavailable();
                    } else {
                        view.showAddError(-5555, "");
                    }
                } else if (result == 1) {
                    // With no family, the user picks the device type. "Doorbell" always goes to
                    // soft-AP whatever its pair mode. Otherwise ap goes to soft-AP, wired and wifi
                    // go to network setup with false or true, and any other mode, including null,
                    // asks the user to pick one.
                    String deviceFamily = deviceInfo.getDeviceFamily();
                    if (TextUtils.isEmpty(deviceFamily)) {
                        view.goSelectDeviceType();
                    } else {
                        if ("Doorbell".equals(deviceFamily)) {
                            view.goSoftApConfig(deviceInfo.getDeviceSN());
                        } else {
                            AddDeviceInfo.DevicePairMode pairMode = deviceInfo.getPairMode();
                            if (pairMode == AddDeviceInfo.DevicePairMode.ap) {
                                view.goSoftApConfig(deviceInfo.getDeviceSN());
                            } else if (pairMode == AddDeviceInfo.DevicePairMode.wired) {
                                view.goNetworkConfig(false);
                            } else if (pairMode == AddDeviceInfo.DevicePairMode.wifi) {
                                view.goNetworkConfig(true);
                            } else {
                                view.goSelectPairMode();
                            }
                        }
                    }
                } else {
                    // Any status other than 0 or 1 is shown as a connection error, with the status
                    // as its code.
                    view.showError(context.getString(R.string.add_devices_connection_failed), result);
                }
            }
        });

    }

    /**
     * Checks length only: empty shows the no-serial hint, and 1 to 7 characters shows the
     * not-exist toast. For example, "ABC123" (6 characters) is rejected and "ABCD1234" (8) is
     * accepted.
     */
    private boolean validateSn(String text) {
        if (text.length() == 0) {
            view.showToast(context.getResources().getString(R.string.add_devices_setup_hint_no_sn));
            return false;
        } else if (text.length() < 8) {
            view.showToast(context.getResources().getString(R.string.add_device_sn_not_exist));
            return false;
        }
        return true;
    }
}
