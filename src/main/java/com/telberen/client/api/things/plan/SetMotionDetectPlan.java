/*
 * Writes a channel's motion detect plan as a list of rules. build serializes data, rules included,
 * with Gson and hands it, with the method name and a fixed code string, to buildSaasApi; the
 * Response from createResponse parses the reply.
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

public class SetMotionDetectPlan extends SaasApiRequest {
    public SetMotionDetectPlan.RequestData data = new SetMotionDetectPlan.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.plan.SetMotionDetectPlan", (new Gson()).toJson(this.data), "805504" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new SetMotionDetectPlan.Response();
    }

    public static class RequestData {
        public String deviceId;
        public String channelId;
        /**
         * Starts empty, so add RulesElement entries before build; left empty, the body carries
         * "rules":[].
         */
        public List<SetMotionDetectPlan.RequestData.RulesElement> rules = new ArrayList<>();

        /**
         * Fields left null are omitted from each rule's JSON object.
         */
        public static class RulesElement {
            public String beginTime;
            public String endTime;
            public String period;
        }
    }

    public static class ResponseData {
        /**
         * Set only from a matching reply key, otherwise 0.
         */
        public int _nouse;
    }

    public static class Response extends SaasApiResponse {
        public SetMotionDetectPlan.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), SetMotionDetectPlan.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
