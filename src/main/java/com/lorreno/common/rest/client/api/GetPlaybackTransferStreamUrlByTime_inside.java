/*
 * Wraps the cloud call things.media.GetPlaybackTransferStreamUrlByTime using the library
 * GetPlaybackTransferStreamUrlByTime's RequestData and ResponseData. build() serializes data as
 * the body, and the Response made by createResponse() maps the reply JSON back.
 */
package com.lorreno.common.rest.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;
import com.telberen.client.TelberenResponse;
import com.telberen.client.api.things.media.GetPlaybackTransferStreamUrlByTime;

import org.json.JSONObject;

/** Cloud request things.media.GetPlaybackTransferStreamUrlByTime as RestApi sends it (the data of GetPlaybackTransferStreamUrlByTime). */
public class GetPlaybackTransferStreamUrlByTime_inside extends TelberenRequest_inside {
    /**
     * Set every field the call needs before build(), because the JSON body is taken from this
     * object only then.
     */
    public GetPlaybackTransferStreamUrlByTime.RequestData data = new GetPlaybackTransferStreamUrlByTime.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi("things.media.GetPlaybackTransferStreamUrlByTime", new Gson().toJson(data), "813809");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class Response extends TelberenResponse_inside {
        public GetPlaybackTransferStreamUrlByTime.ResponseData data;

        public Response() {
        }

        @Override
        public void parseData(JSONObject data) {
            try {
                // On a JsonParseException the trace is printed and data keeps its prior value,
                // null when nothing parsed.
                this.data = new Gson().fromJson(data.toString(), GetPlaybackTransferStreamUrlByTime.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
