/*
 * Queries pedestrian counts for a channel, page by page. build serializes data with Gson and hands
 * it, with the method name and a fixed code string, to buildSaasApi; the Response from
 * createResponse parses the reply into a list of DetailElement entries, each a time span with its
 * count.
 */
package com.telberen.client.api.things.numberstat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.TelberenResponse;
import com.telberen.client.SaasApiRequest;
import com.telberen.client.SaasApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetPedestrianData extends SaasApiRequest {
    public GetPedestrianData.RequestData data = new GetPedestrianData.RequestData();

    @Override
    public boolean build() {
        return buildSaasApi( "things.numberstat.GetPedestrianData", (new Gson()).toJson(this.data), "876052" );
    }

    @Override
    public TelberenResponse createResponse() {
        return new GetPedestrianData.Response();
    }

    /**
     * The four int fields are always sent, so unset action, pageNum, numsPerPage and order go out
     * as 0; set pageNum and numsPerPage before build. Local and UTC time bounds are each sent only
     * when set, as null Strings are omitted.
     */
    public static class RequestData {
        public String deviceId;
        //通道id
        public String channelId;
        //查询行为
        public int action;
        //本地时间开始点
        public String beginTime;
        //本地时间结束点
        public String endTime;
        //UTC时间开始点
        public String beginUtcTime;
        //UTC时间结束点
        public String endUtcTime;
        //第几页
        public int pageNum;
        //每页显示的条数
        public int numsPerPage;
        //以升序或是降序展示
        public int order;
    }

    /**
     * detail starts empty, so a reply without a detail key yields an empty list, not null.
     */
    public static class ResponseData {
        //返回消息体
        public List<GetPedestrianData.ResponseData.DetailElement> detail = new ArrayList<>();

        public static class DetailElement {
            //本地时间开始点
            public String beginTime;
            //本地时间结束点
            public String endTime;
            //UTC时间开始点
            public String beginUtcTime;
            //UTC时间结束点
            public String endUtcTime;
            //总数
            public int number;
        }
    }

    public static class Response extends SaasApiResponse {
        public GetPedestrianData.ResponseData data;

        @Override
        public void parseData(JSONObject data) {
            Gson gson = new Gson();

            try {
                this.data = gson.fromJson(data.toString(), GetPedestrianData.ResponseData.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
