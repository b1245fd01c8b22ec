package com.mm.android.logic.utility;

import com.mm.android.logic.db.WlanInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the cloud's JSON answers (with their "code", 20000 = done) into the app's beans. */
public class ChannelParser {

    public static int parseResultCode(String json) {
        try {
            return new JSONObject(json).optInt("code", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The ability names of the answer's "abilities", in lower case. */
    public static List<String> parseAbilities(String json) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray a = new JSONObject(json).optJSONArray("abilities");
            for (int i = 0; a != null && i < a.length(); i++) {
                list.add(a.optString(i).toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Fills wlan with the answer's current network; returns the code. */
    public static int parseCurrentWifi(String json, WlanInfo wlan) {
        try {
            JSONObject o = new JSONObject(json);
            fill(o, wlan);
            return o.optInt("code", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Adds the answer's networks to list; returns {code, 1 when the device's Wi-Fi is on else 0}. */
    public static int[] parseWifiList(String json, List<WlanInfo> list) {
        try {
            JSONObject o = new JSONObject(json);
            JSONArray a = o.optJSONArray("networks");
            for (int i = 0; a != null && i < a.length(); i++) {
                WlanInfo w = new WlanInfo();
                fill(a.getJSONObject(i), w);
                list.add(w);
            }
            return new int[]{o.optInt("code", -1), o.optBoolean("enable") ? 1 : 0};
        } catch (Exception e) {
            return new int[]{-1, 0};
        }
    }

    private static void fill(JSONObject o, WlanInfo w) {
        w.setWlanSSID(o.optString("ssid"));
        w.setWlanPassword(o.optString("password"));
        w.setWlanQuality(o.optInt("quality"));
        w.setWlanAuthMode(o.optInt("authMode"));
        w.setWlanEncrAlgr(o.optInt("encrAlgr"));
        w.setWlanEncry(o.optInt("encry"));
    }
}
