package com.telberen.client;

/**
 * Base of every cloud answer: the HTTP status and the envelope's code and desc
 * ({"code":"0","desc":"...","data":{...}}; code "0" means success, other codes are numbers).
 */
public abstract class TelberenResponse {
    int httpCode;
    int apiRetCode = -1;
    String desc = "";

    /** The HTTP status, 200 when the server answered. */
    public int getCode() {
        return httpCode;
    }

    /** The envelope's code as a number, -1 when it is missing or not a number. */
    public int getApiRetCode() {
        return apiRetCode;
    }

    public String getDesc() {
        return desc;
    }
}
