/*
 * Requests a playback URL for a channel over a time span. build serializes data with Gson and
 * hands it, with the method name and the same fixed code string as the by-file call, to
 * buildSaasApi; the Response from createResponse maps the reply onto ResponseData.
 */
package com.telberen.client.api.things.media;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class GetPlaybackTransferStreamUrlByTime extends SaasApiRequest {
    public GetPlaybackTransferStreamUrlByTime.RequestData data = new GetPlaybackTransferStreamUrlByTime.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.media.GetPlaybackTransferStreamUrlByTime", (new Gson()).toJson(this.data), "813809" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new GetPlaybackTransferStreamUrlByTime.Response();
    }

    /**
     * startTime and endTime are passed through as the given strings, with no format or order check
     * here.
     */
    public static class RequestData {
        public String deviceId;
        public String channelId;
        //是否加密
        public String encrypt;
        //开始时间
        public String startTime;
        //结束时间
        public String endTime;
    }

    public static class Response extends SaasApiResponse {
        public GetPlaybackTransferStreamUrlByTime.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), GetPlaybackTransferStreamUrlByTime.ResponseData.class);
            } catch (JsonParseException e) {
                // A parse error is only printed, leaving data null on a fresh Response.
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        public String resource;
    }
}
