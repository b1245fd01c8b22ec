package com.company.NetSDK;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the device SDK (NetSDK) stand-in: the cameras, held in memory. load() reads the
 * "devices" of the data file that the cloud stand-in also reads (deviceId, username, password,
 * channels [{channelId, name}], sdRecords [{channelId, startTime, endTime, type}], online, and
 * optional sdcardMB (the storage card's size), wifi {enable, current, networks}, ringFiles,
 * cable, asleep); a device that is not online answers no login or search, one asleep no login
 * until it is woken (wake), one with "cable": false is on the LAN only once it has joined a
 * Wi-Fi network (smartConfig); one without a password is uninitialized. Each device gets a LAN
 * address, a MAC and a local P2P port (what the P2P stand-in hands to the app for a device
 * login on 127.0.0.1).
 */
public class DeviceStore {

    static final int FIRST_PORT = 37000;

    static class Device {
        String id, user = "admin", password = "", ip, mac;
        boolean online = true, cable = true, asleep;
        int port, initStatus;
        long cardMB;                                         // the storage card's size, 0 for none
        List<Integer> channels = new ArrayList<Integer>();
        List<long[]> records = new ArrayList<long[]>();      // {channel, start ms, end ms, type}
        Map<String, String> configs = new HashMap<String, String>();
        JsonObject wifi = new JsonObject();                  // {enable, current, networks [{ssid, password, authMode, encrAlgr, rssi}]}
        List<String> ringFiles = new ArrayList<String>();
        List<String> ptz = new ArrayList<String>();                // "channel:command:param1:param2:start|stop"
        String recordKey;                                    // the user's record key, null for the serial
    }

    private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private static final Map<Long, Device> logins = new HashMap<Long, Device>();
    private static long nextHandle = 1000;

    /** Replaces the devices with those of the data file; logins made before are dropped. */
    public static synchronized void load(File dataFile) throws IOException {
        devices.clear();
        logins.clear();
        Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray list = root.has("devices") ? root.getAsJsonArray("devices") : new JsonArray();
            for (JsonElement e : list) {
                add(e.getAsJsonObject());
            }
        } finally {
            reader.close();
        }
    }

    private static void add(JsonObject o) {
        Device d = new Device();
        int n = devices.size();
        d.id = o.get("deviceId").getAsString();
        if (o.has("username")) d.user = o.get("username").getAsString();
        if (o.has("password")) d.password = o.get("password").getAsString();
        if (o.has("online")) d.online = o.get("online").getAsBoolean();
        if (o.has("sdcardMB")) d.cardMB = o.get("sdcardMB").getAsLong();
        if (o.has("cable")) d.cable = o.get("cable").getAsBoolean();
        if (o.has("asleep")) d.asleep = o.get("asleep").getAsBoolean();
        d.ip = "192.168.1." + (100 + n);
        d.mac = String.format(Locale.US, "02:00:00:00:%02x:%02x", n / 256, n % 256);
        d.initStatus = d.password.isEmpty() ? 1 : 2;
        d.port = FIRST_PORT + n;
        if (o.has("channels")) {
            for (JsonElement c : o.getAsJsonArray("channels")) {
                d.channels.add(c.getAsJsonObject().get("channelId").getAsInt());
            }
        }
        if (o.has("sdRecords")) {
            for (JsonElement r : o.getAsJsonArray("sdRecords")) {
                JsonObject ro = r.getAsJsonObject();
                long type = "alarm".equals(ro.get("type").getAsString()) ? 1 : 0;
                d.records.add(new long[]{ro.get("channelId").getAsLong(), time(ro.get("startTime")), time(ro.get("endTime")), type});
            }
        }
        if (o.has("wifi")) {
            d.wifi = o.getAsJsonObject("wifi");
        }
        if (o.has("ringFiles")) {
            for (JsonElement r : o.getAsJsonArray("ringFiles")) {
                d.ringFiles.add(r.getAsString());
            }
        }
        devices.put(d.id, d);
    }

    /** A time "yyyy-MM-dd HH:mm:ss" as epoch milliseconds. */
    private static long time(JsonElement e) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(e.getAsString()).getTime();
        } catch (ParseException ex) {
            throw new IllegalArgumentException("bad time " + e, ex);
        }
    }

    /** The local P2P port that stands for the device, 0 for an unknown device. */
    public static synchronized int getPort(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? 0 : d.port;
    }

    /** The key the device keeps its records under: the user's (setRecordKey), else its serial. */
    public static synchronized String getRecordKey(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null || d.recordKey == null ? deviceId : d.recordKey;
    }

    public static synchronized void setRecordKey(String deviceId, String key) {
        Device d = devices.get(deviceId);
        if (d != null) {
            d.recordKey = key;
        }
    }

    /** The PTZ commands the device got, oldest first ("channel:command:param1:param2:start|stop"). */
    public static synchronized List<String> getPtzCommands(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? new ArrayList<String>() : new ArrayList<String>(d.ptz);
    }

    /** The devices that are online. */
    static synchronized List<Device> online() {
        List<Device> list = new ArrayList<Device>();
        for (Device d : devices.values()) {
            if (d.online) {
                list.add(d);
            }
        }
        return list;
    }

    /** The online devices that a LAN search finds: those with a cable in and those on a Wi-Fi network. */
    static synchronized List<Device> onLan() {
        List<Device> list = new ArrayList<Device>();
        for (Device d : online()) {
            if (d.cable || !INetSDK.text(d.wifi, "current").isEmpty()
                    && (!d.wifi.has("enable") || d.wifi.get("enable").getAsBoolean())) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * What a smart-config sender hands the device: it joins the network when it sees it and the
     * password is that network's, else stays off it.
     */
    public static synchronized void smartConfig(String deviceId, String ssid, String password) {
        Device d = devices.get(deviceId);
        JsonObject net = d == null || !d.online ? null : INetSDK.network(d, ssid);
        if (net != null && INetSDK.text(net, "password").equals(password)) {
            d.wifi.addProperty("current", ssid);
            d.wifi.addProperty("enable", true);
        }
    }

    /** Wakes a sleeping (battery) device up, as the P2P wake-up call does. */
    public static synchronized void wake(String deviceId) {
        Device d = devices.get(deviceId);
        if (d != null) {
            d.asleep = false;
        }
    }

    /** The online device, not asleep, at a local P2P port (ip 127.0.0.1) or at its LAN address. */
    static synchronized Device find(String ip, int port) {
        for (Device d : online()) {
            if (!d.asleep && ("127.0.0.1".equals(ip) ? d.port == port : d.ip.equals(ip))) {
                return d;
            }
        }
        return null;
    }

    static synchronized Device byMac(String mac) {
        for (Device d : online()) {
            if (d.mac.equalsIgnoreCase(mac)) {
                return d;
            }
        }
        return null;
    }

    static synchronized long login(Device d) {
        long handle = nextHandle++;
        logins.put(handle, d);
        return handle;
    }

    static synchronized boolean logout(long handle) {
        return logins.remove(handle) != null;
    }

    static synchronized Device byHandle(long handle) {
        return logins.get(handle);
    }
}
