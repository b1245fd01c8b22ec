/*
 * Wraps the cloud call things.media.GetRealTransferStreamUrl with the library
 * GetRealTransferStreamUrl's request and reply types. data becomes the body in build(), and
 * Response.parseData fills the reply data.
 */
package com.lorreno.common.rest.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;
import com.telberen.client.TelberenResponse;
import com.telberen.client.api.things.media.GetRealTransferStreamUrl;

import org.json.JSONObject;

/** Cloud request things.media.GetRealTransferStreamUrl as RestApi sends it (the data of GetRealTransferStreamUrl). */
public class GetRealTransferStreamUrl_inside extends TelberenRequest_inside {
    /**
     * The caller sets this before build(), since later changes are not in the body already built.
     */
    public GetRealTransferStreamUrl.RequestData data = new GetRealTransferStreamUrl.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi("things.media.GetRealTransferStreamUrl", new Gson().toJson(data), "853854");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class Response extends TelberenResponse_inside {
        public GetRealTransferStreamUrl.ResponseData data;

        public Response() {
        }

        @Override
        public void parseData(JSONObject data) {
            try {
                // Parsing goes through the reply's text. A JsonParseException is printed and
                // leaves data as it was, null for a new Response.
                this.data = new Gson().fromJson(data.toString(), GetRealTransferStreamUrl.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
