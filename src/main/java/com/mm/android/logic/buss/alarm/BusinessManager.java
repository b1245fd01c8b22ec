/*
 * Answers a device's alarm-ability and switch queries, and writes its detection and PIR switches,
 * all through DeviceApiImpl. queryAlarmTypes works only from the local device and channel records
 * and calls back at once on the caller's thread. The other four methods hand their cloud work to
 * later, which runs it on an RxJava io thread and delivers an integer result code on the main
 * thread. The query methods fill a map on the background thread that their callback then reads.
 * Both setters share set, which blocks on DeviceApiImpl.setSwitches for its code.
 */
package com.mm.android.logic.buss.alarm;

import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.logic.buss.alarm.detection.DetectionCallback;
import com.mm.android.logic.buss.alarm.pir.PirCallback;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.task.channel.ChannelQueryCallback;
import com.mm.android.logic.task.status.DeviceStatusCallback;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A device's alarm abilities and its detection and PIR switches, kept as the cloud's channel
 * settings (the same ones DeviceApiImpl's switches read). Results reach the callbacks on the main thread.
 */
public class BusinessManager {
    private static final BusinessManager INSTANCE = new BusinessManager();

    public static BusinessManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs work on RxJava's io scheduler and passes its value to done on the Android main thread.
     * subscribe gets no error action, so failures are meant to come back as a return code, as the
     * query Callables do by catching BusinessException.
     */
    private static <T> void later(Callable<T> work, Action1<T> done) {
        Observable.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(done);
    }

    /**
     * The device's abilities (all channels), and the channel's own plus the device's ones under its number;
     * an empty channel asks for the device's own abilities only (the map then stays empty).
     */
    public void queryAlarmTypes(final ChannelQueryCallback callback, final String sn, final String channel) {
        Device device = DeviceManager.getInstance().getDeviceBySN(sn);
        // An empty channel gives -1, which skips the channel lookup and leaves the map empty. Any
        // other text must parse as an integer or parseInt throws; for example "2" gives num 2.
        int num = channel.length() == 0 ? -1 : Integer.parseInt(channel);
        Channel ch = num < 0 ? null : ChannelManager.getInstance().getChannel(sn, num);
        List<String> types = new ArrayList<>();
        // The two ability strings are joined with a comma and split. Empty pieces from a missing
        // record or a trailing comma are dropped, and contains keeps only the first occurrence, so
        // device abilities come first. For example, device "A,B" and channel "B,C" give [A, B, C].
        for (String ability : ((device == null ? "" : device.getAbilityString()) + "," + (ch == null ? "" : ch.getAbilityString())).split(",")) {
            if (ability.length() > 0 && !types.contains(ability)) {
                types.add(ability);
            }
        }
        HashMap<Integer, List<String>> map = new HashMap<>();
        if (num >= 0) {
            map.put(num, types);
        }
        // Reports SUCCESS even when neither the device nor the channel is known, in which case
        // types is empty.
        callback.onAlarmTypesResult(DeviceApiImpl.SUCCESS, sn, types, map);
    }

    /** typeMap: channel → detection switch name ("humanDetect", "headerDetect"). */
    public void queryDetectStates(final DeviceStatusCallback callback, final String sn, final HashMap<Integer, String> typeMap) {
        final HashMap<Integer, Boolean> states = new HashMap<>();
        later(new Callable<Integer>() {
            @Override
            public Integer call() {
                try {
                    // The first failing read ends the loop through the catch. states keeps the
                    // entries read before it, and the callback still receives them together with
                    // the error code.
                    for (Map.Entry<Integer, String> e : typeMap.entrySet()) {
                        // Boolean.TRUE.equals turns a null or non-Boolean setting into false.
                        states.put(e.getKey(), Boolean.TRUE.equals(DeviceApiImpl.getSetting(sn, e.getKey(), e.getValue())));
                    }
                    return DeviceApiImpl.SUCCESS;
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        }, new Action1<Integer>() {
            @Override
            public void call(Integer code) {
                callback.onDetectStateResult(code, states, sn);
            }
        });
    }

    public void setDetectConfig(final DetectionCallback callback, final String sn, final int channel, final HashMap<String, Boolean> map) {
        later(set(sn, channel, map), new Action1<Integer>() {
            @Override
            public void call(Integer code) {
                callback.onDetectConfigResult(code, sn, channel, map);
            }
        });
    }

    /** The device's PIR switches (channel 0). */
    public void queryPirStates(final PirCallback callback, final String sn, final List<String> keys) {
        final HashMap<String, Boolean> states = new HashMap<>();
        later(new Callable<Integer>() {
            @Override
            public Integer call() {
                try {
                    // PIR switches are read from channel 0, the device level, for every key in
                    // order; a failure stops at that key.
                    for (String key : keys) {
                        states.put(key, Boolean.TRUE.equals(DeviceApiImpl.getSetting(sn, 0, key)));
                    }
                    return DeviceApiImpl.SUCCESS;
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        }, new Action1<Integer>() {
            @Override
            public void call(Integer code) {
                callback.onPirStateResult(code, states, sn);
            }
        });
    }

    public void setPirConfig(final PirCallback callback, final String sn, final HashMap<String, Boolean> map) {
        later(set(sn, 0, map), new Action1<Integer>() {
            @Override
            public void call(Integer code) {
                callback.onPirConfigResult(code, sn, map);
            }
        });
    }

    /**
     * Builds the write used by both setters: it blocks on the Observable from setSwitches and
     * takes its single value as the result code. single throws if that Observable emits none or
     * more than one value.
     */
    private static Callable<Integer> set(final String sn, final int channel, final HashMap<String, Boolean> map) {
        return new Callable<Integer>() {
            @Override
            public Integer call() {
                return new DeviceApiImpl().setSwitches(sn, channel, map).toBlocking().single();
            }
        };
    }
}
