/*
 * Implements DeviceApi by wrapping per-setting cloud reads and writes in Observables that do their
 * work only when subscribed. getSetting and setSetting each make one CloudApi call naming the
 * device, the channel and the setting. Each interface method loops over its input and makes one of
 * these calls per entry. A BusinessException stops the loop, and its errorCode replaces SUCCESS in
 * what is emitted. Entries handled before the failure stay applied, and for querySwitches their
 * states stay in the returned map.
 */
package com.mm.android.easy4ip.devicemanager.api;

import com.mm.android.easy4ip.devicemanager.response.MapResponse;
import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * DeviceApi over the cloud's per-device settings (things.setting.Get/Set: a named value per
 * channel). Cloud failures become their error codes; 20000 is success.
 */
public class DeviceApiImpl implements DeviceApi {
    public static final int SUCCESS = 20000;

    /** The setting's value (a JSON value), or null when it was never set. */
    public static Object getSetting(String sn, int channel, String name) throws BusinessException {
        // Only the "value" member of the answer is kept. The rest of the reply is dropped.
        return CloudApi.call("things.setting.Get", 10000, "deviceId", sn, "channelId", channel, "name", name).opt("value");
    }

    public static void setSetting(String sn, int channel, String name, Object value) throws BusinessException {
        CloudApi.call("things.setting.Set", 10000, "deviceId", sn, "channelId", channel, "name", name, "value", value);
    }

    @Override
    public Observable<MapResponse> querySwitches(final String sn, final HashMap<Integer, String> typeMap) {
        return Observable.fromCallable(new Callable<MapResponse>() {
            @Override
            public MapResponse call() {
                // The map is filled as the loop goes, so a failure partway returns the states read
                // so far along with the error code.
                Map<Integer, Boolean> states = new HashMap<>();
                try {
                    for (Map.Entry<Integer, String> e : typeMap.entrySet()) {
                        // Boolean.TRUE.equals turns null (never set) and any value that is not
                        // boolean true into false. For example, true gives true, while a missing
                        // value or the string "true" gives false.
                        states.put(e.getKey(), Boolean.TRUE.equals(getSetting(sn, e.getKey(), e.getValue())));
                    }
                    return new MapResponse(SUCCESS, states);
                } catch (BusinessException e) {
                    // The partial map is returned rather than an empty one, so callers must check
                    // the code before trusting missing channels.
                    return new MapResponse(e.errorCode, states);
                }
            }
        });
    }

    @Override
    public Observable<Integer> setSwitches(final String sn, final int channel, final HashMap<String, Boolean> switches) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                try {
                    for (Map.Entry<String, Boolean> e : switches.entrySet()) {
                        // There is one Set call per entry, in HashMap iteration order. A failure
                        // leaves the switches set before it changed.
                        setSetting(sn, channel, e.getKey(), e.getValue());
                    }
                    // Reached only when every Set succeeded, which includes an empty map.
                    return SUCCESS;
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        });
    }

    @Override
    public Observable<String> setLocalVideosPlan(final String sn, final String planJson) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws JSONException {
                int result = SUCCESS;
                try {
                    // A malformed planJson, or a channel without channelId or rules, throws a
                    // JSONException out of call. fromCallable then delivers it as onError instead
                    // of a code.
                    JSONArray channels = new JSONObject(planJson).getJSONArray("channels");
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject c = channels.getJSONObject(i);
                        // Each channel's rules array is stored as its JSON text under
                        // localRecordPlan. For example,
                        // {"channels":[{"channelId":1,"rules":[...]}]} writes channel 1 only.
                        setSetting(sn, c.getInt("channelId"), "localRecordPlan", c.getJSONArray("rules").toString());
                    }
                } catch (BusinessException e) {
                    result = e.errorCode;
                }
                // Emits {"code":20000} on success, or {"code":errorCode} after the first cloud
                // failure.
                return new JSONObject().put("code", result).toString();
            }
        });
    }
}
