package com.mm.android.messagemodule.alarm;

import org.json.JSONException;
import org.json.JSONObject;

/** The fields of a push message body (JSON): its alarm type, the device or sender name, and who a device came from. */
public class AlarmMessageParams {
    private final JSONObject body;
    private String alarmType;

    private AlarmMessageParams(JSONObject body) {
        this.body = body;
    }

    /** Reads the type; a body without one is not a message. */
    public void parse() throws JSONException {
        alarmType = body.getString("type");
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getName() throws JSONException {
        return body.getString("name");
    }

    public String getFromName() throws JSONException {
        return body.getString("fromName");
    }

    public static class Builder {
        private final String json;

        public Builder(String json) {
            this.json = json;
        }

        public AlarmMessageParams build() throws JSONException {
            return new AlarmMessageParams(new JSONObject(json));
        }
    }
}
