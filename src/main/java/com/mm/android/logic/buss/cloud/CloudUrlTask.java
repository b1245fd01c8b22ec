package com.mm.android.logic.buss.cloud;

import android.os.Handler;
import android.os.Looper;

import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.exception.BusinessException;

/**
 * Turns a cloud resource's verifier into the address it plays or shows from: a picture's verifier
 * is its address already; a video's is its record id, which the cloud resolves. The result reaches
 * the callback on the main thread: 0 and the address, or the cloud's error code.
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
}
