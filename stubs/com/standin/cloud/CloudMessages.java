package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cloud stand-in's message requests (message.*, and the alarm siren switch) over the data
 * file's "messages": alarm, video, system, notice and personal lists. Pages run newest first
 * (highest id first): nextId -1 starts, else only ids below it; reads, marks and deletes change
 * what later requests answer.
 */
class CloudMessages {
    private static final String[][] TYPES = {{"motion", "videoMotion"}, {"doorbell", "pressTheDoor"}, {"door", "magnetomerAlarm"}};

    static JsonObject call(JsonObject db, String method, JsonObject acc, JsonObject p) {
        JsonObject msgs = db.has("messages") ? db.getAsJsonObject("messages") : new JsonObject();
        String email = CloudServer.str(acc, "email");
        JsonObject d = new JsonObject();
        if (method.equals("device.SetAlarmSound")) {
            JsonObject dev = device(db, CloudServer.str(p, "deviceId"), email);
            if (dev == null) {
                return CloudServer.fail(CloudServer.NO_DEVICE, "The device does not exist");
            }
            dev.add("alarmSound", p.get("enable"));
            return result(true);
        }
        if (method.equals("message.GetSystemMessages") || method.equals("message.GetNoticeMessages")
                || method.equals("message.GetUserPushMessages")) {
            String list = method.endsWith("SystemMessages") ? "system" : method.endsWith("NoticeMessages") ? "notice" : "personal";
            d.add("messages", page(db, CloudServer.array(msgs, list), p, email, false));
            return CloudServer.ok(d);
        }
        if (method.equals("message.GetSystemMessage") || method.equals("message.GetUserPushMessage")) {
            JsonObject m = find(CloudServer.array(msgs, method.endsWith("SystemMessage") ? "system" : "personal"), p.get("messageId").getAsLong());
            if (m == null) {
                return CloudServer.fail("4003", "The message does not exist");
            }
            m.addProperty("read", true);
            return CloudServer.ok(notice(m));
        }
        if (method.equals("message.GetVideoMessages") || method.equals("message.GetAlarmMessages")) {
            d.add("messages", page(db, CloudServer.array(msgs, method.contains("Video") ? "video" : "alarm"), p, email, true));
            return CloudServer.ok(d);
        }
        if (method.equals("message.DeleteVideoMessages") || method.equals("message.DeleteAlarmMessages")) {
            List<Long> ids = ids(p);
            for (Iterator<JsonElement> it = CloudServer.array(msgs, method.contains("Video") ? "video" : "alarm").iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getAsJsonObject().get("messageId").getAsLong())) {
                    it.remove();
                }
            }
            return result(true);
        }
        if (method.equals("message.MarkRead")) {
            for (Long id : ids(p)) {
                JsonObject m = find(CloudServer.array(msgs, "alarm"), id);
                if (m != null) {
                    m.addProperty("read", true);
                }
            }
            return result(true);
        }
        if (method.equals("message.GetAlarmRecord")) {
            JsonObject m = find(CloudServer.array(msgs, "alarm"), p.get("messageId").getAsLong());
            JsonObject dev = m == null ? null : device(db, CloudServer.str(m, "deviceId"), email);
            if (dev == null || !m.has("recordId")) {
                return CloudServer.fail("4003", "The alarm has no record");
            }
            for (JsonElement e : CloudServer.array(dev, "cloudRecords")) {
                if (e.getAsJsonObject().get("recordId").getAsLong() == m.get("recordId").getAsLong()) {
                    d.add("recordId", m.get("recordId"));
                    d.addProperty("region", CloudServer.str(e.getAsJsonObject(), "region"));
                    d.addProperty("recordPath", CloudServer.str(e.getAsJsonObject(), "recordPath"));
                    return CloudServer.ok(d);
                }
            }
            return CloudServer.fail("4003", "The alarm has no record");
        }
        if (method.equals("message.GetLinkageMessages")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : CloudServer.array(msgs, "alarm")) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("linkedTo") && m.get("linkedTo").getAsLong() == p.get("messageId").getAsLong()
                        && device(db, CloudServer.str(m, "deviceId"), email) != null) {
                    out.add(deviceMessage(db, m));
                }
            }
            d.add("messages", out);
            return CloudServer.ok(d);
        }
        if (method.equals("message.GetPushCenterMessages")) {
            JsonArray out = new JsonArray();
            for (JsonElement t : p.getAsJsonArray("msgTypes")) {
                String type = t.getAsString();
                String list = type.equals("SystemMessage") ? "system" : type.equals("UserPushMessage") ? "personal" : "video";
                JsonObject c = new JsonObject();
                c.addProperty("msgType", type);
                int unread = 0;
                JsonObject latest = null;
                for (JsonElement e : CloudServer.array(msgs, list)) {
                    JsonObject m = e.getAsJsonObject();
                    if (list.equals("video") && device(db, CloudServer.str(m, "deviceId"), email) == null) {
                        continue;
                    }
                    unread += m.get("read").getAsBoolean() ? 0 : 1;
                    latest = latest == null || time(m) > time(latest) ? m : latest;
                }
                c.addProperty("unreadCount", unread);
                if (latest != null) {
                    c.addProperty("title", latest.has("title") ? CloudServer.str(latest, "title") : "");
                    c.addProperty("time", time(latest));
                }
                out.add(c);
            }
            d.add("messages", out);
            return CloudServer.ok(d);
        }
        if (method.equals("message.GetChannelLatestMessages")) {
            JsonArray out = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("deviceIds")) {
                JsonObject latest = null;
                for (JsonElement e : CloudServer.array(msgs, "alarm")) {
                    JsonObject m = e.getAsJsonObject();
                    if (CloudServer.str(m, "deviceId").equals(id.getAsString()) && device(db, id.getAsString(), email) != null
                            && (latest == null || time(m) > time(latest))) {
                        latest = m;
                    }
                }
                if (latest != null) {
                    out.add(deviceMessage(db, latest));
                }
            }
            d.add("messages", out);
            return CloudServer.ok(d);
        }
        return CloudServer.fail(CloudServer.NO_METHOD, "Unknown method " + method);
    }

    /** The messages of list matching the request (device, channel, time span for device messages), newest first, one page. */
    private static JsonArray page(JsonObject db, JsonArray list, JsonObject p, String email, boolean ofDevices) {
        long nextId = p.has("nextId") ? p.get("nextId").getAsLong() : -1;
        int count = p.has("count") ? p.get("count").getAsInt() : 20;
        String devId = CloudServer.str(p, "deviceId");
        String ch = CloudServer.str(p, "channelId");
        long begin = p.has("beginTime") ? p.get("beginTime").getAsLong() : 0;
        long end = p.has("endTime") && p.get("endTime").getAsLong() > 0 ? p.get("endTime").getAsLong() : Long.MAX_VALUE;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject m = e.getAsJsonObject();
            long id = m.get("messageId").getAsLong();
            if ((nextId >= 0 && id >= nextId) || time(m) < begin || time(m) > end) {
                continue;
            }
            if (ofDevices && (device(db, CloudServer.str(m, "deviceId"), email) == null
                    || (devId.length() > 0 && !devId.equals(CloudServer.str(m, "deviceId")))
                    || (ch.length() > 0 && !ch.equals(CloudServer.str(m, "channelId"))))) {
                continue;
            }
            hits.add(m);
        }
        java.util.Collections.sort(hits, new java.util.Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("messageId").getAsLong(), a.get("messageId").getAsLong());
            }
        });
        JsonArray out = new JsonArray();
        for (int i = 0; i < hits.size() && i < count; i++) {
            out.add(ofDevices ? deviceMessage(db, hits.get(i)) : notice(hits.get(i)));
        }
        return out;
    }

    private static JsonObject notice(JsonObject m) {
        JsonObject o = new JsonObject();
        o.add("id", m.get("messageId"));
        o.addProperty("title", CloudServer.str(m, "title"));
        o.addProperty("content", CloudServer.str(m, "content"));
        o.addProperty("time", time(m));
        o.add("read", m.get("read"));
        return o;
    }

    /** An alarm, video or linkage message as the app reads it. */
    private static JsonObject deviceMessage(JsonObject db, JsonObject m) {
        JsonObject o = new JsonObject();
        String devId = CloudServer.str(m, "deviceId");
        JsonObject dev = null;
        for (JsonElement e : CloudServer.array(db, "devices")) {
            dev = CloudServer.str(e.getAsJsonObject(), "deviceId").equals(devId) ? e.getAsJsonObject() : dev;
        }
        o.add("id", m.get("messageId"));
        o.addProperty("deviceId", devId);
        o.addProperty("channelId", CloudServer.str(m, "channelId"));
        o.addProperty("childId", CloudServer.str(m, "channelId"));
        o.addProperty("name", m.has("name") ? CloudServer.str(m, "name") : dev == null ? "" : CloudServer.str(dev, "name"));
        o.addProperty("time", time(m));
        o.add("read", m.get("read"));
        String type = CloudServer.str(m, "type");
        for (String[] t : TYPES) {
            type = t[0].equals(type) ? t[1] : type;
        }
        o.addProperty("alarmMessageType", type);
        o.addProperty("recordId", m.has("recordId") ? m.get("recordId").getAsLong() : 0);
        o.addProperty("picture", CloudServer.str(m, "picture"));
        o.addProperty("thumbUrl", CloudServer.str(m, "picture"));
        o.add("picurlArray", pictures(m));
        if (m.has("accessoryId")) {
            o.add("accessoryId", m.get("accessoryId"));
        }
        int linked = 0;
        for (JsonElement e : CloudServer.array(db.getAsJsonObject("messages"), "alarm")) {
            JsonObject l = e.getAsJsonObject();
            linked |= l.has("linkedTo") && l.get("linkedTo").getAsLong() == m.get("messageId").getAsLong() ? 1 : 0;
        }
        o.addProperty("hasLinkage", linked);
        o.addProperty("token", "standin-" + CloudServer.str(m, "messageId"));
        return o;
    }

    /** An alarm's "picture" and "pictures". */
    private static JsonArray pictures(JsonObject m) {
        JsonArray pics = new JsonArray();
        if (CloudServer.str(m, "picture").length() > 0) {
            pics.add(CloudServer.str(m, "picture"));
        }
        for (JsonElement e : CloudServer.array(m, "pictures")) {
            pics.add(e);
        }
        return pics;
    }

    /** The pictures ("pics") and record ids ("records") of the device's alarm alarmId, as the native component asks for them. */
    static JsonObject picRecordInfo(JsonObject db, String deviceId, String alarmId) {
        JsonObject d = new JsonObject();
        d.add("pics", new JsonArray());
        d.add("records", new JsonArray());
        for (JsonElement e : CloudServer.array(db.getAsJsonObject("messages"), "alarm")) {
            JsonObject m = e.getAsJsonObject();
            if (CloudServer.str(m, "deviceId").equals(deviceId) && CloudServer.str(m, "messageId").equals(alarmId)) {
                d.add("pics", pictures(m));
                if (m.has("recordId")) {
                    d.getAsJsonArray("records").add(CloudServer.str(m, "recordId"));
                }
            }
        }
        return d;
    }

    /** The device if the account owns it or it is shared with the account. */
    private static JsonObject device(JsonObject db, String deviceId, String email) {
        for (JsonElement e : CloudServer.array(db, "devices")) {
            JsonObject dev = e.getAsJsonObject();
            if (CloudServer.str(dev, "deviceId").equals(deviceId)) {
                boolean shared = false;
                for (JsonElement s : CloudServer.array(dev, "shares")) {
                    shared |= CloudServer.str(s.getAsJsonObject(), "account").equalsIgnoreCase(email);
                }
                return CloudServer.str(dev, "owner").equalsIgnoreCase(email) || shared ? dev : null;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("messageId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<Long> ids(JsonObject p) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("messageIds")) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    private static long time(JsonObject m) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(CloudServer.str(m, "time")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static JsonObject result(boolean value) {
        JsonObject d = new JsonObject();
        d.addProperty("result", value);
        return CloudServer.ok(d);
    }
}
