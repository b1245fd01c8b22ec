package com.lorreno.common.rest.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;
import com.telberen.client.TelberenResponse;

import org.json.JSONObject;

/** Cloud request things.media.GetPlaybackTransferStreamUrlByTime as RestApi sends it. */
public class GetPlaybackTransferStreamUrlByTime_inside extends TelberenRequest_inside {
    public RequestData data = new RequestData();

    @Override
    public boolean build() {
        return buildSaasApi("things.media.GetPlaybackTransferStreamUrlByTime", new Gson().toJson(data), "813809");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String startTime;
        public String endTime;
        public String encrypt;
    }

    public static class Response extends TelberenResponse_inside {
        public ResponseData data;

        public Response() {
        }

        @Override
        public void parseData(JSONObject data) {
            try {
                this.data = new Gson().fromJson(data.toString(), ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        public String resource;
    }
}
