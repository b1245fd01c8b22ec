/*
 * Parses the cloud's JSON answers into Channel, WlanInfo and alarm resource beans. Each method
 * catches every exception: the code readers return -1 on bad input, and the list builders keep
 * whatever they filled before the failure. Both alarm-config readers start from one empty Channel
 * per device channel and add types by channel index, skipping indexes at or past the channel
 * count.
 */
package com.mm.android.logic.utility;

import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the cloud's JSON answers (with their "code", 20000 = done) into the app's beans. */
public class ChannelParser {

    public static int parseResultCode(String json) {
        try {
            // -1 stands both for text that cannot be parsed and for an answer that has no code.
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
                // Names are lower-cased, so callers must compare them with lower-case names.
                list.add(a.optString(i).toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Each channel's alarm types from an alarm config's content in the "channels" layout (index = channel). */
    public static List<Channel> parseChannels(Device device, String content) {
        List<Channel> list = emptyChannels(device);
        try {
            JSONArray a = new JSONObject(content).optJSONArray("channels");
            for (int i = 0; a != null && i < a.length(); i++) {
                // getJSONObject throws on an entry that is not an object, and the catch then
                // returns the channels filled so far.
                JSONObject c = a.getJSONObject(i);
                JSONArray types = c.optJSONArray("alarmTypes");
                // The bound check sits in the loop condition, so channelId 5 on a 4-channel device
                // adds no types at all.
                for (int t = 0; types != null && t < types.length() && c.optInt("channelId") < list.size(); t++) {
                    list.get(c.optInt("channelId")).getAlarmTypes().add(types.optString(t));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The same from the "alarms" layout ({type:[channels]}) of new-config devices. */
    public static List<Channel> parseChannelsV2(Device device, String content) {
        List<Channel> list = emptyChannels(device);
        try {
            JSONObject alarms = new JSONObject(content).optJSONObject("alarms");
            // A missing alarms object leaves the iterator null, so the loop never runs and every
            // channel keeps an empty type list.
            for (java.util.Iterator<String> it = alarms == null ? null : alarms.keys(); it != null && it.hasNext(); ) {
                String type = it.next();
                JSONArray channels = alarms.optJSONArray(type);
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    // Example: {"alarms":{"motion":[0,2]}} on a 3-channel device adds motion to
                    // channels 0 and 2, and an entry of 9 would be skipped.
                    if (channels.optInt(i) < list.size()) {
                        list.get(channels.optInt(i)).getAlarmTypes().add(type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private static List<Channel> emptyChannels(Device device) {
        List<Channel> list = new ArrayList<>();
        // The list index equals the channel number, which the parsers rely on when they add types
        // by channel index.
        for (int i = 0; i < device.getChannelCount(); i++) {
            Channel channel = new Channel();
            channel.setDeviceSN(device.getSN());
            channel.setNum(i);
            channel.setAlarmTypes(new ArrayList<String>());
            list.add(channel);
        }
        return list;
    }

    /** Fills wlan with the answer's current network; returns the code. */
    public static int parseCurrentWifi(String json, WlanInfo wlan) {
        try {
            JSONObject o = new JSONObject(json);
            // Fields are filled before the code is read, so wlan is filled even when the code
            // reports a failure.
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
            // optBoolean gives false when enable is absent, so the second entry is then 0.
            return new int[]{o.optInt("code", -1), o.optBoolean("enable") ? 1 : 0};
        } catch (Exception e) {
            // On failure, list still holds any networks that were added before the error.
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

    /** Adds the answer's "pics" (picture addresses) and "records" (record ids) to the alarm's cloud pictures and videos. */
    public static void parsePicRecordInfo(com.mm.android.logic.db.GeneralAlarmMessage alarm, String json) {
        try {
            JSONObject o = new JSONObject(json);
            String[] keys = {"pics", "records"};
            // One loop handles both keys: entries from pics go to the alarm's pictures and entries
            // from records go to its videos, each string set as the verifier of a new
            // CloudResourceInfo.
            for (String key : keys) {
                JSONArray a = o.optJSONArray(key);
                for (int i = 0; a != null && i < a.length(); i++) {
                    com.mm.android.logic.db.CloudResourceInfo r = new com.mm.android.logic.db.CloudResourceInfo();
                    r.setVerifier(a.optString(i));
                    (key.equals("pics") ? alarm.getPictures() : alarm.getVideos()).add(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
