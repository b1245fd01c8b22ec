/*
 * Reads a channel's detection area: a direction and three points. build serializes data with Gson
 * and hands it, with the method name and a fixed code string, to buildSaasApi; the Response from
 * createResponse parses the reply into ResponseData and its nested DetectionArea.
 */
package com.telberen.client.api.things.numberstat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class GetDetectionAreaConfig extends SaasApiRequest {
    public GetDetectionAreaConfig.RequestData data = new GetDetectionAreaConfig.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.numberstat.GetDetectionAreaConfig", (new Gson()).toJson(this.data), "780789" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new GetDetectionAreaConfig.Response();
    }

    public static class RequestData {
        //设备id
        public String deviceId;
        //通道id
        public String channelId;
    }

    /**
     * detectionArea starts as an empty object, so if the reply omits that key, callers get an
     * object with null fields rather than a null reference.
     */
    public static class ResponseData {
        //检测区域
        public GetDetectionAreaConfig.ResponseData.DetectionArea detectionArea = new GetDetectionAreaConfig.ResponseData.DetectionArea();

        public static class DetectionArea {
            //方向
            public String direction;
            //A点
            public String pointA;
            //B点
            public String pointB;
            //C点
            public String pointC;
        }
    }

    public static class Response extends SaasApiResponse {
        public GetDetectionAreaConfig.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                // Gson maps the nested JSON object onto DetectionArea by key, and each of its four
                // fields is read as a String.
                this.data = gson.fromJson(data.toString(), GetDetectionAreaConfig.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        }
    }
}
