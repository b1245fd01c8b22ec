/*
 * Sends the call that closes a transfer stream and reads its reply. build serializes data with
 * Gson and hands it, with the method name and a fixed code string, to buildSaasApi, so data must
 * be filled first; createResponse supplies the Response whose parseData fills ResponseData.
 */
package com.telberen.client.api.things.media;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class CloseTransferStreamUrl extends SaasApiRequest {
    public CloseTransferStreamUrl.RequestData data = new CloseTransferStreamUrl.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.media.CloseTransferStreamUrl", (new Gson()).toJson(this.data), "813269" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new CloseTransferStreamUrl.Response();
    }

    /**
     * Gson always writes the int type, so an unset one goes out as "type":0; null String fields
     * are left out of the JSON.
     */
    public static class RequestData {
        //设备ID
        public String deviceId;

        // 用户类型
        public String ownerType;

        // 通道ID
        public String channelId;

        // 关闭流类型
        public int type;
    }

    public static class Response extends SaasApiResponse {
        public CloseTransferStreamUrl.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), CloseTransferStreamUrl.ResponseData.class);
            } catch (JsonParseException e) {
                // A bad reply only prints its trace, and data then stays null on a fresh Response.
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        public int _nouse;
    }
}
