package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the cloud stand-in: the device-settings methods of the signed-in account (names,
 * shares, the cloud-storage password, permissions). handle answers null for other methods.
 */
class DeviceSettingsApi {
    static final String NOT_OWNER = "40211";
    static final String NO_CLOUD = "40001";
    static final String WRONG_OLD_PASSWORD = "40002";
    static final String TOO_MANY_SHARES = "40206";
    static final String NO_SUCH_ACCOUNT = "40207";

    static JsonObject handle(String method, JsonObject acc, JsonObject p, JsonObject db) {
        if (!p.has("deviceId")) {
            return null;
        }
        JsonObject dev = null;
        for (JsonElement e : CloudServer.array(db, "devices")) {
            if (CloudServer.str(e.getAsJsonObject(), "deviceId").equals(CloudServer.str(p, "deviceId"))) {
                dev = e.getAsJsonObject();
            }
        }
        if (dev == null) {
            return CloudServer.fail(CloudServer.NO_DEVICE, "The device does not exist");
        }
        String me = CloudServer.str(acc, "email");
        boolean owner = CloudServer.str(dev, "owner").equalsIgnoreCase(me);
        if (method.equals("device.CheckPermission")) {
            JsonObject share = share(dev, me);
            JsonObject d = new JsonObject();
            d.addProperty("permission", owner || share != null && CloudServer.str(share, "permissions").contains(CloudServer.str(p, "value")));
            return CloudServer.ok(d);
        }
        if (method.startsWith("device.Upgrade")) {
            return upgrade(method, dev, CloudServer.str(p, "target"));
        }
        if (!method.equals("device.ModifyName") && !method.equals("device.ModifyApName")
                && !method.equals("device.ModifyCloudPassword") && !method.endsWith("Share") && !method.equals("device.ListShares")) {
            return null;
        }
        if (!owner) {
            return CloudServer.fail(NOT_OWNER, "Only the device's owner may do this");
        }
        JsonObject d = new JsonObject();
        if (method.equals("device.ModifyName")) {
            int ch = p.has("channelId") ? p.get("channelId").getAsInt() : -1;
            for (JsonElement c : CloudServer.array(dev, "channels")) {
                if (ch == -1 && CloudServer.array(dev, "channels").size() == 1 || c.getAsJsonObject().get("channelId").getAsInt() == ch) {
                    c.getAsJsonObject().addProperty("name", CloudServer.str(p, "name"));
                }
            }
            if (ch == -1) {
                dev.addProperty("name", CloudServer.str(p, "name"));
            }
        } else if (method.equals("device.ModifyApName")) {
            for (JsonElement a : CloudServer.array(dev, "accessories")) {
                if (CloudServer.str(a.getAsJsonObject(), "id").equals(CloudServer.str(p, "apId"))) {
                    a.getAsJsonObject().addProperty("name", CloudServer.str(p, "name"));
                }
            }
        } else if (method.equals("device.ModifyCloudPassword")) {
            boolean cloud = false;
            for (JsonElement c : CloudServer.array(dev, "channels")) {
                cloud |= c.getAsJsonObject().has("cloudStorage") && c.getAsJsonObject().get("cloudStorage").getAsBoolean();
            }
            String current = dev.has("cloudPassword") ? CloudServer.str(dev, "cloudPassword") : CloudServer.str(dev, "deviceId");
            if (!cloud) {
                return CloudServer.fail(NO_CLOUD, "The device has no cloud storage");
            }
            if (!current.equals(CloudServer.str(p, "oldPassword"))) {
                return CloudServer.fail(WRONG_OLD_PASSWORD, "The old password is wrong");
            }
            dev.addProperty("cloudPassword", CloudServer.str(p, "newPassword"));
        } else if (method.equals("device.ListShares")) {
            d.add("shares", CloudServer.array(dev, "shares"));
        } else if (method.equals("device.Share")) {
            String to = CloudServer.str(p, "account");
            boolean exists = false;
            for (JsonElement a : CloudServer.array(db, "accounts")) {
                exists |= CloudServer.str(a.getAsJsonObject(), "email").equalsIgnoreCase(to);
            }
            if (!exists || to.equalsIgnoreCase(me)) {
                return CloudServer.fail(NO_SUCH_ACCOUNT, "The account does not exist");
            }
            if (CloudServer.array(dev, "shares").size() >= 6) {
                return CloudServer.fail(TOO_MANY_SHARES, "The device is shared with too many accounts");
            }
            if (share(dev, to) == null) {
                JsonObject s = new JsonObject();
                s.addProperty("account", to);
                s.addProperty("permissions", "live,playback");
                CloudServer.array(dev, "shares").add(s);
            }
        } else if (method.equals("device.CancelShare")) {
            CloudServer.array(dev, "shares").remove(share(dev, CloudServer.str(p, "account")));
        }
        return CloudServer.ok(d);
    }

    /**
     * Upgrades of a device (target "") or its part: each status read moves the upgrade on by half
     * (downloading 0, 50, 100, then upgrading 0, 50, 100), after which the firmware is the latest.
     */
    private static JsonObject upgrade(String method, JsonObject dev, String target) {
        JsonObject ups = dev.has("upgrades") ? dev.getAsJsonObject("upgrades") : new JsonObject();
        dev.add("upgrades", ups);
        JsonObject d = new JsonObject();
        if (method.equals("device.UpgradeInfo")) {
            d.addProperty("SWVersion", "2.0.0");
            d.addProperty("softBuild", "2024-01-01 00:00:00");
            d.addProperty("upgradeVersion", "2.1.0");
            d.addProperty("upgradeBuild", "2024-05-01 00:00:00");
            d.addProperty("upgradeDescription", "");
            return CloudServer.ok(d);
        }
        if (method.equals("device.Upgrade")) {
            JsonObject u = new JsonObject();
            u.addProperty("status", "downloading");
            u.addProperty("percent", 0);
            ups.add(target, u);
            return CloudServer.ok(d);
        }
        JsonObject u = ups.has(target) ? ups.getAsJsonObject(target) : null;
        if (u == null) {
            d.addProperty("status", "idle");
            d.addProperty("percent", "100");
            return CloudServer.ok(d);
        }
        d.addProperty("status", CloudServer.str(u, "status"));
        d.addProperty("percent", CloudServer.str(u, "percent"));
        int next = u.get("percent").getAsInt() + 50;
        if (next > 100) {
            if (CloudServer.str(u, "status").equals("upgrading")) {
                ups.remove(target);
                dev.addProperty("firmware", "2.1.0");
            } else {
                u.addProperty("status", "upgrading");
                u.addProperty("percent", 0);
            }
        } else {
            u.addProperty("percent", next);
        }
        return CloudServer.ok(d);
    }

    private static JsonObject share(JsonObject dev, String account) {
        for (JsonElement s : CloudServer.array(dev, "shares")) {
            if (CloudServer.str(s.getAsJsonObject(), "account").equalsIgnoreCase(account)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }
}
