/*
 * Moves alarm push subscriptions between the app, the cloud and the device. Every public method
 * except loadAlarmConfig runs its blocking work through later, which runs a Callable on the io
 * scheduler and delivers one value on the main thread, with a failure value in place of any
 * exception. Cloud writes go through setPush and report 20000 (OK) or the BusinessException's
 * code. The device route writes over NetSDK using a P2P login that is released after each write.
 * Alarms travel as maps from alarm type to a list of channel numbers.
 */
package com.mm.android.easy4ip.devices.setting.model;

import com.company.NetSDK.INetSDK;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.alarm.motion.MotionSettingCallback;
import com.mm.android.logic.buss.alarm.serverconfig.ServerConfigCallback;
import com.mm.android.logic.buss.alarm.subscribe.SubscribeCallback;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.task.settings.AlarmSettingsCallback;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.logic.utility.DeviceJsonUtil;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The alarm push subscriptions of a device: kept by the cloud (device.SetAlarmPush/GetAlarmPush,
 * the channels of each alarm type) or, on the device route, written to the device over NetSDK
 * ("MobilePushNotification") and then saved to the cloud. Results reach the callbacks on the main thread.
 */
public class AlarmSettingRepository {
    /**
     * The cloud's success code. Most methods pass it through; saveServerConfig turns it into 1.
     */
    private static final int OK = 20000;

