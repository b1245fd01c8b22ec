/*
 * Reads and writes a device's settings and alarm switches off the main thread. Each public method
 * wraps its work in an Observable and hands it to deliver, which runs it on an I/O thread and
 * reports on the main thread; with a null subscriber nothing is subscribed. Config reads and
 * writes pick a path: the cloud one goes through DeviceApiImpl's getSetting and setSetting with
 * Gson or JSON text, the device one has onDevice borrow a P2P login for the serial, run the NetSDK
 * call and give the login back. The path comes from the constructor's device, while serials come
 * from each call's arguments.
 */
package com.mm.android.easy4ip.devicemanager;

import android.util.SparseArray;

import com.company.NetSDK.INetSDK;
import com.google.gson.Gson;
import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.easy4ip.devicemanager.entity.ConfigPack;
import com.mm.android.easy4ip.devicemanager.entity.ConfigResult;
import com.mm.android.easy4ip.devicemanager.response.ChannelResponse;
import com.mm.android.easy4ip.devicemanager.response.MapResponse;
import com.mm.android.easy4ip.devicemanager.response.StatusResponse;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A device's settings through the interface its platform speaks: the device itself over NetSDK
 * (SDK_TYPE, success 0) or the cloud's thing model (PAAS_TYPE, platform 2, success 20000).
 * Results reach the given Subscriber on the main thread through onNext only, so a screen may pass
 * the same Subscriber again for its next request.
 */
public class DeviceInterfaceManager {

    /**
     * Which path getConfig, queryAllChannelsConfig and setConfig take; see getInterfaceType.
     */
    public enum InterfaceType {
        PAAS_TYPE, SDK_TYPE
    }

    private static final int SDK_OK = 0;
    /**
     * Decides the interface type for every call, even when a call is given another Device whose
     * serial it then uses.
     */
    private final Device device;
    /**
     * Builds the Observables for the alarm switch queries and writes.
     */
    private final DeviceApiImpl api = new DeviceApiImpl();

    public DeviceInterfaceManager(Device device) {
        this.device = device;
    }

    /**
     * Only platform 2 means the cloud; a null device or any other platform falls back to NetSDK.
     */
    public InterfaceType getInterfaceType() {
        return device != null && device.getDevPlatform() == 2 ? InterfaceType.PAAS_TYPE : InterfaceType.SDK_TYPE;
    }

    /**
     * The success code of the current path: DeviceApiImpl.SUCCESS on the cloud path, 0 on NetSDK.
     */
    private int okCode() {
        return getInterfaceType() == InterfaceType.PAAS_TYPE ? DeviceApiImpl.SUCCESS : SDK_OK;
    }

    private static <T> void deliver(Observable<T> work, Subscriber<T> subscriber) {
        if (subscriber != null) {
            // unsafeSubscribe skips RxJava's SafeSubscriber wrapper, so the subscriber is not
            // unsubscribed after a terminal event and can be subscribed again later; an exception
            // thrown by the work reaches its onError.
            work.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsafeSubscribe(subscriber);
        }
    }

    /** Runs the NetSDK work on a login of the device; a failed login gives INetSDK.GetLastError(). */
    private interface SdkWork {
        /**
         * Returns true on success; false makes onDevice report INetSDK.GetLastError().
         */
        boolean run(long loginHandle);
    }

