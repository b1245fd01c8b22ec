/*
 * Answers picture requests from the shared JSON store, reading it under the caller's lock so edits
 * elsewhere don't interleave. A request matches any listed picture whose address ends with its
 * path, and a later match replaces an earlier one. The image is one solid colour taken from the
 * path's hash, so the same path always gets the same colour. An unmatched path gets 404 with no
 * body.
 */
package com.standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud's alarm pictures: GET /alarm/{name}.jpg answers a small generated JPEG
 * for a path that an alarm message's "pictures" list (404 otherwise). A device with a "pictureKey"
 * has its pictures AES-128/CBC encrypted as its cameras send them: a random IV in front, the key
 * from the SHA-256 of the hex SHA-256 of pictureKey followed by the device serial. At start the
 * data's relative picture paths become this server's addresses.
 */
class AlarmPictures implements HttpHandler {
    private final Object lock;
    private final JsonObject db;

    AlarmPictures(Object lock, JsonObject db, int port) {
        this.lock = lock;
        this.db = db;
        for (JsonElement m : alarms()) {
            JsonArray pics = CloudServer.array(m.getAsJsonObject(), "pictures");
            for (int i = 0; i < pics.size(); i++) {
                if (pics.get(i).getAsString().startsWith("/")) {
                    pics.set(i, new com.google.gson.JsonPrimitive("http://127.0.0.1:" + port + pics.get(i).getAsString()));
                }
            }
        }
    }

    private JsonArray alarms() {
        return db.has("messages") ? CloudServer.array(db.getAsJsonObject("messages"), "alarm") : new JsonArray();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = null;
        String deviceId = null;
        synchronized (lock) {
            for (JsonElement e : alarms()) {
                JsonObject m = e.getAsJsonObject();
                for (JsonElement p : CloudServer.array(m, "pictures")) {
                    if (p.getAsString().endsWith(path)) {
                        deviceId = CloudServer.str(m, "deviceId");
                    }
                }
            }
            for (JsonElement e : CloudServer.array(db, "devices")) {
                if (CloudServer.str(e.getAsJsonObject(), "deviceId").equals(deviceId)) {
                    key = CloudServer.str(e.getAsJsonObject(), "pictureKey");
                }
            }
        }
        byte[] body = new byte[0];
        if (deviceId != null) {
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 36; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            body = key == null || key.isEmpty() ? out.toByteArray() : encrypt(out.toByteArray(), key, deviceId);
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(deviceId == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] encrypt(byte[] data, String password, String deviceId) throws IOException {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((CloudServer.hex("SHA-256", password) + deviceId).getBytes("UTF-8"));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(data);
            byte[] all = Arrays.copyOf(iv, 16 + enc.length);
            System.arraycopy(enc, 0, all, 16, enc.length);
            return all;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
