package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Part of the cloud stand-in: what the live view asks of a channel or device. The public live
 * share ("publicLive" of a channel: page, token, publicExpire in seconds), the siren of a
 * sound-light camera ("sirenUntil", ms; the white light is its "whitelight" config), the speech
 * state, "location" and "weather" of a device, and a channel's PTZ favourite points
 * ("collectionPoints" of the device). Only the owner may change a share or a siren.
 */
class LiveMixApi {
    static final String NO_SHARE = "3015";
    static final int SIREN_SECONDS = 30;

    static boolean serves(String method) {
        return method.startsWith("live.") || method.startsWith("siren.") || method.startsWith("device.collection.")
                || method.equals("device.GetSpeechRecognition") || method.equals("device.GetRegion") || method.equals("device.GetWeather");
    }

    static JsonObject call(JsonObject db, String method, JsonObject acc, JsonObject p, String host) {
        JsonObject dev = null;
        for (JsonElement e : CloudServer.array(db, "devices")) {
            if (CloudServer.str(e.getAsJsonObject(), "deviceId").equals(CloudServer.str(p, "deviceId"))) {
                dev = e.getAsJsonObject();
            }
        }
        if (dev == null) {
            return CloudServer.fail(CloudServer.NO_DEVICE, "The device does not exist");
        }
        boolean owner = CloudServer.str(dev, "owner").equalsIgnoreCase(CloudServer.str(acc, "email"));
        if (method.startsWith("live.")) {
            return live(method, dev, owner, p, host);
        }
        if (method.startsWith("siren.")) {
            return siren(method, dev, owner, p);
        }
        if (method.startsWith("device.collection.")) {
            return collection(method, dev, p);
        }
        JsonObject d = new JsonObject();
        if (method.equals("device.GetSpeechRecognition")) {
            d.addProperty("state", dev.has("speech") ? dev.get("speech").getAsInt() : 0);
            return CloudServer.ok(d);
        }
        String key = method.equals("device.GetRegion") ? "location" : "weather";
        return dev.has(key) ? CloudServer.ok(dev.getAsJsonObject(key)) : CloudServer.fail(CloudServer.NO_METHOD, "No " + key + " for this device");
    }

    private static JsonObject live(String method, JsonObject dev, boolean owner, JsonObject p, String host) {
        JsonObject ch = null;
        for (JsonElement c : CloudServer.array(dev, "channels")) {
            if (CloudServer.str(c.getAsJsonObject(), "channelId").equals(CloudServer.str(p, "channelId"))) {
                ch = c.getAsJsonObject();
            }
        }
        if (ch == null) {
            return CloudServer.fail(CloudServer.NO_DEVICE, "The channel does not exist");
        }
        JsonObject live = ch.has("publicLive") ? ch.getAsJsonObject("publicLive") : new JsonObject();
        long now = System.currentTimeMillis() / 1000;
        if (method.equals("live.GetPublicLive")) {
            JsonObject d = new JsonObject();
            boolean on = live.has("publicExpire") && live.get("publicExpire").getAsLong() > now;
            d.addProperty("page", on ? CloudServer.str(live, "page") : "");
            d.addProperty("token", CloudServer.str(live, "token"));
            d.addProperty("publicExpire", on ? live.get("publicExpire").getAsLong() : 0);
            return CloudServer.ok(d);
        }
        if (!owner) {
            return CloudServer.fail(DeviceSettingsApi.NOT_OWNER, "Only the device's owner may share its live video");
        }
        long end = p.get("endTime").getAsLong();
        if (method.equals("live.ModifyPublicLive")) {
            if (!live.has("publicExpire") || live.get("publicExpire").getAsLong() <= now
                    || !CloudServer.str(live, "token").equals(CloudServer.str(p, "token"))) {
                return CloudServer.fail(NO_SHARE, "The live video is not shared");
            }
        } else if (end > 0) {
            String token = UUID.randomUUID().toString().replace("-", "");
            live.addProperty("token", token);
            live.addProperty("page", "http://" + host + "/live/" + token);
        } else {
            live.addProperty("page", "");
        }
        live.addProperty("publicExpire", end);
        ch.add("publicLive", live);
        return CloudServer.ok(live.deepCopy());
    }

    private static JsonObject siren(String method, JsonObject dev, boolean owner, JsonObject p) {
        if (!method.equals("siren.Query") && !owner) {
            return CloudServer.fail(DeviceSettingsApi.NOT_OWNER, "Only the device's owner may sound the siren");
        }
        long now = System.currentTimeMillis();
        if (method.equals("siren.Start")) {
            dev.addProperty("sirenUntil", now + SIREN_SECONDS * 1000L);
        } else if (method.equals("siren.Stop")) {
            dev.addProperty("sirenUntil", 0);
        }
        long until = dev.has("sirenUntil") ? dev.get("sirenUntil").getAsLong() : 0;
        JsonObject configs = dev.has("configs") ? dev.getAsJsonObject("configs") : new JsonObject();
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", CloudServer.str(dev, "deviceId"));
        d.addProperty("countDown", until > now ? (int) ((until - now + 999) / 1000) : -1);
        d.addProperty("whiteLight", configs.has("whitelight") && configs.get("whitelight").getAsBoolean());
        d.addProperty("clientTime", CloudServer.str(p, "clientTime"));
        return CloudServer.ok(d);
    }

    private static JsonObject collection(String method, JsonObject dev, JsonObject p) {
        JsonArray all = CloudServer.array(dev, "collectionPoints");
        String channel = CloudServer.str(p, "channelId");
        JsonArray mine = new JsonArray();
        for (JsonElement e : all) {
            if (CloudServer.str(e.getAsJsonObject(), "channelId").equals(channel)) {
                mine.add(e);
            }
        }
        JsonObject d = new JsonObject();
        if (method.equals("device.collection.List")) {
            d.add("points", mine);
            return CloudServer.ok(d);
        }
        boolean done = false;
        for (JsonElement e : mine) {
            JsonObject point = e.getAsJsonObject();
            if (method.equals("device.collection.Rename") && CloudServer.str(point, "name").equals(CloudServer.str(p, "oldName"))) {
                point.addProperty("name", CloudServer.str(p, "newName"));
                done = true;
            } else if (method.equals("device.collection.Delete") && p.getAsJsonArray("names").contains(point.get("name"))) {
                all.remove(point);
                done = true;
            }
        }
        dev.add("collectionPoints", all);
        d.addProperty("result", done);
        return CloudServer.ok(d);
    }
}
