/*
 * Wraps the cloud call things.media.GetTalkTransferStreamUrl using the library
 * GetTalkTransferStreamUrl's request and reply types. build() sends data as JSON, and the Response
 * from createResponse() parses the reply.
 */
package com.lorreno.common.rest.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;
import com.telberen.client.TelberenResponse;
import com.telberen.client.api.things.media.GetTalkTransferStreamUrl;

import org.json.JSONObject;

/** Cloud request things.media.GetTalkTransferStreamUrl as RestApi sends it (the data of GetTalkTransferStreamUrl). */
public class GetTalkTransferStreamUrl_inside extends TelberenRequest_inside {
    /**
     * Filled by the caller, then serialized by build() as it stands at that moment.
     */
    public GetTalkTransferStreamUrl.RequestData data = new GetTalkTransferStreamUrl.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi("things.media.GetTalkTransferStreamUrl", new Gson().toJson(data), "767975");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class Response extends TelberenResponse_inside {
        public GetTalkTransferStreamUrl.ResponseData data;

        public Response() {
        }

        @Override
        public void parseData(JSONObject data) {
            try {
                // A reply Gson rejects only prints its trace, and data keeps its earlier value,
                // null for a new Response.
                this.data = new Gson().fromJson(data.toString(), GetTalkTransferStreamUrl.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
