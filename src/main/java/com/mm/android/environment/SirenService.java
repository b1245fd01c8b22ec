package com.mm.android.environment;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.SoundCameraStatusInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The siren of a sound-light camera, kept by the cloud ("siren.Start", "siren.Stop",
 * "siren.Query"). Each answers a SoundCameraStatusInfo: the siren's seconds left (-1 off), the
 * white light, and the client time sent with the request ("yyyyMMddTHHmmss", local) in ms.
 */
public class SirenService {

    public void startSiren(String channelUuid, String clientTime, Handler handler) {
        call("siren.Start", channelUuid, clientTime, handler);
    }

    public void stopSiren(String channelUuid, Handler handler) {
        call("siren.Stop", channelUuid, "", handler);
    }

    public void querySirenStatus(String channelUuid, String clientTime, Handler handler) {
        call("siren.Query", channelUuid, clientTime, handler);
    }

    private static void call(final String method, final String channelUuid, final String clientTime, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                JSONObject d = CloudApi.call(method, BackgroundCall.TIMEOUT, "deviceId", BackgroundCall.deviceOf(channelUuid),
                        "channelUuid", channelUuid, "clientTime", clientTime);
                SoundCameraStatusInfo info = new SoundCameraStatusInfo();
                info.setDeviceId(d.optString("deviceId"));
                info.setCountDownTime(d.optInt("countDown", -1));
                info.setWhiteLightOn(d.optBoolean("whiteLight"));
                long sent = System.currentTimeMillis();
                try {
                    sent = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).parse(d.optString("clientTime")).getTime();
                } catch (ParseException e) {
                    // no client time echoed: counted as sent now
                }
                info.setClientLocalTime(sent);
                return info;
            }
        });
    }
}