    /**
     * Errors never reach onError: onErrorReturn logs the throwable and emits failed instead. So
     * done runs once, on the main thread, with either the result or the failure value. The
     * returned Subscription is discarded, so the work cannot be cancelled from here.
     */
    private static <T> void later(Callable<T> work, final T failed, Action1<T> done) {
        Observable.fromCallable(work).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, T>() {
                    @Override
                    public T call(Throwable e) {
                        e.printStackTrace();
                        return failed;
                    }
                }).subscribe(done);
    }

    /** The channels of each alarm type in a cached alarm config ({"Result","Content"}); empty when it has none. */
    public Map<String, List<Integer>> loadAlarmConfig(Device device, String config) {
        Map<String, List<Integer>> map = new HashMap<>();
        // Any parse failure, such as malformed config text, is logged and ends the loop early. The
        // map collected so far is returned, which is usually empty.
        try {
            // Only Content is read and Result is ignored. A config without Content, such as the
            // {"Result":code} that fetchServerConfig returns on error, yields an empty map.
            JSONObject content = new JSONObject(config).optJSONObject("Content");
            if (content == null) {
                return map;
            }
            // A Content object with an alarms key is parsed with parseChannelsV2; any other
            // Content goes through parseChannels.
            List<Channel> channels = content.has("alarms") ? ChannelParser.parseChannelsV2(device, content.toString())
                    : ChannelParser.parseChannels(device, content.toString());
            // Each channel's index in the parsed list is the number stored. For example, if the
            // first and third channels both list type T, the map holds T -> [0, 2].
            for (int i = 0; i < channels.size(); i++) {
                for (String type : channels.get(i).getAlarmTypes()) {
                    if (!map.containsKey(type)) {
                        map.put(type, new ArrayList<Integer>());
                    }
                    map.get(type).add(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Blocks on the cloud call with 10000 passed as its wait. A BusinessException becomes its
     * error code; any other exception propagates into later and becomes the caller's failure
     * value.
     */
    private static int setPush(String sn, String token, Object alarms) {
        try {
            CloudApi.call("device.SetAlarmPush", 10000, "deviceId", sn, "token", token, "alarms", alarms);
            return OK;
        } catch (BusinessException e) {
            return e.errorCode;
        }
    }

    /** params: the subscription JSON, the serial, the account token; flag 1 subscribe, -1 cancel. */
    public void subscribeByServer(final ServerConfigCallback callback, final int flag, final String[] params,
                                  final HashMap<String, LinkedList<Integer>> map) {
        // Sends the map as is, with params[1] as deviceId and params[2] as token. The callback
        // gets 20000, the cloud's error code, or -1 if anything else threw, plus the flag
        // unchanged.
        later(new Callable<Integer>() {
            @Override
            public Integer call() {
                return setPush(params[1], params[2], map);
            }
        }, -1, new Action1<Integer>() {
            @Override
            public void call(Integer code) {
                callback.onAlarmServerConfigResult(code, flag);
            }
        });
    }

    /** params: the account's hash, the serial, the device name. A null callback sends without a reply. */
    public void subscribeByDevice(final Device device, final MotionSettingCallback callback, final int flag, final String[] params,
                                  final HashMap<String, LinkedList<Integer>> map) {
        later(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // buildSaveParams wraps the map for the serial, and only its alarms member is
                // copied into the payload next to account and name. A JSON failure here ends in
                // -1.
                String config = new JSONObject().put("account", params[0]).put("name", params[2])
                        .put("alarms", new JSONObject(DeviceJsonUtil.buildSaveParams(map, params[1])).get("alarms")).toString();
                // Obtained before the try, so the finally releases only a login that was actually
                // fetched.
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(device.getSN());
                try {
                    // With loginHandle 0 the write is skipped, and NetSDK's last error decides the
                    // code. Otherwise the config is sent with channel -1 and a 5000 wait.
                    if (login.loginHandle != 0 && INetSDK.SetNewDevConfig(login.loginHandle, "MobilePushNotification", -1, config, 5000)) {
                        return OK;
                    }
                    // When NetSDK records no error (0), -1 is returned so the caller still sees a
                    // failure. Any other value is returned as the code.
                    return INetSDK.GetLastError() == 0 ? -1 : INetSDK.GetLastError();
                } finally {
                    // Runs on success, failure and exception alike, so the P2P login is not kept
                    // after the write.
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        }, -1, new Action1<Integer>() {
            // The callback receives the code, the flag and the same map that was sent.
            @Override
            public void call(Integer code) {
                if (callback != null) {
                    callback.onDevicePushConfigResult(code, flag, map);
                }
            }
        });
    }

    /** params[1]: the device-route config to keep in the cloud ({"deviceId","alarms"}); replies 1 when kept. */
    public void saveServerConfig(final SubscribeCallback callback, final String[] params, final int flag) {
        later(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // params[1] must parse as JSON holding deviceId and an alarms object of integer
                // arrays. Any missing key or non-integer entry throws, and the callback then gets
                // -1.
                JSONObject save = new JSONObject(params[1]);
                HashMap<String, List<Integer>> alarms = new HashMap<>();
                JSONObject a = save.getJSONObject("alarms");
                // Converts each type's JSONArray to a list of ints, for example {"T":[0,2]}
                // becomes T -> [0, 2], the shape setPush sends.
                for (Iterator<String> it = a.keys(); it.hasNext(); ) {
                    String type = it.next();
                    List<Integer> list = new ArrayList<>();
                    JSONArray channels = a.getJSONArray(type);
                    for (int i = 0; i < channels.length(); i++) {
                        list.add(channels.getInt(i));
                    }
                    alarms.put(type, list);
                }
                // Sent with an empty token, whereas subscribeByServer passes the account token.
                int code = setPush(save.getString("deviceId"), "", alarms);
                // Only success becomes 1. Other cloud codes pass through unchanged, and -1 still
                // means an unexpected exception.
                return code == OK ? 1 : code;
            }
        }, -1, new Action1<Integer>() {
            @Override
            public void call(Integer code) {
                callback.onSaveAlarmConfigResult(code, flag);
            }
        });
    }

    /** The cloud's alarm config of the device, as {"Result":code,"Content":{...}} in the device's layout. */
    public void fetchServerConfig(final AlarmSettingsCallback callback, final String sn) {
        later(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try {
                    // The reply's alarms object maps each type to channel numbers. Each array is
                    // copied into a LinkedList, the type buildSubscribeJson takes.
                    JSONObject alarms = CloudApi.call("device.GetAlarmPush", 10000, "deviceId", sn).getJSONObject("alarms");
                    HashMap<String, LinkedList<Integer>> map = new HashMap<>();
                    for (Iterator<String> it = alarms.keys(); it.hasNext(); ) {
                        String type = it.next();
                        LinkedList<Integer> list = new LinkedList<>();
                        for (int i = 0; i < alarms.getJSONArray(type).length(); i++) {
                            list.add(alarms.getJSONArray(type).getInt(i));
                        }
                        map.put(type, list);
                    }
                    // The local DeviceManager record for the serial is passed to
                    // buildSubscribeJson with the map, so the output follows that device's layout.
                    return DeviceJsonUtil.buildSubscribeJson(DeviceManager.getInstance().getDeviceBySN(sn), map, 10);
                } catch (BusinessException e) {
                    // A cloud error becomes {"Result":code} with no Content. Any other exception
                    // yields {"Result":-1} through later.
                    return new JSONObject().put("Result", e.errorCode).toString();
                }
            }
        }, "{\"Result\":-1}", new Action1<String>() {
            @Override
            public void call(String config) {
                callback.onAlarmConfigResult(config);
            }
        });
    }
}
