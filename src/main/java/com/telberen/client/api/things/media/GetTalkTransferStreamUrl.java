/*
 * Requests a talk transfer stream URL for a device. build serializes data with Gson and hands it,
 * with the method name and a fixed code string, to buildSaasApi; createResponse returns a new
 * Response whose parseData maps the reply onto ResponseData.
 */
package com.telberen.client.api.things.media;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class GetTalkTransferStreamUrl extends SaasApiRequest {
    public GetTalkTransferStreamUrl.RequestData data = new GetTalkTransferStreamUrl.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.media.GetTalkTransferStreamUrl", (new Gson()).toJson(this.data), "767975" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new GetTalkTransferStreamUrl.Response();
    }

    /**
     * Only deviceId and encrypt are sent, with no channel named; null fields are omitted from the
     * JSON.
     */
    public static class RequestData {
        public String deviceId;
        //是否加密
        public String encrypt;
    }

    public static class Response extends SaasApiResponse {
        public GetTalkTransferStreamUrl.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), GetTalkTransferStreamUrl.ResponseData.class);
            } catch (JsonParseException e) {
                // A malformed reply leaves data null after the trace is printed.
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        public String resource;
    }
}
