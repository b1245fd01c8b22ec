package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the cloud stand-in: the device-settings methods of the signed-in account (names,
 * shares, the cloud-storage password, permissions, upgrades, storage strategy, covers, battery
 * level and the settings page's switches). handle answers null for other methods.
 */
class DeviceSettingsApi {
    static final String NOT_OWNER = "40211";
    static final String NO_CLOUD = "40001";
    static final String NO_ELECTRIC = "40114";
    static final String CHANNEL_OFFLINE = "40020";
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
        if (method.equals("device.GetElectric")) {
            for (JsonElement c : CloudServer.array(dev, "channels")) {
                JsonObject ch = c.getAsJsonObject();
                if (CloudServer.str(ch, "channelId").equals(CloudServer.str(p, "channelId")) && ch.has("electric")) {
                    JsonObject d = new JsonObject();
                    d.add("electric", ch.get("electric"));
                    return CloudServer.ok(d);
                }
            }
            return CloudServer.fail(NO_ELECTRIC, "The channel reports no battery level");
        }
        JsonObject page = settingsPage(method, dev, p, owner, me);
        if (page != null) {
            return page;
        }
        if (method.equals("device.SetCoverMode") || method.equals("device.UploadCover")) {
            if (!owner) {
                return CloudServer.fail(NOT_OWNER, "Only the device's owner may do this");
            }
            dev.add(method.equals("device.SetCoverMode") ? "coverMode" : "cover", p.get(method.equals("device.SetCoverMode") ? "mode" : "picture"));
            return CloudServer.ok(new JsonObject());
        }
        if (method.endsWith("StorageStrategy")) {
            return storage(method, dev, p);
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
     * (downloading 0, 50, 100, then upgrading 0, 50, 100), after which the device's (or the
     * accessory's) version is its upgradeVersion. The versions, from the data, serve as builds too.
     */
    private static JsonObject upgrade(String method, JsonObject dev, String target) {
        JsonObject ups = dev.has("upgrades") ? dev.getAsJsonObject("upgrades") : new JsonObject();
        dev.add("upgrades", ups);
        JsonObject d = new JsonObject();
        if (method.equals("device.UpgradeInfo")) {
            String latest = dev.has("upgradeVersion") ? CloudServer.str(dev, "upgradeVersion") : CloudServer.str(dev, "version");
            d.addProperty("SWVersion", CloudServer.str(dev, "version"));
            d.addProperty("softBuild", CloudServer.str(dev, "version"));
            d.addProperty("upgradeVersion", latest);
            d.addProperty("upgradeBuild", latest);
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
                if (target.isEmpty() && dev.has("upgradeVersion")) {
                    dev.add("version", dev.remove("upgradeVersion"));
                }
                for (JsonElement a : CloudServer.array(dev, "accessories")) {
                    JsonObject ap = a.getAsJsonObject();
                    if (target.equals(CloudServer.str(ap, "id")) && ap.has("upgradeVersion")) {
                        ap.add("version", ap.remove("upgradeVersion"));
                    }
                }
            } else {
                u.addProperty("status", "upgrading");
                u.addProperty("percent", 0);
            }
        } else {
            u.addProperty("percent", next);
        }
        return CloudServer.ok(d);
    }

    /**
     * A channel's storage strategy: cloud recording (only where the channel has cloud storage,
     * else NO_CLOUD) and the device's storage type and length; a set changes what it names.
     */
    private static JsonObject storage(String method, JsonObject dev, JsonObject p) {
        JsonObject ch = null;
        for (JsonElement c : CloudServer.array(dev, "channels")) {
            if (CloudServer.str(c.getAsJsonObject(), "channelId").equals(p.has("channelId") ? CloudServer.str(p, "channelId") : "0")) {
                ch = c.getAsJsonObject();
            }
        }
        if (ch == null || !ch.has("cloudStorage") || !ch.get("cloudStorage").getAsBoolean()) {
            return CloudServer.fail(NO_CLOUD, "The channel has no cloud storage");
        }
        if (method.equals("device.SetStorageStrategy")) {
            if (p.has("cloudRecord")) {
                ch.add("cloudRecord", p.get("cloudRecord"));
            }
            if (p.has("storageType")) {
                dev.add("storageType", p.get("storageType"));
                dev.add("storageTime", p.get("time"));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("cloudRecord", !ch.has("cloudRecord") || ch.get("cloudRecord").getAsBoolean());
        if (dev.has("storageType")) {
            d.add("storageType", dev.get("storageType"));
            d.add("time", dev.get("storageTime"));
        }
        return CloudServer.ok(d);
    }

    /**
     * The settings page's methods: capabilities (the device's "abilities", a channel's own or the
     * device's), switches kept per device or channel ("configs", keys in lower case), the alarm
     * bell's sound-light switch, log collection, restart (online devices), removing a hub's
     * camera (online ones), and a share's receiver giving it back. Null for other methods.
     */
    private static JsonObject settingsPage(String method, JsonObject dev, JsonObject p, boolean owner, String me) {
        JsonObject d = new JsonObject();
        JsonObject ch = null;
        for (JsonElement c : CloudServer.array(dev, "channels")) {
            if (p.has("channelId") && CloudServer.str(c.getAsJsonObject(), "channelId").equals(CloudServer.str(p, "channelId"))) {
                ch = c.getAsJsonObject();
            }
        }
        if (method.equals("device.GetCapability")) {
            if (ch == null && CloudServer.str(p, "channelId").isEmpty()) {
                d.add("functions", CloudServer.array(dev, "abilities"));
            } else if (ch != null) {
                JsonObject chs = new JsonObject();
                chs.add(CloudServer.str(ch, "channelId"), ch.has("abilities") ? ch.get("abilities") : CloudServer.array(dev, "abilities"));
                d.add("channels", chs);
            }
            return CloudServer.ok(d);
        }
        if (method.equals("device.GetConfig") || method.equals("device.GetLightSwitch")) {
            JsonObject configs = configs(ch != null ? ch : dev);
            if (method.equals("device.GetLightSwitch")) {
                d.addProperty("enable", configs.has(CloudServer.str(p, "type")) && configs.get(CloudServer.str(p, "type")).getAsBoolean());
                return CloudServer.ok(d);
            }
            JsonObject values = new JsonObject();
            for (JsonElement k : p.has("keys") ? p.getAsJsonArray("keys") : new com.google.gson.JsonArray()) {
                String key = k.getAsString().toLowerCase(java.util.Locale.US);
                values.addProperty(key, configs.has(key) && configs.get(key).getAsBoolean());
            }
            d.add("config", values);
            return CloudServer.ok(d);
        }
        if (!method.equals("device.SetConfig") && !method.equals("device.SetLightSwitch") && !method.equals("device.SetCollectLog")
                && !method.equals("device.Reboot") && !method.equals("device.UnbindChannel") && !method.equals("device.CancelShare")) {
            return null;
        }
        if (method.equals("device.CancelShare")) {
            if (!CloudServer.str(p, "account").equalsIgnoreCase(me) || share(dev, me) == null) {
                return null;
            }
            CloudServer.array(dev, "shares").remove(share(dev, me));
            return CloudServer.ok(d);
        }
        if (!owner) {
            return CloudServer.fail(NOT_OWNER, "Only the device's owner may do this");
        }
        if (method.equals("device.SetConfig")) {
            JsonObject configs = configs(ch != null ? ch : dev);
            for (java.util.Map.Entry<String, JsonElement> e : p.getAsJsonObject("config").entrySet()) {
                configs.add(e.getKey().toLowerCase(java.util.Locale.US), e.getValue());
            }
        } else if (method.equals("device.SetLightSwitch")) {
            configs(dev).add(CloudServer.str(p, "type"), p.get("enable"));
        } else if (method.equals("device.SetCollectLog")) {
            configs(dev).add("collectlog", p.get("enable"));
        } else if (method.equals("device.Reboot")) {
            if (dev.has("online") && !dev.get("online").getAsBoolean()) {
                return CloudServer.fail(CloudServer.DEVICE_OFFLINE, "The device is offline");
            }
            dev.addProperty("reboots", dev.has("reboots") ? dev.get("reboots").getAsInt() + 1 : 1);
        } else {
            if (ch == null) {
                return CloudServer.fail(CloudServer.NO_DEVICE, "The channel does not exist");
            }
            if (ch.has("online") && !ch.get("online").getAsBoolean() || dev.has("online") && !dev.get("online").getAsBoolean()) {
                return CloudServer.fail(CHANNEL_OFFLINE, "An offline camera cannot be removed");
            }
            CloudServer.array(dev, "channels").remove(ch);
        }
        return CloudServer.ok(d);
    }

    private static JsonObject configs(JsonObject o) {
        if (!o.has("configs")) {
            o.add("configs", new JsonObject());
        }
        return o.getAsJsonObject("configs");
    }

    static JsonObject share(JsonObject dev, String account) {
        for (JsonElement s : CloudServer.array(dev, "shares")) {
            if (CloudServer.str(s.getAsJsonObject(), "account").equalsIgnoreCase(account)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }
}
