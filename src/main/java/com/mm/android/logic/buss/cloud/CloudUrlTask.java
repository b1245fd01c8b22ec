package com.mm.android.logic.buss.cloud;

import android.os.Handler;
import android.os.Looper;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Turns a cloud resource's verifier into the address it plays or shows from: a picture's verifier
 * is its address already; a video's is its record id, which the cloud resolves, and whose file must
 * open with the key kept for the device (403 when the cloud refuses it). The result reaches the
 * callback on the main thread: 0 and the address, or the error code.
 */
public class CloudUrlTask {

    public interface Callback {
        void onPlayUrlResult(int result, String url, String verifier);

        void onPlayUrlStatus(boolean online, String verifier, String url);
    }

    private final Callback callback;
    private final String verifier;
    private final String deviceId;

    public CloudUrlTask(Callback callback, String verifier, String deviceId) {
        this.callback = callback;
        this.verifier = verifier;
        this.deviceId = deviceId;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                String url = verifier;
                if (verifier == null || !verifier.startsWith("http")) {
                    try {
                        url = CloudApi.call("things.media.GenerateRecordUrlById", 15000, "deviceId", deviceId,
                                "recordId", verifier).optString("url");
                        if (keyRefused(url)) {
                            result = HttpURLConnection.HTTP_FORBIDDEN;
                            url = "";
                        }
                    } catch (BusinessException e) {
                        result = e.errorCode;
                        url = "";
                    }
                }
                final int code = result;
                final String address = url;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPlayUrlResult(code, address, verifier);
                    }
                });
            }
        }).start();
    }

    /** Whether the cloud refuses the record's file to the device's kept key (an encrypted record, another key). */
    private boolean keyRefused(String url) {
        try {
            String key = AppEnvironment.passwordService().getCloudPassword(deviceId);
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
            try {
                return conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
