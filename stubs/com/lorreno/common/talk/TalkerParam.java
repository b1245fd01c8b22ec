package com.lorreno.common.talk;

/** Stand-in for the talk library's parameters (com.lorreno.common.talk): a NetSDK handle or a stream URL, and the audio format. */
public class TalkerParam {
    long handle;
    String url;
    boolean encrypt;
    String psk;
    int channel;
    int sampleRate, sampleDepth, packType, encodeType;

    public TalkerParam(long handle, boolean withChannel, int channel, boolean autoDecideParam) {
        this.handle = handle;
        this.channel = channel;
    }

    public TalkerParam(String url, boolean encrypt, String psk, String user, String password) {
        this(url, Boolean.valueOf(encrypt), psk);
    }

    public TalkerParam(String url, Boolean encrypt, String psk) {
        this.url = url;
        this.encrypt = encrypt != null && encrypt;
        this.psk = psk;
    }

    public void setSampleRate(int v) {
        sampleRate = v;
    }

    public void setSampleDepth(int v) {
        sampleDepth = v;
    }

    public void setPackType(int v) {
        packType = v;
    }

    public void setEncodeType(int v) {
        encodeType = v;
    }
}
