package com.telberen.client;

import org.json.JSONObject;

/** A cloud answer whose envelope "data" object is handed to parseData. */
public abstract class SaasApiResponse extends TelberenResponse {
    public abstract void parseData(JSONObject data);
}
