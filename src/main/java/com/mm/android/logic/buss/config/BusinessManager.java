/*
 * Reads a device's capabilities and reads or writes the boolean switches the cloud keeps for the
 * device and for each channel. Every public method pairs a Work that makes the CloudApi call with
 * a ResultCallback that receives its integer code, both handed to DeviceOperationManager.async.
 * Results the Work gathers go into collections created before the call and read by the callback.
 * Switch reads share read, which lowercases keys; writes go through DeviceOperationManager.cloud
 * with "device.SetConfig".
 */
package com.mm.android.logic.buss.config;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A device's capabilities and the switches the cloud keeps for it and its channels
 * ("device.GetCapability", "device.GetConfig", "device.SetConfig"); results come as 20000 or the
 * cloud's code, on the main thread.
 */
public class BusinessManager {
    private static final BusinessManager INSTANCE = new BusinessManager();

    public static BusinessManager getInstance() {
        return INSTANCE;
    }

    /** channel "" asks for the device's functions, a channel number for each channel's. */
    public void getCapability(final DetectionTask.DetectionCallback callback, final String sn, final String channel) {
        // Filled by the Work and read in the callback; on failure they hold whatever was parsed
        // before the error.
        final List<String> functions = new ArrayList<>();
        final HashMap<Integer, List<String>> channels = new HashMap<>();
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                // functions is passed only for a device-level query (empty channel); a channel
                // query gets null and relies on channels.
                callback.onCapabilityResult(code, sn, channel.isEmpty() ? functions : null, channels);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                try {
                    JSONObject d = CloudApi.call("device.GetCapability", 10000, "deviceId", sn, "channelId", channel);
                    JSONArray list = d.optJSONArray("functions");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // Lowercased with Locale.US, so the result does not depend on the phone's
                        // locale rules for letters such as I.
                        functions.add(list.optString(i).toLowerCase(Locale.US));
                    }
                    JSONObject chs = d.optJSONObject("channels");
                    // A missing "channels" object leaves the iterator null, and the loop does not
                    // run.
                    for (Iterator<String> it = chs == null ? null : chs.keys(); it != null && it.hasNext(); ) {
                        String ch = it.next();
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < chs.optJSONArray(ch).length(); i++) {
                            names.add(chs.optJSONArray(ch).optString(i));
                        }
                        // Each channel key is parsed as a decimal integer, for example "0" becomes
                        // 0.
                        channels.put(Integer.valueOf(ch), names);
                    }
                    return DeviceOperationManager.SUCCESS;
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        });
    }

    public void getDeviceConfig(final SubscribeTask.SubscribeCallback callback, final String sn, final List<String> keys) {
        final HashMap<String, Boolean> config = new HashMap<>();
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onGetDeviceConfig(code, config, sn);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                // -1 makes read query the device-level config, with no channelId.
                return read(sn, -1, keys, config);
            }
        });
    }

    public void setDeviceConfig(final SubscribeTask.SubscribeCallback callback, final String sn, final HashMap<String, Boolean> config) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onSetDeviceConfig(code, sn, config);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                return DeviceOperationManager.cloud("device.SetConfig", "deviceId", sn, "config", config);
            }
        });
    }

    /** Each channel's switch named in channelAndKey. */
    public void getChannelConfig(final MotionSettingTask.MotionSettingCallback callback, final String sn,
                                 final HashMap<Integer, String> channelAndKey) {
        final HashMap<Integer, Boolean> states = new HashMap<>();
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onGetChannelConfig(code, states, sn);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                // Reads one channel per request. The first non-success code ends the loop and is
                // returned, leaving states with the channels read so far.
                for (Map.Entry<Integer, String> e : channelAndKey.entrySet()) {
                    HashMap<String, Boolean> one = new HashMap<>();
                    List<String> keys = new ArrayList<>();
                    keys.add(e.getValue());
                    int code = read(sn, e.getKey(), keys, one);
                    if (code != DeviceOperationManager.SUCCESS) {
                        return code;
                    }
                    // read stores keys in lower case, so the lookup lowercases the requested name;
                    // for example "humanDetect" looks up "humandetect". A key the cloud did not
                    // return reads as false.
                    states.put(e.getKey(), Boolean.TRUE.equals(one.get(e.getValue().toLowerCase(Locale.US))));
                }
                return DeviceOperationManager.SUCCESS;
            }
        });
    }

    public void setChannelConfig(final MotionSettingTask.MotionSettingCallback callback, final String sn, final int channel,
                                 final HashMap<String, Boolean> config) {
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                callback.onSetChannelConfig(code, sn, channel, config);
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                return DeviceOperationManager.cloud("device.SetConfig", "deviceId", sn, "channelId", channel, "config", config);
            }
        });
    }

    /** Reads the switches (channel -1: the device's) into config, keyed in lower case. */
    private static int read(String sn, int channel, List<String> keys, HashMap<String, Boolean> config) {
        try {
            // A channel below zero omits channelId from the request.
            JSONObject d = channel < 0 ? CloudApi.call("device.GetConfig", 10000, "deviceId", sn, "keys", keys)
                    : CloudApi.call("device.GetConfig", 10000, "deviceId", sn, "channelId", channel, "keys", keys);
            JSONObject values = d.optJSONObject("config");
            for (Iterator<String> it = values == null ? null : values.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                // optBoolean gives false for a non-boolean value. Keys that differ only in case
                // end up as one entry, and the last one iterated wins.
                config.put(key.toLowerCase(Locale.US), values.optBoolean(key));
            }
            return DeviceOperationManager.SUCCESS;
        } catch (BusinessException e) {
            return e.errorCode;
        }
    }
}
