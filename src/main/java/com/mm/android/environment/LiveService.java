package com.mm.android.environment;

import android.os.Handler;

import com.mm.android.mobilecommon.entity.UniPublicLiveInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

/**
 * A channel's public live share as the cloud keeps it ("live.GetPublicLive", "live.SetPublicLive",
 * "live.ModifyPublicLive"): page address, token and expiry (seconds). The handler forms answer
 * what 1 with the UniPublicLiveInfo, or what 2 with the cloud's code in arg1.
 */
public class LiveService {

    public UniPublicLiveInfo getPublicLiveInfo(String deviceId, String channelId, int timeout) throws BusinessException {
        return parse(CloudApi.call("live.GetPublicLive", timeout, "deviceId", deviceId, "channelId", channelId));
    }

    public void queryPublicLive(final String channelUuid, final int index, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return getPublicLiveInfo(BackgroundCall.deviceOf(channelUuid), String.valueOf(index), BackgroundCall.TIMEOUT);
            }
        });
    }

    /** Shares the live video until endTime (seconds); 0 stops sharing. */
    public void setPublicLive(final String channelUuid, final int index, final long endTime, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return parse(CloudApi.call("live.SetPublicLive", BackgroundCall.TIMEOUT, "deviceId", BackgroundCall.deviceOf(channelUuid),
                        "channelId", String.valueOf(index), "endTime", endTime));
            }
        });
    }

    /** Moves the end of the share with this token to endTime (seconds). */
    public void modifyPublicLive(final String channelUuid, final String token, final int index, final long endTime, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return parse(CloudApi.call("live.ModifyPublicLive", BackgroundCall.TIMEOUT, "deviceId", BackgroundCall.deviceOf(channelUuid),
                        "channelId", String.valueOf(index), "token", token, "endTime", endTime));
            }
        });
    }

    private static UniPublicLiveInfo parse(JSONObject d) {
        UniPublicLiveInfo info = new UniPublicLiveInfo();
        info.setPage(d.optString("page"));
        info.setToken(d.optString("token"));
        info.setPublicExpire(d.optLong("publicExpire"));
        return info;
    }
}
