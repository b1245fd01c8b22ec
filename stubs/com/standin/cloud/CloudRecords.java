package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the cloud's record storage: the devices' "cloudRecords" of the data file. record.*
 * methods list a channel's records of a time span (newest first, pages of "count"), delete records
 * by id or by span; GET /cloud/{deviceId}/{recordId}.mp4?key=K serves a record's file of its "size"
 * in bytes (a record with an "encryptKey" only for that key, else 403).
 */
public class CloudRecords implements HttpHandler {
    private final Object lock;
    private final JsonObject db;

    /** lock: the object the server's API calls hold, db: its data. */
    CloudRecords(Object lock, JsonObject db) {
        this.lock = lock;
        this.db = db;
    }

    static JsonObject call(JsonObject db, String method, JsonObject p, String host) {
        JsonObject dev = device(db, CloudServer.str(p, "deviceId"));
        if (dev == null) {
            return CloudServer.fail(CloudServer.NO_DEVICE, "The device does not exist");
        }
        JsonArray records = CloudServer.array(dev, "cloudRecords");
        JsonObject d = new JsonObject();
        if (method.equals("record.QueryCloudRecords")) {
            long begin = p.get("beginTime").getAsLong(), end = p.get("endTime").getAsLong();
            int count = p.has("count") ? p.get("count").getAsInt() : 30;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : records) {
                JsonObject r = e.getAsJsonObject();
                long s = time(r, "startTime");
                if (inChannel(r, p) && s >= begin && s <= end) {
                    found.add(r);
                }
            }
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(time(b, "startTime"), time(a, "startTime"));
                }
            });
            JsonArray list = new JsonArray();
            for (JsonObject r : found.subList(0, Math.min(count, found.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("recordId", r.get("recordId").getAsLong());
                o.addProperty("deviceId", CloudServer.str(dev, "deviceId"));
                o.addProperty("channelId", r.get("channelId").getAsInt());
                o.addProperty("beginTime", time(r, "startTime"));
                o.addProperty("endTime", time(r, "endTime"));
                o.addProperty("size", r.has("size") ? r.get("size").getAsLong() : 0);
                o.addProperty("region", CloudServer.str(r, "region"));
                o.addProperty("type", CloudServer.str(r, "type"));
                o.addProperty("encryptMode", r.has("encryptKey") ? 1 : 0);
                o.addProperty("verifier", r.has("encryptKey") ? CloudServer.hex("MD5", CloudServer.str(r, "encryptKey")) : "");
                o.addProperty("url", "http://" + host + "/cloud/" + CloudServer.str(dev, "deviceId") + "/" + r.get("recordId").getAsLong() + ".mp4");
                o.addProperty("thumbUrl", "");
                list.add(o);
            }
            d.add("records", list);
            return CloudServer.ok(d);
        }
        if (method.equals("record.DeleteCloudRecords") || method.equals("record.DeleteCloudRecordsByTime")) {
            List<Long> ids = new ArrayList<>();
            if (p.has("recordIds")) {
                for (JsonElement e : p.getAsJsonArray("recordIds")) {
                    ids.add(e.getAsLong());
                }
            }
            boolean byTime = method.endsWith("ByTime");
            boolean removed = false;
            for (Iterator<JsonElement> it = records.iterator(); it.hasNext(); ) {
                JsonObject r = it.next().getAsJsonObject();
                long s = time(r, "startTime");
                if (byTime ? inChannel(r, p) && s >= p.get("beginTime").getAsLong() && s <= p.get("endTime").getAsLong()
                        : ids.contains(r.get("recordId").getAsLong())) {
                    it.remove();
                    removed = true;
                }
            }
            d.addProperty("result", removed);
            return CloudServer.ok(d);
        }
        return CloudServer.fail(CloudServer.NO_METHOD, "Unknown method " + method);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String query = ex.getRequestURI().getQuery();
        String key = query != null && query.startsWith("key=") ? query.substring(4) : "";
        JsonObject record = null;
        synchronized (lock) {
            JsonObject dev = parts.length >= 4 ? device(db, parts[2]) : null;
            String id = parts.length >= 4 ? parts[3].replaceAll("\\..*", "") : "";
            for (JsonElement e : dev == null ? new JsonArray() : CloudServer.array(dev, "cloudRecords")) {
                if (e.getAsJsonObject().get("recordId").getAsString().equals(id)) {
                    record = e.getAsJsonObject();
                }
            }
        }
        int status = record == null ? 404
                : record.has("encryptKey") && !CloudServer.str(record, "encryptKey").equals(key) ? 403 : 200;
        byte[] body = new byte[status == 200 ? record.get("size").getAsInt() : 0];
        if (status == 200) {
            byte[] head = "\0\0\0\030ftypmp42".getBytes("ISO-8859-1");
            System.arraycopy(head, 0, body, 0, head.length);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static boolean inChannel(JsonObject r, JsonObject p) {
        return !p.has("channelId") || r.get("channelId").getAsString().equals(CloudServer.str(p, "channelId"));
    }

    private static JsonObject device(JsonObject db, String id) {
        for (JsonElement e : CloudServer.array(db, "devices")) {
            if (CloudServer.str(e.getAsJsonObject(), "deviceId").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static long time(JsonObject r, String name) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(CloudServer.str(r, name)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
