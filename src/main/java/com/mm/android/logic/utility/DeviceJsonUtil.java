package com.mm.android.logic.utility;

import com.mm.android.logic.db.Device;

import com.mm.android.easy4ip.share.helper.CommonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** The JSON texts of device settings that the settings screens send. */
public class DeviceJsonUtil {

    /** The device info the cloud keeps for the device's password: {"password": the encrypted password}. */
    public static JSONObject createPasswordJson(String encryptedPassword) {
        JSONObject json = new JSONObject();
        try {
            json.put("password", encryptedPassword);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The device's time settings: area index, time zone, summer time begin and end ("MM-dd-HH-mm-ss", "" for none). */
    /** The cloud's cover mode setting: {"mode": coverMode}. */
    public static JSONObject buildCoverModeJson(int coverMode) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", coverMode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static String toJson(Device device) throws JSONException {
        return new JSONObject().put("areaIndex", device.getAreaIndex()).put("timeZone", device.getTimeZone())
                .put("beginSunTime", device.getBeginSunTime() == null ? "" : device.getBeginSunTime())
                .put("endSumTime", device.getEndSumTime() == null ? "" : device.getEndSumTime()).toString();
    }

    /**
     * A device's alarm push config as the cloud keeps it and the app caches it:
     * {"Result":20000,"Content":{"type":type, ...}} with the channels of each alarm type, as
     * "alarms" {type:[channels]} for new-config devices, else as "channels" [{"channelId","alarmTypes"}].
     */
    public static String buildSubscribeJson(Device device, HashMap<String, LinkedList<Integer>> map, int type) throws JSONException {
        JSONObject content = new JSONObject().put("type", type);
        if (CommonHelper.isNewConfigDevice(device)) {
            content.put("alarms", alarms(map));
        } else {
            JSONArray channels = new JSONArray();
            for (int i = 0; i < device.getChannelCount(); i++) {
                JSONArray types = new JSONArray();
                for (Map.Entry<String, LinkedList<Integer>> e : map.entrySet()) {
                    if (e.getValue() != null && e.getValue().contains(i)) {
                        types.put(e.getKey());
                    }
                }
                channels.put(new JSONObject().put("channelId", i).put("alarmTypes", types));
            }
            content.put("channels", channels);
        }
        return new JSONObject().put("Result", 20000).put("Content", content).toString();
    }

    /** The config written to a device (device route), cached in the "alarms" layout. */
    public static String toConfigString(HashMap<String, LinkedList<Integer>> map) throws JSONException {
        return new JSONObject().put("Result", 20000).put("Content", new JSONObject().put("alarms", alarms(map))).toString();
    }

    /** The cloud save of a device-route config: {"deviceId","alarms"}. */
    public static String buildSaveParams(HashMap<String, LinkedList<Integer>> map, String sn) throws JSONException {
        return new JSONObject().put("deviceId", sn).put("alarms", alarms(map)).toString();
    }

    private static JSONObject alarms(Map<String, ? extends List<Integer>> map) throws JSONException {
        JSONObject alarms = new JSONObject();
        for (Map.Entry<String, ? extends List<Integer>> e : map.entrySet()) {
            alarms.put(e.getKey(), new JSONArray(e.getValue() == null ? new LinkedList<Integer>() : e.getValue()));
        }
        return alarms;
    }
}