    private int onDevice(String sn, SdkWork work) {
        P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(sn);
        try {
            if (login.loginHandle == 0) {
                // A handle of 0 means no login; if NetSDK then reports 0 as its last error, -1 is
                // returned so the caller does not read the failure as SDK_OK.
                return INetSDK.GetLastError() == 0 ? -1 : INetSDK.GetLastError();
            }
            return work.run(login.loginHandle) ? SDK_OK : INetSDK.GetLastError();
        } finally {
            // In finally, so the login is released whether the work succeeds, fails or throws.
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    /** Reads the named config of the channel into a copy of the request's data. */
    public void getConfig(final Device device, final int channel, final ConfigPack request, Subscriber<ConfigPack> subscriber) {
        // fromCallable defers readConfig until subscription, so it runs on the I/O thread that
        // deliver sets.
        deliver(Observable.fromCallable(new Callable<ConfigPack>() {
            @Override
            public ConfigPack call() {
                return readConfig(device, channel, request);
            }
        }), subscriber);
    }

    /**
     * On the cloud path the result's data becomes a new object parsed by Gson; on the NetSDK path
     * GetNewDevConfig fills result.getData() in place. Only failures set the error code.
     */
    private ConfigPack readConfig(final Device device, final int channel, final ConfigPack request) {
        final ConfigPack result = new ConfigPack();
        result.setConfigName(request.getConfigName());
        result.setData(request.getData());
        if (getInterfaceType() == InterfaceType.PAAS_TYPE) {
            try {
                Object value = DeviceApiImpl.getSetting(device.getSN(), channel, request.getConfigName());
                // With no stored value the result keeps the request's data as given.
                if (value != null) {
                    // The class of the request's data is the parse target, so that data must not
                    // be null.
                    result.setData(new Gson().fromJson(value.toString(), request.getData().getClass()));
                }
            } catch (BusinessException e) {
                result.setErrorCode(e.errorCode);
            }
        } else {
            result.setErrorCode(onDevice(device.getSN(), new SdkWork() {
                @Override
                public boolean run(long handle) {
                    return INetSDK.GetNewDevConfig(handle, request.getConfigName(), channel, result.getData(), 5000);
                }
            }));
        }
        return result;
    }

    /**
     * Reads the named config of every channel into the request's data (an array, one element a
     * channel); the first failing channel's code ends the read.
     */
    public void queryAllChannelsConfig(final Device device, final ConfigPack request, Subscriber<ConfigPack> subscriber) {
        deliver(Observable.fromCallable(new Callable<ConfigPack>() {
            @Override
            public ConfigPack call() {
                // The request's data must be an Object[]; the loop stores each channel's read back
                // into this same array.
                Object[] all = (Object[]) request.getData();
                ConfigPack result = new ConfigPack();
                result.setConfigName(request.getConfigName());
                result.setData(all);
                // Channels are the array indices, and the loop stops after the first non-zero
                // code. With four channels and channel 1 failing with code 7, elements 2 and 3
                // stay as given and the result carries 7; an empty array reads nothing.
                for (int ch = 0; ch < all.length && result.getErrorCode() == SDK_OK; ch++) {
                    ConfigPack one = new ConfigPack();
                    one.setConfigName(request.getConfigName());
                    one.setData(all[ch]);
                    ConfigPack read = readConfig(device, ch, one);
                    all[ch] = read.getData();
                    result.setErrorCode(read.getErrorCode());
                }
                return result;
            }
        }), subscriber);
    }

    /** Writes the request's data as the named config of the channel; emits the result code. */
    public void setConfig(final Device device, final int channel, final ConfigPack request, Subscriber<Integer> subscriber) {
        deliver(Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (getInterfaceType() == InterfaceType.PAAS_TYPE) {
                    try {
                        // The data is sent as its Gson JSON text; success emits
                        // DeviceApiImpl.SUCCESS, a refusal the BusinessException's code.
                        DeviceApiImpl.setSetting(device.getSN(), channel, request.getConfigName(), new Gson().toJson(request.getData()));
                        return DeviceApiImpl.SUCCESS;
                    } catch (BusinessException e) {
                        return e.errorCode;
                    }
                }
                // Emits 0 or the NetSDK error from onDevice.
                return onDevice(device.getSN(), new SdkWork() {
                    @Override
                    public boolean run(long handle) {
                        return INetSDK.SetNewDevConfig(handle, request.getConfigName(), channel, request.getData(), 5000);
                    }
                });
            }
        }), subscriber);
    }

    /** The motion regions' on states and the detection range (kept as the "motionRegions" setting). */
    public void getMotionDetectConfig(final Device device, final int channel, Subscriber<ConfigResult> subscriber) {
        deliver(Observable.fromCallable(new Callable<ConfigResult>() {
            @Override
            public ConfigResult call() {
                // Filled before any parsing error, so a failure after some regions still emits
                // those regions.
                SparseArray<Boolean> items = new SparseArray<>();
                try {
                    Object value = DeviceApiImpl.getSetting(device.getSN(), channel, "motionRegions");
                    // The setting is stored as [[on states], range], e.g. "[[true,false],3]" gives
                    // regions 0 on and 1 off with range 3. A null value becomes the text "null",
                    // which JSONArray rejects, giving code -1.
                    JSONArray saved = new JSONArray(String.valueOf(value));
                    JSONArray regions = saved.getJSONArray(0);
                    for (int i = 0; i < regions.length(); i++) {
                        items.put(i, regions.getBoolean(i));
                    }
                    // This read always uses the cloud setting, yet okCode still gives 0 for a
                    // device on the NetSDK path.
                    return new ConfigResult(okCode(), items, saved.getInt(1));
                } catch (BusinessException e) {
                    return new ConfigResult(e.errorCode, items, 0);
                } catch (JSONException e) {
                    return new ConfigResult(-1, items, 0);
                }
            }
        }), subscriber);
    }

    public void setMotionDetectConfig(final Device device, final int channel, final SparseArray<Boolean> items, final int range,
                                      Subscriber<Integer> subscriber) {
        deliver(Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                JSONArray regions = new JSONArray();
                // Reads keys 0 to size()-1 by value; a missing key is written as false, e.g.
                // {0:true, 2:true} writes [true,false].
                for (int i = 0; i < items.size(); i++) {
                    regions.put(Boolean.TRUE.equals(items.get(i)));
                }
                try {
                    // Writes the same [[on states], range] shape that getMotionDetectConfig
                    // parses.
                    DeviceApiImpl.setSetting(device.getSN(), channel, "motionRegions", new JSONArray().put(regions).put(range).toString());
                    return okCode();
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        }), subscriber);
    }

    /** Sets the alarm switches (e.g. "motionDetect", "alarmPIR") of the channel; emits 20000 on success. */
    public void setAlarmSwitchesBySn(String sn, int channel, HashMap<String, Boolean> switches, Subscriber<Integer> subscriber) {
        // api.setSwitches builds the Observable; deliver only schedules it and routes the result.
        deliver(api.setSwitches(sn, channel, switches), subscriber);
    }

    /** The same switches for devices that keep them per device login: sent for the device's serial. */
    public void setAlarmSwitchesByDevice(Device device, int channel, HashMap<String, Boolean> switches, Subscriber<Integer> subscriber) {
        // Differs from setAlarmSwitchesBySn only in taking the serial from the device.
        deliver(api.setSwitches(device.getSN(), channel, switches), subscriber);
    }

    public void queryAlarmSwitches(String sn, HashMap<Integer, String> typeMap, Subscriber<MapResponse> subscriber) {
        // The emitted MapResponse carries the result code and a map of the queried keys' results.
        deliver(api.querySwitches(sn, typeMap), subscriber);
    }

    /** The state of the first switch of types on each of the device's count alarm inputs. */
    public void subscribeAlarmTypes(final String sn, List<String> types, int count, Subscriber<ChannelResponse> subscriber) {
        HashMap<Integer, String> typeMap = new HashMap<>();
        // Every input from 0 to count-1 is asked for types.get(0) alone, e.g. count 3 with
        // ["alarmPIR", "x"] gives {0:"alarmPIR", 1:"alarmPIR", 2:"alarmPIR"}; with count above 0
        // the list must not be empty, and count 0 sends an empty map.
        for (int i = 0; i < count; i++) {
            typeMap.put(i, types.get(0));
        }
        deliver(api.querySwitches(sn, typeMap).map(new Func1<MapResponse, ChannelResponse>() {
            @Override
            public ChannelResponse call(MapResponse r) {
                // The result map is copied into a new HashMap for the ChannelResponse, and the
                // result code is passed through.
                return new ChannelResponse(r.getResultCode(), new HashMap<>(r.getResultMap()));
            }
        }), subscriber);
    }

    /** The device's local alarm inputs (the cloud's "alarmInputs" of channel 0): 20000 with their count, or the error code. */
    public void queryAlarmState(final Device device, Subscriber<StatusResponse> subscriber) {
        deliver(Observable.fromCallable(new Callable<StatusResponse>() {
            @Override
            public StatusResponse call() {
                try {
                    Object count = DeviceApiImpl.getSetting(device.getSN(), 0, "alarmInputs");
                    // A missing or non-numeric value still counts as success, with a count of 0.
                    return new StatusResponse(DeviceApiImpl.SUCCESS, count instanceof Number ? ((Number) count).intValue() : 0);
                } catch (BusinessException e) {
                    return new StatusResponse(e.errorCode, 0);
                }
            }
        }), subscriber);
    }

    /** Keeps the device's time zone (an id such as "Europe/London") as its cloud setting; emits 20000. */
    public void setTimeZone(final String sn, final String timeZone, Subscriber<Integer> subscriber) {
        deliver(Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws BusinessException {
                try {
                    // Always stored on channel 0; a BusinessException's code is emitted as the
                    // result, and any other exception goes to onError.
                    DeviceApiImpl.setSetting(sn, 0, "timeZone", timeZone);
                    return DeviceApiImpl.SUCCESS;
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        }), subscriber);
    }
}
