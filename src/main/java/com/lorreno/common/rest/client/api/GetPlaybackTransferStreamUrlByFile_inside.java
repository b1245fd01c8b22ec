/*
 * Wraps the cloud call things.media.GetPlaybackTransferStreamUrlByFile using the request and reply
 * types of the library's own GetPlaybackTransferStreamUrlByFile. build() turns data into the JSON
 * body, and the Response from createResponse() reads the reply back through Gson.
 */
package com.lorreno.common.rest.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorreno.common.rest.client.TelberenRequest_inside;
import com.lorreno.common.rest.client.TelberenResponse_inside;
import com.telberen.client.TelberenResponse;
import com.telberen.client.api.things.media.GetPlaybackTransferStreamUrlByFile;

import org.json.JSONObject;

/** Cloud request things.media.GetPlaybackTransferStreamUrlByFile as RestApi sends it (the data of GetPlaybackTransferStreamUrlByFile). */
public class GetPlaybackTransferStreamUrlByFile_inside extends TelberenRequest_inside {
    /**
     * Filled by the caller before build(), because build() serializes whatever the fields hold at
     * that moment.
     */
    public GetPlaybackTransferStreamUrlByFile.RequestData data = new GetPlaybackTransferStreamUrlByFile.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi("things.media.GetPlaybackTransferStreamUrlByFile", new Gson().toJson(data), "813809");
    }

    @Override
    public TelberenResponse createResponse() {
        return new Response();
    }

    public static class Response extends TelberenResponse_inside {
        public GetPlaybackTransferStreamUrlByFile.ResponseData data;

        public Response() {
        }

        @Override
        public void parseData(JSONObject data) {
            try {
                // A reply that Gson cannot map only prints its trace, and data then stays null for
                // a fresh Response.
                this.data = new Gson().fromJson(data.toString(), GetPlaybackTransferStreamUrlByFile.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
