/*
 * Wraps two blocking cloud calls on a setting held at channel 0 in cold Observables. Nothing runs
 * until subscription, and no scheduler is set here, so the subscriber chooses the thread.
 */
package com.mm.android.easy4ip.devices.setting.model;

import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import java.util.concurrent.Callable;

import rx.Observable;

/** The device's white light brightness, 0-100, kept in the cloud ("lightBrightness"; 0 if never set). */
public class LightBrightnessPresenter {

    public Observable<BaseResponse<Integer>> getBrightness(final String sn) {
        return Observable.fromCallable(new Callable<BaseResponse<Integer>>() {
            @Override
            public BaseResponse<Integer> call() throws BusinessException {
                // A BusinessException from getSetting goes to the subscriber's onError, not into a
                // response.
                Object value = DeviceApiImpl.getSetting(sn, 0, "lightBrightness");
                // Any non-Number value, including a missing one, reads as 0. A Number is truncated
                // by intValue, so 55.7 gives 55.
                return new BaseResponse<>(DeviceApiImpl.SUCCESS, value instanceof Number ? ((Number) value).intValue() : 0);
            }
        });
    }

    /** Emits true when the cloud kept the brightness. */
    public Observable<Boolean> setBrightness(final String sn, final int brightness) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws BusinessException {
                // The brightness is sent as given, so the caller must keep it within 0-100.
                // Failure arrives as onError, so this Observable never emits false.
                DeviceApiImpl.setSetting(sn, 0, "lightBrightness", brightness);
                return true;
            }
        });
    }
}
