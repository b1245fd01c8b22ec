package com.mm.android.environment;

import android.os.Handler;

import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Switches of a device kept in the cloud ("device.SetConfig", then "device.GetConfig"): the
 * handler gets the switches as the device now holds them, under the names asked for.
 */
public class DeviceConfigService {

    public void setDeviceConfig(final String deviceSn, final HashMap<String, Boolean> config, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                CloudApi.call("device.SetConfig", BackgroundCall.TIMEOUT, "deviceId", deviceSn, "config", config);
                JSONObject now = CloudApi.call("device.GetConfig", BackgroundCall.TIMEOUT, "deviceId", deviceSn,
                        "keys", new ArrayList<>(config.keySet())).optJSONObject("config");
                HashMap<String, Boolean> result = new HashMap<>();
                for (Map.Entry<String, Boolean> e : config.entrySet()) {
                    String key = e.getKey().toLowerCase(Locale.US);
                    if (now != null && now.has(key)) {
                        result.put(e.getKey(), now.optBoolean(key));
                    }
                }
                return result;
            }
        });
    }
}
