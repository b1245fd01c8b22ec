/*
 * Implements the Wi-Fi calls as lazy Observables over the cloud client, so nothing is sent until
 * subscription and each subscription sends the request again. Two helpers carry every call: json
 * turns the answer into a JSON string with an added "code", and code keeps only the result code. A
 * cloud failure (BusinessException) becomes a code value, not an error; other exceptions reach the
 * subscriber's onError.
 */
package com.mm.android.easy4ip.devices.setting.service;

import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import rx.Observable;

/** WifiService over the REST client: each answer's data gets "code" 20000, a failure the cloud's code. */
public class WifiServiceImpl implements WifiService {

    private static Observable<String> json(final String method, final Object... params) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws JSONException {
                try {
                    // On success the answer's own object gets "code" 20000 added, so a list answer
                    // becomes its fields plus "code":20000. A failure yields an object with "code"
                    // alone, so readers must check code before reading other fields.
                    return CloudApi.call(method, 10000, params).put("code", 20000).toString();
                } catch (BusinessException e) {
                    return new JSONObject().put("code", e.errorCode).toString();
                }
            }
        });
    }

    private static Observable<Integer> code(final String method, final Object... params) {
        return Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                try {
                    // The answer's data is dropped; only whether the call threw decides the
                    // result.
                    CloudApi.call(method, 10000, params);
                    return 20000;
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        });
    }

    @Override
    public Observable<String> getDeviceAbility(String sn, String channelId, String apId) {
        return json("device.GetAbility", "deviceId", sn, "channelId", channelId, "apId", apId);
    }

    @Override
    public Observable<String> getCurrentWifi(Device device) {
        return json("device.wifi.Current", "deviceId", device.getSN());
    }

    @Override
    public Observable<String> getWifiList(Device device) {
        return json("device.wifi.List", "deviceId", device.getSN());
    }

    @Override
    public Observable<Integer> enableWlan(Device device) {
        return code("device.wifi.Enable", "deviceId", device.getSN());
    }

    @Override
    public Observable<Integer> operateWifi(Device device, String operation) {
        return code("device.wifi.Operate", "deviceId", device.getSN(), "operation", operation);
    }
}
