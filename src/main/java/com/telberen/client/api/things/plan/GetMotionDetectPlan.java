/*
 * Reads a channel's motion detect plan as a list of rules. build serializes data with Gson and
 * hands it, with the method name and a fixed code string, to buildSaasApi; the Response from
 * createResponse parses the reply into ResponseData.
 */
package com.telberen.client.api.things.plan;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetMotionDetectPlan extends SaasApiRequest {
    //请求消息体
    public GetMotionDetectPlan.RequestData data = new GetMotionDetectPlan.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.plan.GetMotionDetectPlan", (new Gson()).toJson(this.data), "805495" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new GetMotionDetectPlan.Response();
    }

    public static class RequestData {
        public String deviceId;
        //通道口
        public String channelId;
    }

    public static class ResponseData {
        /**
         * Starts empty, so a reply without a rules key gives an empty list rather than null.
         */
        public List<GetMotionDetectPlan.ResponseData.RulesElement> rules = new ArrayList<>();

        /**
         * Each rule holds its begin time, end time and period as strings, passed through unparsed.
         */
        public static class RulesElement {
            //开始时间
            public String beginTime;
            //结束时间
            public String endTime;
            //周期
            public String period;
        }
    }

    public static class Response extends SaasApiResponse {
        public GetMotionDetectPlan.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), GetMotionDetectPlan.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
