package com.lorreno.lcsdk;

/** Status values of the SDK: the stream resolution asked for. */
public class LCSDK_StatusCode {
    public enum STREAMMODE {
        STREAM_MAIN, STREAM_SUB
    }
}
