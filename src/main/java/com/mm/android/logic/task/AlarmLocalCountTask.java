/*
 * Reads the device's local alarm input count away from the main thread and reports it on the main
 * thread. execute reads the channel 0 setting on an io scheduler, turns errors and non-numeric
 * values into 0, and then reports count > 0 together with the count.
 */
package com.mm.android.logic.task;

import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.task.count.AlarmCountCallback;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Asks how many local alarm inputs the device has (the cloud's "alarmInputs" fact of channel 0);
 * the callback gets true with the count when there are any.
 */
public class AlarmLocalCountTask {
    private final Device device;
    private final AlarmCountCallback callback;

    public AlarmLocalCountTask(Device device, AlarmCountCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    public void execute() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                try {
                    Object count = DeviceApiImpl.getSetting(device.getSN(), 0, "alarmInputs");
                    // A missing or non-numeric value counts as 0, so the callback gets false with
                    // 0 rather than an exception.
                    return count instanceof Number ? ((Number) count).intValue() : 0;
                } catch (BusinessException e) {
                    // A cloud error is reported the same way as having no inputs: false with 0.
                    return 0;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                // The boolean is derived from the count alone, so a count of 3 gives true and 3.
                callback.onAlarmLocalCountResult(count > 0, count);
            }
        });
    }
}
