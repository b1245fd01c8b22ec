/*
 * loadDevice and saveDevice run their work on the IO scheduler and report on the main thread.
 * Loading fetches the stored Device and fills its area index, time zone and summer-time begin and
 * end from the cloud JSON. It then hands the Device to the view without storing it. Saving sends
 * the JSON first, then applies the same JSON to the stored Device and updates it, so the local
 * copy changes only after the cloud write succeeds. Errors reach onDateSetFrom with the
 * BusinessException's code, or 0 for any other error.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.view.View;

import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.easy4ip.devices.setting.view.contract.TimeZoneView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads and saves a device's time zone and summer time, kept in the cloud as the device's
 * "timeZone" setting (DeviceJsonUtil.toJson); the stored Device is updated after a save.
 */
public class TimeZonePresenter extends BasePresenter {
    private final Context context;
    private final TimeZoneView view;
    private final String sn;

    public TimeZonePresenter(Context context, TimeZoneView view, String sn) {
        this.context = context;
        this.view = view;
        this.sn = sn;
    }

    /**
     * Keys missing from the JSON fall back to optInt's 0 and optString's default. A malformed
     * string throws JSONException, which fails the whole load or save.
     */
    private static void apply(Device device, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        device.setAreaIndex(o.optInt("areaIndex"));
        device.setTimeZone(o.optInt("timeZone"));
        device.setBeginSunTime(o.optString("beginSunTime"));
        device.setEndSumTime(o.optString("endSumTime"));
    }

    /** Shows the stored device with its time settings from the cloud (none kept: area 0, no summer time). */
    public void loadDevice(final String sn) {
        Observable.fromCallable(new Callable<Device>() {
            @Override
            public Device call() throws BusinessException, JSONException {
                Device device = DeviceManager.getInstance().getDeviceBySN(sn);
                // The setting is read for channel 0, and a null value is parsed as "{}" instead of
                // failing.
                Object value = DeviceApiImpl.getSetting(sn, 0, "timeZone");
                apply(device, value == null ? "{}" : value.toString());
                return device;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Device>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An error that is not a BusinessException, such as a JSONException from apply, is
                // shown with code 0.
                view.onDateSetFrom(R.string.common_msg_get_cfg_failed, e instanceof BusinessException ? ((BusinessException) e).errorCode : 0);
            }

            @Override
            public void onNext(Device device) {
                view.onDeviceLoaded(device);
            }
        });
    }

    public void saveDevice(final String sn, final String json) {
        view.onDateSetTo(context.getString(R.string.common_msg_wait), false);
        Observable.fromCallable(new Callable<Device>() {
            @Override
            public Device call() throws BusinessException, JSONException {
                // The cloud write comes first, so if it throws, the stored Device is left
                // unchanged.
                DeviceApiImpl.setSetting(sn, 0, "timeZone", json);
                Device device = DeviceManager.getInstance().getDeviceBySN(sn);
                apply(device, json);
                // The JSON that was sent is applied locally, so the stored Device matches the
                // cloud without a second read.
                DeviceManager.getInstance().update(device);
                return device;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Device>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // onSaveClick runs on both outcomes, before the message.
                view.onSaveClick();
                view.onDateSetFrom(R.string.common_msg_save_cfg_failed, e instanceof BusinessException ? ((BusinessException) e).errorCode : 0);
            }

            @Override
            public void onNext(Device device) {
                view.onSaveClick();
                view.onDateSetFrom(R.string.common_msg_save_cfg_success, 0);
                // The page closes only after a successful save; on failure it stays open with the
                // error.
                view.onClose();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                view.checkChangedAndExit();
                break;
            case R.id.title_right:
                view.saveSettings();
                break;
            case R.id.device_settings_time_zone:
                view.onNavigate(context, 150);
                break;
            case R.id.summer_time_switch:
                // The defaults are reset only when summer time is being turned on, which is
                // checked before the flip below.
                if (!view.isSummerTimeOn()) {
                    view.resetDefaultTimes();
                }
                view.setSummerTimeEnabled(!view.isSummerTimeOn());
                break;
            case R.id.summer_time_select:
                view.onNavigate(context, 151);
                break;
        }
    }
}
