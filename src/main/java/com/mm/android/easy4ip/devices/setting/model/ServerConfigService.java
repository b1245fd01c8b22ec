/*
 * Reads and writes one per-channel cloud setting through DeviceApiImpl inside cold Observables, so
 * each call blocks on whatever scheduler the subscriber picks. The read wraps the value in a
 * ThingsInfo inside a success BaseResponse.
 */
package com.mm.android.easy4ip.devices.setting.model;

import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.mobilecommon.entity.things.ThingsInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import java.util.concurrent.Callable;

import rx.Observable;

/** A channel's motion detection sensitivity (1-6) kept in the cloud ("detectionStall"; 0 if never set). */
public class ServerConfigService {

    public Observable<BaseResponse<ThingsInfo>> queryDetectionStall(final String sn, final String channel) {
        return Observable.fromCallable(new Callable<BaseResponse<ThingsInfo>>() {
            @Override
            public BaseResponse<ThingsInfo> call() throws BusinessException {
                // The channel text must be a decimal integer; otherwise parseInt throws
                // NumberFormatException, which reaches the subscriber's onError.
                Object value = DeviceApiImpl.getSetting(sn, Integer.parseInt(channel), "detectionStall");
                ThingsInfo info = new ThingsInfo();
                // Any non-Number value, including a missing one, becomes 0. Numbers are truncated
                // by intValue.
                info.setDetectionStall(value instanceof Number ? ((Number) value).intValue() : 0);
                return new BaseResponse<>(DeviceApiImpl.SUCCESS, info);
            }
        });
    }

    /** Emits true when the cloud kept the level. */
    public Observable<Boolean> setDetectionStall(final String sn, final String channel, final int level) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws BusinessException {
                // The level is sent as given. Success emits true; any exception surfaces as
                // onError, so false is never emitted.
                DeviceApiImpl.setSetting(sn, Integer.parseInt(channel), "detectionStall", level);
                return true;
            }
        });
    }
}
