package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * Part of the cloud stand-in: adding devices and accessories for the signed-in account. A serial
 * is checked (device.QueryInfo: model, family, pairMode, the owner's userId in users, exist;
 * device.QueryStatus: online), bound to the account (device.Bind: it then is the account's and in
 * device.List, with the device password that the phone sent encrypted with the account's secret
 * key), its info kept (device.ModifyInfo). A gateway pairs with one of its "pairable"
 * accessories of the asked type (device.ap.Pair), which binds it (device.ap.Bind). handle answers
 * null for other methods.
 */
class CloudAddDevice {
    static final String BOUND = "40108";
    static final String NO_ACCESSORY = "40120";

    static JsonObject handle(String method, JsonObject acc, JsonObject p, JsonObject db) {
        if (!method.equals("device.QueryInfo") && !method.equals("device.QueryStatus") && !method.equals("device.Bind")
                && !method.equals("device.ModifyInfo") && !method.equals("device.ap.Pair") && !method.equals("device.ap.Bind")) {
            return null;
        }
        JsonObject dev = null;
        for (JsonElement e : CloudServer.array(db, "devices")) {
            if (CloudServer.str(e.getAsJsonObject(), "deviceId").equalsIgnoreCase(CloudServer.str(p, "deviceId"))) {
                dev = e.getAsJsonObject();
            }
        }
        JsonObject d = new JsonObject();
        String owner = dev == null ? "" : CloudServer.str(dev, "owner");
        boolean mine = owner.equalsIgnoreCase(CloudServer.str(acc, "email"));
        if (method.equals("device.QueryInfo")) {
            d.addProperty("exist", dev != null);
            JsonArray users = new JsonArray();
            if (dev != null) {
                d.addProperty("deviceId", CloudServer.str(dev, "deviceId"));
                d.addProperty("model", CloudServer.str(dev, "model"));
                d.addProperty("family", CloudServer.str(dev, "family"));
                d.addProperty("pairMode", CloudServer.str(dev, "pairMode"));
                for (JsonElement e : CloudServer.array(db, "accounts")) {
                    if (!owner.isEmpty() && CloudServer.str(e.getAsJsonObject(), "email").equalsIgnoreCase(owner)) {
                        users.add(CloudServer.str(e.getAsJsonObject(), "userId"));
                    }
                }
            }
            d.add("users", users);
            return CloudServer.ok(d);
        }
        if (method.equals("device.QueryStatus")) {
            d.addProperty("online", dev != null && "true".equals(CloudServer.str(dev, "online")));
            return CloudServer.ok(d);
        }
        if (dev == null) {
            return CloudServer.fail(CloudServer.NO_DEVICE, "The device does not exist");
        }
        if (method.equals("device.Bind")) {
            if (!owner.isEmpty()) {
                return CloudServer.fail(BOUND, "The device is bound to an account");
            }
            dev.addProperty("owner", CloudServer.str(acc, "email"));
            dev.addProperty("name", CloudServer.str(p, "name"));
            dev.addProperty("password", Easy4IpComponentApi.instance().AesDecrypt256(CloudServer.str(acc, "secretKey"), CloudServer.str(p, "password")));
            return CloudServer.ok(d);
        }
        if (!mine) {
            return CloudServer.fail(CloudServer.NO_DEVICE, "The device does not exist");
        }
        if (method.equals("device.ModifyInfo")) {
            if (p.has("name")) {
                dev.addProperty("name", CloudServer.str(p, "name"));
            }
            dev.addProperty("info", CloudServer.str(p, "info"));
            return CloudServer.ok(d);
        }
        JsonArray aps = CloudServer.array(dev, "accessories");
        if (method.equals("device.ap.Pair")) {
            JsonArray pairable = CloudServer.array(dev, "pairable");
            for (JsonElement e : pairable) {
                if (CloudServer.str(e.getAsJsonObject(), "type").equals(CloudServer.str(p, "apType"))) {
                    JsonObject ap = e.getAsJsonObject();
                    pairable.remove(e);
                    ap.addProperty("online", true);
                    aps.add(ap);
                    return CloudServer.ok(answer(ap));
                }
            }
            return CloudServer.fail(NO_ACCESSORY, "No accessory of that kind answered");
        }
        for (JsonElement e : aps) {
            if (CloudServer.str(e.getAsJsonObject(), "id").equals(CloudServer.str(p, "apId"))) {
                return CloudServer.ok(answer(e.getAsJsonObject()));
            }
        }
        return CloudServer.fail(CloudServer.NO_DEVICE, "The accessory does not exist");
    }

    private static JsonObject answer(JsonObject ap) {
        JsonObject d = new JsonObject();
        d.addProperty("apId", CloudServer.str(ap, "id"));
        d.addProperty("name", CloudServer.str(ap, "name"));
        d.addProperty("type", CloudServer.str(ap, "type"));
        return d;
    }
}
