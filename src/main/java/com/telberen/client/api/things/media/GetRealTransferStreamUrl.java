/*
 * Requests a transfer stream URL for a device channel. build serializes data with Gson and hands
 * it, with the method name and a fixed code string, to buildSaasApi; the Response from
 * createResponse maps the reply onto ResponseData.
 */
package com.telberen.client.api.things.media;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class GetRealTransferStreamUrl extends SaasApiRequest {
    public GetRealTransferStreamUrl.RequestData data = new GetRealTransferStreamUrl.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.media.GetRealTransferStreamUrl", (new Gson()).toJson(this.data), "853854" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new GetRealTransferStreamUrl.Response();
    }

    /**
     * timeLimit and videoLimit are primitives, so Gson always sends them, as false and 0 when
     * unset, while null Strings such as streamId are omitted.
     */
    public static class RequestData {
        public String deviceId;
        public String channelId;
        // 播放链接地址有效期
        public boolean timeLimit;
        //播放链接视图信息
        public int videoLimit;
        //是否加密
        public String encrypt;
        // 用户类型
        public String ownerType;
        // 用户ID
        public String owner;
        public String streamId;
    }

    public static class Response extends SaasApiResponse {
        public GetRealTransferStreamUrl.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), GetRealTransferStreamUrl.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Null if the reply carries no resource key.
         */
        public String resource;
    }
}
