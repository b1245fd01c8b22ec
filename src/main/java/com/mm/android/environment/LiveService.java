package com.mm.android.environment;

import com.mm.android.mobilecommon.entity.UniPublicLiveInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

/** A channel's public live share as the cloud keeps it ("live.GetPublicLive"). */
public class LiveService {

    public UniPublicLiveInfo getPublicLiveInfo(String deviceId, String channelId, int timeout) throws BusinessException {
        JSONObject d = CloudApi.call("live.GetPublicLive", timeout, "deviceId", deviceId, "channelId", channelId);
        UniPublicLiveInfo info = new UniPublicLiveInfo();
        info.setPage(d.optString("page"));
        info.setToken(d.optString("token"));
        info.setPublicExpire(d.optLong("publicExpire"));
        return info;
    }
}
