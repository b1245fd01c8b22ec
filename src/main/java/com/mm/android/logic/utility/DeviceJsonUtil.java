package com.mm.android.logic.utility;

import com.mm.android.logic.db.Device;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON texts of device settings that the settings screens send. */
public class DeviceJsonUtil {

    /** The device's time settings: area index, time zone, summer time begin and end ("MM-dd-HH-mm-ss", "" for none). */
    public static String toJson(Device device) throws JSONException {
        return new JSONObject().put("areaIndex", device.getAreaIndex()).put("timeZone", device.getTimeZone())
                .put("beginSunTime", device.getBeginSunTime() == null ? "" : device.getBeginSunTime())
                .put("endSumTime", device.getEndSumTime() == null ? "" : device.getEndSumTime()).toString();
    }
}
