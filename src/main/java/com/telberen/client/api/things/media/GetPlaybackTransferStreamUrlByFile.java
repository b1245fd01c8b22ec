/*
 * Requests a playback URL for one recorded file. build serializes data with Gson and hands it,
 * with the method name and a fixed code string, to buildSaasApi; the Response from createResponse
 * maps the reply onto ResponseData.
 */
package com.telberen.client.api.things.media;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class GetPlaybackTransferStreamUrlByFile extends SaasApiRequest {
    public GetPlaybackTransferStreamUrlByFile.RequestData data = new GetPlaybackTransferStreamUrlByFile.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.media.GetPlaybackTransferStreamUrlByFile", (new Gson()).toJson(this.data), "813809" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new GetPlaybackTransferStreamUrlByFile.Response();
    }

    /**
     * Every field is a String, so null ones are omitted: with only deviceId "d1" set, the body is
     * {"deviceId":"d1"}.
     */
    public static class RequestData {
        public String deviceId;
        //录像ID
        public String recordId;
        //是否加密
        public String encrypt;
    }

    public static class Response extends SaasApiResponse {
        public GetPlaybackTransferStreamUrlByFile.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), GetPlaybackTransferStreamUrlByFile.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ResponseData {
        /**
         * Null when the reply has no resource key, since Gson fills only the fields whose keys it
         * finds and skips other keys.
         */
        public String resource;
    }
}
