package com.lorreno.common.talk;

/**
 * Stand-in for the talk library's parameters (com.lorreno.common.talk): a NetSDK handle or a
 * stream URL, what AudioTalker checks; the encryption and audio format are taken and dropped.
 */
public class TalkerParam {
    long handle;
    String url;

    public TalkerParam(long handle, boolean withChannel, int channel, boolean autoDecideParam) {
        this.handle = handle;
    }

    public TalkerParam(String url, boolean encrypt, String psk, String user, String password) {
        this(url, Boolean.valueOf(encrypt), psk);
    }

    public TalkerParam(String url, Boolean encrypt, String psk) {
        this.url = url;
    }

    public void setSampleRate(int v) {
    }

    public void setSampleDepth(int v) {
    }

    public void setPackType(int v) {
    }

    public void setEncodeType(int v) {
    }
}
