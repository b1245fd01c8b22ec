package com.mm.easy4IpApi;

import com.company.NetSDK.DeviceStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native P2P/cloud component (Easy4IpComponentApi): AES through javax.crypto
 * (the key string hashed to 32 bytes, SHA-256, for the 256 variants and to 16 bytes, MD5, for
 * AesEncrypt; cipher text as Base64), server settings kept as given, an alarm's pictures and records
 * asked of the cloud stand-in at the file server setting, other device calls answered with
 * {"code":20000} JSON, the app's success code; DeviceWakeUp wakes the device stand-in's device,
 * and the record key is kept by the device stand-in's device.
 */
public class Easy4IpComponentApi {

    private static final Easy4IpComponentApi instance = new Easy4IpComponentApi();
    private static final String OK = "{\"code\":20000}";

    /** What the set-up calls were given: "init", "ssl", "clientInfo", "userAgent", "token", "ca", and "<name>Svr" as "ip:port". */
    public final Map<String, String> settings = new HashMap<String, String>();

    public static Easy4IpComponentApi instance() {
        return instance;
    }

    public String AesEncrypt256(String key, String text) {
        return encrypt("SHA-256", key, text);
    }

    public String AesDecrypt256(String key, String base64) {
        return decrypt("SHA-256", key, base64);
    }

    public String AesEncrypt(String key, String text) {
        return encrypt("MD5", key, text);
    }

    private static Cipher cipher(int mode, String digest, String key) throws Exception {
        byte[] k = MessageDigest.getInstance(digest).digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"));
        return c;
    }

    private static String encrypt(String digest, String key, String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, digest, key).doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    /** "" for text that is not this key's cipher text. */
    private static String decrypt(String digest, String key, String base64) {
        if (base64 == null || base64.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.getDecoder().decode(base64);
            return new String(cipher(Cipher.DECRYPT_MODE, digest, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public int InitEasy4IpSDK(String json) {
        settings.put("init", json);
        return 0;
    }

    public void SetUseSSL(boolean useSsl) {
        settings.put("ssl", String.valueOf(useSsl));
    }

    public void SetClientInfo(String json) {
        settings.put("clientInfo", json);
    }

    public void SetUserAgent(String json) {
        settings.put("userAgent", json);
    }

    public void SetToken(String token, String reserved, String secretKey) {
        settings.put("token", token);
    }

    public void SetCaInfo(boolean lanEncrypt, String caInfo) {
        settings.put("ca", caInfo);
    }

    private void server(String name, String ip, int port) {
        settings.put(name + "Svr", ip + ":" + port);
    }

    public void SetCfsSvrInfo(String ip, int port) { server("Cfs", ip, port); }

    public void SetApsSvrInfo(String ip, int port) { server("Aps", ip, port); }

    public void SetCSSvrInfo(String ip, int port) { server("CS", ip, port); }

    public void SetFaqSvrInfo(String ip, int port) { server("Faq", ip, port); }

    public void SetVqsSvrInfo(String ip, int port) { server("Vqs", ip, port); }

    public void SetUadSvrInfo(String ip, int port) { server("Uad", ip, port); }

    public void SetWebSvrInfo(String ip, int port) { server("Web", ip, port); }

    public void SetDusSvrInfo(String ip, int port) { server("Dus", ip, port); }

    public void SetMssSvrInfo(String ip, int port) { server("Mss", ip, port); }

    public void SetMtsSvrInfo(String ip, int port) { server("Mts", ip, port); }

    public void SetUsvSvrInfo(String ip, int port) { server("Usv", ip, port); }

    public String GetFaqSvrIp() {
        String s = settings.get("FaqSvr");
        return s == null ? "" : s.substring(0, s.lastIndexOf(':'));
    }

    public int GetFaqSvrPort() {
        String s = settings.get("FaqSvr");
        return s == null ? 0 : Integer.parseInt(s.substring(s.lastIndexOf(':') + 1));
    }

    public String DeviceWakeUp(String deviceSn, String reserved) {
        com.company.NetSDK.DeviceStore.wake(deviceSn);
        return OK;
    }

    /** Checks a password JSON against the device's record key (its serial until SetRecordCryptKey): 20000, or 40216 for a wrong one. */
    public String CheckRecordCryptKey(String deviceSn, String passwordJson) {
        String key = DeviceStore.getRecordKey(deviceSn);
        JsonObject o = JsonParser.parseString(passwordJson).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().equals(key)) {
                return OK;
            }
        }
        return "{\"code\":40216}";
    }

    public String SetRecordCryptKey(String deviceSn, String key) {
        DeviceStore.setRecordKey(deviceSn, key);
        return OK;
    }

    /**
     * The pictures and records of an alarm, asked of the cloud file server set by SetCfsSvrInfo:
     * {"code":20000,"pics":[addresses],"records":[record ids]}, or the cloud's error code.
     */
    public String QueryPicRecordInfo(String deviceSn, String channel, String alarmId, String reserved) {
        JsonObject params = new JsonObject();
        params.addProperty("deviceId", deviceSn);
        params.addProperty("channelId", channel);
        params.addProperty("alarmId", alarmId);
        JsonObject request = new JsonObject();
        request.add("params", params);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + settings.get("CfsSvr") + "/api/things.alarm.QueryPicRecordInfo").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"0".equals(answer.get("code").getAsString())) {
                return "{\"code\":" + answer.get("code").getAsString() + "}";
            }
            JsonObject data = answer.getAsJsonObject("data");
            data.addProperty("code", 20000);
            return data.toString();
        } catch (Exception e) {
            return "{\"code\":-1}";
        }
    }
}
