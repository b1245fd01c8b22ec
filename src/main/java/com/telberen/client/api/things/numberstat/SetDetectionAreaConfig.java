/*
 * Writes a channel's detection area: a direction and three points. build serializes data,
 * including the nested DetectionArea, with Gson and hands it, with the method name and a fixed
 * code string, to buildSaasApi; the Response from createResponse parses the reply.
 */
package com.telberen.client.api.things.numberstat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import org.json.JSONObject;

public class SetDetectionAreaConfig extends SaasApiRequest {
    //请求消息体
    public SetDetectionAreaConfig.RequestData data = new SetDetectionAreaConfig.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.numberstat.SetDetectionAreaConfig", (new Gson()).toJson(this.data), "780641" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new SetDetectionAreaConfig.Response();
    }

    /**
     * detectionArea is created up front, so callers can set data.detectionArea.pointA and the rest
     * directly without building the object first; its null fields are omitted from the JSON.
     */
    public static class RequestData
    {
        //通道ID
        public String channelId;
        //设备ID
        public String deviceId;
        //检测区域
        public SetDetectionAreaConfig.RequestData.DetectionArea detectionArea = new SetDetectionAreaConfig.RequestData.DetectionArea();

        public static class DetectionArea {
            //方向
            public String direction;
            public String pointA;
            public String pointB;
            public String pointC;
        }
    }

    public static class ResponseData {
        /**
         * Filled only from a matching reply key, otherwise 0.
         */
        public int _nouse;
    }

    public static class Response extends SaasApiResponse {
        public SetDetectionAreaConfig.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), SetDetectionAreaConfig.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

        }
    }
}
