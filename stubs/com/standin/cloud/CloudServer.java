package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

/**
 * Stands in for the cloud platform (accounts, sign-in, devices and channels, shares, messages,
 * records, stream addresses, settings kept in the cloud, device covers). A plain HTTP server:
 * POST /api/{method} with {"user","password","params":{...}}, answering
 * {"code":"0","desc":"...","data":{...}}.
 * State is loaded from a JSON data file at start and kept in memory; changes are not written back.
 */
public class CloudServer implements HttpHandler {

    static final String OK = "0";
    static final String NOT_SIGNED_IN = "1001";
    static final String NO_ACCOUNT = "1101";
    static final String WRONG_PASSWORD = "1102";
    static final String NO_THIRD_ACCOUNT = "1103";
    static final String NO_DEVICE = "3001";
    static final String DEVICE_OFFLINE = "3002";
    static final String NO_METHOD = "9001";

    private HttpServer server;
    private JsonObject db;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/cloud-data.json");
        CloudServer s = new CloudServer();
        s.start(data, port);
        System.out.println("cloud stand-in on port " + s.getPort() + " with " + data);
    }

    /** Loads dataFile and listens on port (0 = a free port). */
    public void start(File dataFile, int port) throws IOException {
        Reader r = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        try {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } finally {
            r.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this);
        server.createContext("/cloud/", new CloudRecords(this, db));
        server.createContext("/alarm/", new AlarmPictures(this, db, server.getAddress().getPort()));
        // a device's cover as device.UploadCover keeps it (Base64 JPEG "cover"): GET /cover/{deviceId}.jpg
        server.createContext("/cover/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String id = ex.getRequestURI().getPath().substring("/cover/".length()).replace(".jpg", "");
                byte[] body;
                synchronized (CloudServer.this) {
                    JsonObject dev = device(id);
                    body = dev == null || !dev.has("cover") ? new byte[0] : Base64.getDecoder().decode(str(dev, "cover"));
                }
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            String method = ex.getRequestURI().getPath().substring("/api/".length());
            JsonObject body = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
            JsonObject params = body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                answer = call(method, str(body, "user"), str(body, "password"), params,
                        host == null ? "127.0.0.1:" + getPort() : host);
            }
        } catch (RuntimeException e) {
            answer = fail("9000", "Bad request: " + e);
        }
        byte[] out = answer.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject call(String method, String user, String password, JsonObject p, String host) {
        if (method.equals("user.Login")) {
            return login(user, password);
        }
        if (method.equals("user.ThirdLogin")) {
            JsonObject acc = thirdAccount(p);
            return acc == null ? fail(NO_THIRD_ACCOUNT, "No account is linked to this sign-in") : ok(session(acc));
        }
        if (method.equals("user.HasThirdAccount")) {
            return result(thirdAccount(p) != null);
        }
        if (method.equals("user.IsAccountExists") || method.equals("user.IsAccountActive")) {
            return result(findAccount(str(p, "account")) != null);
        }
        if (method.equals("user.VerifyAccount")) {
            JsonObject acc = findAccount(str(p, "account"));
            return result(acc != null && str(acc, "Phone".equals(str(p, "accountType")) ? "phone" : "email").equalsIgnoreCase(str(p, "account")));
        }
        if (method.equals("user.VerifyAccountCode")) {
            return result(str(db, "verifyCode").equals(str(p, "code")));
        }
        if (method.equals("user.GetAccountCode")) {
            JsonObject d = new JsonObject();
            d.addProperty("code", str(db, "verifyCode"));
            return ok(d);
        }
        if (method.equals("user.CheckAccountBound")) {
            return result(findAccount(str(p, "account")) != null);
        }
        if (method.equals("user.LoadAccountInfo")) {
            JsonObject acc = findAccount(str(p, "account"));
            return ok(acc == null ? new JsonObject() : userInfo(acc, host));
        }
        if (method.equals("things.config.GetServerConfig") || method.equals("config.GetServerList")) {
            return ok(servers(host));
        }
        if (method.startsWith("things.")) {
            return things(method, p, host);
        }
        JsonObject acc = authenticate(user, password);
        if (acc == null) {
            return fail(NOT_SIGNED_IN, "Please sign in again");
        }
        return account(method, acc, p, host);
    }

    /** Methods of the signed-in account. */
    private JsonObject account(String method, JsonObject acc, JsonObject p, String host) {
        if (method.equals("user.GetUserInfo") || method.equals("user.QueryUserInfo")) {
            return ok(userInfo(acc, host));
        }
        if (method.equals("user.ModifyNickName")) {
            acc.addProperty("nickName", str(p, "nickName"));
            return result(true);
        }
        if (method.equals("user.ModifyCountry")) {
            acc.addProperty("country", str(p, "country"));
            return result(true);
        }
        if (method.equals("user.ModifyAccount") || method.equals("user.BindAccount")) {
            acc.addProperty("Phone".equals(str(p, "accountType")) ? "phone" : "email", str(p, "account"));
            return result(true);
        }
        if (method.equals("user.CheckAccountPassword")) {
            return result(str(acc, "password").length() > 0);
        }
        if (method.equals("user.VerifyPassword")) {
            return result(passwordMatches(str(p, "password"), str(acc, "password")));
        }
        if (method.equals("user.FetchUserIcon")) {
            return ok(acc.has("userIcon") ? acc.getAsJsonObject("userIcon") : new JsonObject());
        }
        if (method.equals("user.ListClientLogins")) {
            JsonArray all = array(acc, "clientLogins");
            JsonArray list = new JsonArray();
            int count = p.has("count") ? p.get("count").getAsInt() : all.size();
            for (int i = Math.max(0, all.size() - count); i < all.size(); i++) {
                list.add(all.get(i));
            }
            JsonObject d = new JsonObject();
            d.add("logins", list);
            return ok(d);
        }
        if (method.equals("user.GetAccountCancellation") || method.equals("user.FetchCancellationInfo")) {
            return ok(acc.has("cancellation") ? acc.getAsJsonObject("cancellation") : new JsonObject());
        }
        if (method.equals("device.SetAlarmSubscription")) {
            JsonObject dev = device(str(p, "deviceId"));
            if (dev == null) {
                return fail(NO_DEVICE, "The device does not exist");
            }
            for (JsonElement c : array(dev, "channels")) {
                JsonObject ch = c.getAsJsonObject();
                if (str(ch, "channelId").equals(str(p, "channelId"))) {
                    JsonArray types = array(ch, "alarmTypes");
                    types.remove(p.get("alarmType"));
                    if (p.get("enable").getAsBoolean()) {
                        types.add(p.get("alarmType"));
                    }
                    ch.add("alarmTypes", types);
                }
            }
            return result(true);
        }
        if (method.equals("device.SetAlarmPush") || method.equals("device.GetAlarmPush")) {
            JsonObject dev = device(str(p, "deviceId"));
            if (dev == null) {
                return fail(NO_DEVICE, "The device does not exist");
            }
            JsonObject alarms = p.has("alarms") ? p.getAsJsonObject("alarms") : new JsonObject();
            JsonObject now = new JsonObject();
            for (JsonElement c : array(dev, "channels")) {
                JsonObject ch = c.getAsJsonObject();
                JsonArray types = array(ch, "alarmTypes");
                if (method.equals("device.SetAlarmPush")) {
                    for (String type : alarms.keySet()) {
                        types.remove(new com.google.gson.JsonPrimitive(type));
                        if (alarms.get(type).isJsonArray() && alarms.getAsJsonArray(type).contains(ch.get("channelId"))) {
                            types.add(type);
                        }
                    }
                }
                for (JsonElement t : types) {
                    JsonArray list = now.has(t.getAsString()) ? now.getAsJsonArray(t.getAsString()) : new JsonArray();
                    list.add(ch.get("channelId"));
                    now.add(t.getAsString(), list);
                }
            }
            if (method.equals("device.SetAlarmPush")) {
                dev.addProperty("pushToken", str(p, "token"));
            }
            JsonObject d = new JsonObject();
            d.add("alarms", now);
            return ok(d);
        }
        if (method.startsWith("record.")) {
            return CloudRecords.call(db, method, p, host);
        }
        if (method.startsWith("message.") || method.equals("device.SetAlarmSound")) {
            return CloudMessages.call(db, method, acc, p);
        }
        if (LiveMixApi.serves(method)) return LiveMixApi.call(db, method, acc, p, host);
        JsonObject added = CloudAddDevice.handle(method, acc, p, db);
        if (added != null) {
            return added;
        }
        JsonObject settings = DeviceSettingsApi.handle(method, acc, p, db);
        if (settings != null) {
            return settings;
        }
        if (method.startsWith("device.bell.") || method.startsWith("device.wifi.")
                || method.equals("device.GetUpgradeInfo") || method.equals("device.Unbind")) {
            return bells(method, acc, p);
        }
        if (method.startsWith("device.ap.") || method.equals("device.ModifyApName")) {
            JsonObject dev = device(str(p, "deviceId"));
            return dev == null || !str(dev, "owner").equals(str(acc, "email")) ? fail(NO_DEVICE, "The device does not exist")
                    : accessories(method, dev, p);
        }
        if (method.equals("device.List")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : array(db, "devices")) {
                JsonObject dev = e.getAsJsonObject();
                boolean own = str(dev, "owner").equals(str(acc, "email"));
                if (own || sharedWith(dev, str(acc, "email"))) {
                    JsonObject d = dev.deepCopy();
                    // the device's password as the account's phones keep it: AES-256 with the account's secret key
                    d.addProperty("password", Easy4IpComponentApi.instance().AesEncrypt256(str(acc, "secretKey"), str(dev, "password")));
                    d.addProperty("shared", !own);
                    if (!own) {
                        d.add("permissions", DeviceSettingsApi.share(dev, str(acc, "email")).get("permissions"));
                    }
                    if (dev.has("cover")) {
                        d.addProperty("coverUrl", "http://" + host + "/cover/" + str(dev, "deviceId") + ".jpg");
                    }
                    list.add(d);
                }
            }
            JsonObject d = new JsonObject();
            d.add("devices", list);
            return ok(d);
        }
        return fail(NO_METHOD, "Unknown method " + method);
    }

    /** Device methods of the com.telberen and RestApi requests. */
    private JsonObject things(String method, JsonObject p, String host) {
        JsonObject dev = device(str(p, "deviceId"));
        if (dev == null) {
            return fail(NO_DEVICE, "The device does not exist");
        }
        String devId = str(dev, "deviceId");
        String ch = p.has("channelId") ? str(p, "channelId") : "0";
        String h = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        JsonObject d = new JsonObject();
        if (method.startsWith("things.media.") && !method.endsWith("CloseTransferStreamUrl")
                && !method.endsWith("GenerateRecordUrlById") && !dev.get("online").getAsBoolean()) {
            return fail(DEVICE_OFFLINE, "The device is offline");
        }
        String enc = "&encrypt=" + (p.has("encrypt") ? str(p, "encrypt") : "0");
        if (method.equals("things.media.GetRealTransferStreamUrl")) {
            d.addProperty("resource", "rtsp://" + h + ":554/live/" + devId + "/" + ch + "?streamId="
                    + (p.has("streamId") ? str(p, "streamId") : "0") + enc);
        } else if (method.equals("things.media.GetTalkTransferStreamUrl")) {
            d.addProperty("resource", "rtsp://" + h + ":554/talk/" + devId + "?channel=" + ch + enc);
        } else if (method.equals("things.media.GetPlaybackTransferStreamUrlByTime")) {
            d.addProperty("resource", "rtsp://" + h + ":554/playback/" + devId + "/" + ch + "?starttime="
                    + str(p, "startTime") + "&endtime=" + str(p, "endTime") + enc);
        } else if (method.equals("things.media.GetPlaybackTransferStreamUrlByFile")) {
            d.addProperty("resource", "rtsp://" + h + ":554/playback/" + devId + "/file/" + str(p, "recordId")
                    + "?" + enc.substring(1));
        } else if (method.equals("things.media.GenerateRecordUrlById")) {
            d.addProperty("url", "http://" + host + "/cloud/" + devId + "/" + str(p, "recordId") + ".m3u8");
            d.addProperty("token", UUID.nameUUIDFromBytes((devId + str(p, "recordId")).getBytes()).toString());
        } else if (method.equals("things.alarm.QueryPicRecordInfo")) {
            return ok(CloudMessages.picRecordInfo(db, devId, str(p, "alarmId")));
        } else if (method.equals("things.media.CloseTransferStreamUrl")) {
            d.addProperty("_nouse", 0);
        } else if (method.equals("things.numberstat.GetDetectionAreaConfig")) {
            JsonObject area = setting(dev, "detectionArea", ch);
            d.add("detectionArea", area == null ? new JsonObject() : area);
        } else if (method.equals("things.numberstat.SetDetectionAreaConfig")) {
            settings(dev).add("detectionArea/" + ch, p.get("detectionArea"));
        } else if (method.equals("things.plan.GetMotionDetectPlan")) {
            JsonObject plan = setting(dev, "motionPlan", ch);
            d.add("rules", plan == null ? new JsonArray() : plan.get("rules"));
        } else if (method.equals("things.plan.SetMotionDetectPlan")) {
            JsonObject plan = new JsonObject();
            plan.add("rules", p.has("rules") ? p.get("rules") : new JsonArray());
            settings(dev).add("motionPlan/" + ch, plan);
        } else if (method.equals("things.setting.Get")) {
            JsonElement v = settings(dev).get(str(p, "name") + "/" + ch);
            if (v == null && str(p, "name").equals("motionRegions")) {
                v = motionRegions(dev);
            }
            if (v != null) {
                d.add("value", v);
            }
        } else if (method.equals("things.setting.Set")) {
            settings(dev).add(str(p, "name") + "/" + ch, p.get("value"));
        } else if (method.equals("things.numberstat.GetPedestrianData")) {
            JsonArray all = array(dev, "pedestrianData");
            int per = p.has("numsPerPage") && p.get("numsPerPage").getAsInt() > 0 ? p.get("numsPerPage").getAsInt() : all.size();
            int from = Math.max(0, (p.has("pageNum") ? p.get("pageNum").getAsInt() : 1) - 1) * per;
            JsonArray page = new JsonArray();
            for (int i = from; i < all.size() && i < from + per; i++) {
                page.add(all.get(i));
            }
            d.add("detail", page);
        } else {
            return fail(NO_METHOD, "Unknown method " + method);
        }
        return ok(d);
    }

    /** Chimes linked to doorbells, their rings and volume, a device's Wi-Fi (platform 2), upgrade state and unbinding. */
    private JsonObject bells(String method, JsonObject acc, JsonObject p) {
        if (method.equals("device.bell.Chimes")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : array(db, "devices")) {
                JsonObject d = e.getAsJsonObject();
                if ("chime".equals(str(d, "type")) && str(d, "owner").equals(str(acc, "email"))) {
                    list.add(str(d, "deviceId"));
                }
            }
            JsonObject d = new JsonObject();
            d.add("bells", list);
            return ok(d);
        }
        JsonObject dev = device(str(p, "deviceId"));
        if (dev == null || !str(dev, "owner").equals(str(acc, "email")) && !sharedWith(dev, str(acc, "email"))) {
            return fail(NO_DEVICE, "The device does not exist");
        }
        JsonObject d = new JsonObject();
        if (method.equals("device.bell.List")) {
            d.add("bells", array(dev, "bells"));
        } else if (method.equals("device.bell.Bind")) {
            JsonObject bell = device(str(p, "bellId"));
            if (bell == null || !"chime".equals(str(bell, "type"))) {
                return fail(NO_DEVICE, "The chime does not exist");
            }
            if (!array(dev, "bells").contains(p.get("bellId"))) {
                array(dev, "bells").add(p.get("bellId"));
            }
        } else if (method.equals("device.bell.Doorbells")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : array(db, "devices")) {
                if (array(e.getAsJsonObject(), "bells").contains(dev.get("deviceId"))) {
                    list.add(str(e.getAsJsonObject(), "deviceId"));
                }
            }
            d.add("doorbells", list);
        } else if (method.equals("device.bell.Linkage")) {
            settings(dev).add("bellLinkage/" + str(p, "bellId"), p.get("enable"));
        } else if (method.equals("device.bell.GetRings")) {
            d.add("rings", array(dev, "rings"));
            d.addProperty("ring", dev.has("ring") ? dev.get("ring").getAsInt() : 0);
        } else if (method.equals("device.bell.SetRing")) {
            dev.add("ring", p.get("ring"));
        } else if (method.equals("device.bell.GetVolume")) {
            d.addProperty("volume", dev.has("volume") ? dev.get("volume").getAsInt() : 100);
        } else if (method.equals("device.bell.SetVolume")) {
            dev.add("volume", p.get("volume"));
        } else if (method.equals("device.GetUpgradeInfo")) {
            d.addProperty("canUpgrade", dev.has("upgradeVersion"));
            d.addProperty("version", str(dev, "upgradeVersion"));
        } else if (method.equals("device.Unbind")) {
            array(db, "devices").remove(dev);
        } else {
            return wifi(method, dev, p);
        }
        return ok(d);
    }

    /** The Wi-Fi of a platform-2 device ("wifi": enable, current, networks of the data). */
    private JsonObject wifi(String method, JsonObject dev, JsonObject p) {
        if (!dev.has("wifi")) {
            dev.add("wifi", new JsonObject());
        }
        JsonObject wifi = dev.getAsJsonObject("wifi");
        JsonObject d = new JsonObject();
        if (method.equals("device.wifi.Current")) {
            d.addProperty("ssid", str(wifi, "current"));
        } else if (method.equals("device.wifi.List")) {
            d.addProperty("enable", !wifi.has("enable") || wifi.get("enable").getAsBoolean());
            JsonArray list = new JsonArray();
            for (JsonElement e : array(wifi, "networks")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.remove("password");
                n.addProperty("quality", 100 + (n.has("rssi") ? n.get("rssi").getAsInt() : -50));
                list.add(n);
            }
            d.add("networks", list);
        } else if (method.equals("device.wifi.Enable")) {
            wifi.addProperty("enable", true);
        } else if (method.equals("device.wifi.Operate")) {
            JsonObject op = JsonParser.parseString(str(p, "operation")).getAsJsonObject();
            for (JsonElement e : array(wifi, "networks")) {
                if (str(e.getAsJsonObject(), "ssid").equals(str(op, "ssid"))) {
                    if (!str(e.getAsJsonObject(), "password").equals(str(op, "password"))) {
                        return fail("50015", "Wrong Wi-Fi password");
                    }
                    wifi.addProperty("current", str(op, "ssid"));
                    return ok(d);
                }
            }
            return fail("50014", "The network is out of reach");
        } else {
            return fail(NO_METHOD, "Unknown method " + method);
        }
        return ok(d);
    }

    /** A gateway's accessories ("accessories" of the data): rename, delete, siren, upgrade state and camera linkages. */
    private JsonObject accessories(String method, JsonObject dev, JsonObject p) {
        JsonObject d = new JsonObject();
        JsonArray aps = array(dev, "accessories");
        if (method.equals("device.ap.CloseSound")) {
            settings(dev).addProperty("sound", false);
            return ok(d);
        }
        if (method.equals("device.ap.Delete") && str(p, "apId").isEmpty()) {
            while (aps.size() > 0) {
                aps.remove(0);
            }
            return ok(d);
        }
        JsonObject ap = null;
        for (JsonElement e : aps) {
            if (str(e.getAsJsonObject(), "id").equals(str(p, "apId"))) {
                ap = e.getAsJsonObject();
            }
        }
        if (ap == null) {
            return fail(NO_DEVICE, "The accessory does not exist");
        }
        if (method.equals("device.ModifyApName")) {
            ap.addProperty("name", str(p, "name"));
        } else if (method.equals("device.ap.Delete")) {
            aps.remove(ap);
        } else if (method.equals("device.ap.GetUpgradeInfo")) {
            d.addProperty("canUpgrade", ap.has("upgradeVersion"));
            d.addProperty("currentVersion", str(ap, "version"));
            d.addProperty("upgradeVersion", ap.has("upgradeVersion") ? str(ap, "upgradeVersion") : str(ap, "version"));
            d.addProperty("upgradeDescription", "");
            d.addProperty("upgradeUrl", ap.has("upgradeVersion") ? "/firmware/" + str(ap, "id") + "/" + str(ap, "upgradeVersion") : "");
        } else if (method.equals("device.ap.Linkages")) {
            d.add("linkages", array(ap, "linkages"));
        } else if (method.equals("device.ap.AddLinkage")) {
            JsonObject l = p.getAsJsonObject("linkage");
            JsonArray list = array(ap, "linkages");
            for (JsonElement e : list.deepCopy()) {
                if (str(e.getAsJsonObject(), "linkDeviceId").equals(str(l, "oldLinkDeviceId"))
                        && str(e.getAsJsonObject(), "linkChannelId").equals(str(l, "oldLinkChannelId"))) {
                    list.remove(e);
                }
            }
            list.add(l);
        } else if (method.equals("device.ap.DeleteLinkages")) {
            for (JsonElement l : p.getAsJsonArray("linkages")) {
                for (JsonElement e : array(ap, "linkages").deepCopy()) {
                    if (str(e.getAsJsonObject(), "linkDeviceId").equals(str(l.getAsJsonObject(), "linkDeviceId"))
                            && str(e.getAsJsonObject(), "linkChannelId").equals(str(l.getAsJsonObject(), "linkChannelId"))) {
                        array(ap, "linkages").remove(e);
                    }
                }
            }
        } else {
            return fail(NO_METHOD, "Unknown method " + method);
        }
        return ok(d);
    }

    private JsonObject login(String user, String password) {
        String name = user.startsWith("account\\") ? user.substring("account\\".length()) : user;
        JsonObject acc = findAccount(name);
        if (acc == null) {
            return fail(NO_ACCOUNT, "The account does not exist");
        }
        if (!passwordMatches(password, str(acc, "password"))) {
            return fail(WRONG_PASSWORD, "Wrong account or password");
        }
        return ok(session(acc));
    }

    private JsonObject session(JsonObject acc) {
        if (!acc.has("token")) {
            acc.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        entry.addProperty("client", "phone");
        array(acc, "clientLogins").add(entry);
        JsonObject d = new JsonObject();
        d.addProperty("sessionId", UUID.randomUUID().toString());
        d.addProperty("username", str(acc, "email"));
        d.addProperty("token", str(acc, "token"));
        return d;
    }

    /** "account\\name" with the password, "token/name" with the token, or "name" with the secret key. */
    private JsonObject authenticate(String user, String password) {
        if (user.startsWith("token/")) {
            JsonObject acc = findAccount(user.substring("token/".length()));
            return acc != null && acc.has("token") && str(acc, "token").equals(password) ? acc : null;
        }
        if (user.startsWith("account\\")) {
            JsonObject acc = findAccount(user.substring("account\\".length()));
            return acc != null && passwordMatches(password, str(acc, "password")) ? acc : null;
        }
        JsonObject acc = findAccount(user);
        return acc != null && passwordMatches(password, str(acc, "secretKey")) ? acc : null;
    }

    private JsonObject userInfo(JsonObject acc, String host) {
        JsonObject u = new JsonObject();
        for (String k : new String[] {"userId", "nickName", "phone", "email", "country", "weixinName",
                "facebookName", "userIcon", "secretKey"}) {
            if (acc.has(k)) {
                u.add(k, acc.get(k));
            }
        }
        u.addProperty("entryUrl", "http://" + host);
        return u;
    }

    private JsonObject servers(String host) {
        String h = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        int port = host.contains(":") ? Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)) : 80;
        JsonArray list = new JsonArray();
        // One server, this machine, under the blank type the app's server check reads
        JsonObject s = new JsonObject();
        s.addProperty("type", "");
        s.addProperty("ip", h);
        s.addProperty("host", h);
        s.addProperty("port", port);
        s.addProperty("p2pKey", "standin");
        list.add(s);
        JsonObject d = new JsonObject();
        d.add("services", list);
        return d;
    }

    private JsonObject thirdAccount(JsonObject p) {
        for (JsonElement e : array(db, "accounts")) {
            JsonObject acc = e.getAsJsonObject();
            JsonObject third = acc.has("thirdAccounts") ? acc.getAsJsonObject("thirdAccounts") : new JsonObject();
            if (third.has(str(p, "type")) && str(third, str(p, "type")).equals(str(p, "authCode"))) {
                return acc;
            }
        }
        return null;
    }

    private JsonObject findAccount(String name) {
        for (JsonElement e : array(db, "accounts")) {
            JsonObject acc = e.getAsJsonObject();
            if (name.length() > 0 && (name.equalsIgnoreCase(str(acc, "email")) || name.equals(str(acc, "phone")))) {
                return acc;
            }
        }
        return null;
    }

    private JsonObject device(String deviceId) {
        for (JsonElement e : array(db, "devices")) {
            if (str(e.getAsJsonObject(), "deviceId").equals(deviceId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean sharedWith(JsonObject dev, String email) {
        for (JsonElement s : array(dev, "shares")) {
            if (str(s.getAsJsonObject(), "account").equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject settings(JsonObject dev) {
        if (!dev.has("settings")) {
            dev.add("settings", new JsonObject());
        }
        return dev.getAsJsonObject("settings");
    }

    /** A device's motion regions before any are saved: each off, range 50; a DB11 doorbell has 3 regions, other devices 5. */
    private static JsonArray motionRegions(JsonObject dev) {
        JsonArray regions = new JsonArray();
        for (int i = str(dev, "model").toUpperCase().startsWith("DB11") ? 3 : 5; i > 0; i--) {
            regions.add(false);
        }
        JsonArray v = new JsonArray();
        v.add(regions);
        v.add(50);
        return v;
    }

    private static JsonObject setting(JsonObject dev, String name, String ch) {
        JsonElement e = settings(dev).get(name + "/" + ch);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The stored password sent as it is, or as lower-case hex SHA-256 or MD5. */
    private static boolean passwordMatches(String given, String stored) {
        return stored.length() > 0 && (given.equals(stored) || given.equalsIgnoreCase(hex("SHA-256", stored))
                || given.equalsIgnoreCase(hex("MD5", stored)));
    }

    static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray array(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonArray()) {
            o.add(name, new JsonArray());
        }
        return o.getAsJsonArray(name);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject ok(JsonObject data) {
        JsonObject a = new JsonObject();
        a.addProperty("code", OK);
        a.addProperty("desc", "OK");
        a.add("data", data);
        return a;
    }

    static JsonObject fail(String code, String desc) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("desc", desc);
        return a;
    }

    private static JsonObject result(boolean value) {
        JsonObject d = new JsonObject();
        d.addProperty("result", value);
        return ok(d);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
