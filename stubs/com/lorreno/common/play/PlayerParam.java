package com.lorreno.common.play;

import com.google.gson.Gson;

/**
 * Stand-in for the native player's play parameters (com.lorreno.common.play.PlayerParam): one
 * source (an HLS/cloud stream, a NetSDK login handle, an RTSP URL or a local file), sent to
 * PlayWindow.playAsync as JSON. It keeps what the stand-in player checks, a stream's key among
 * them; stream ids, slice types and timeouts are taken and dropped.
 */
public class PlayerParam {
    static final int HLS = 2, NETSDK = 3, RTSP = 1, FILE = 4;

    int kind;
    String url, user, password, psk, context;
    boolean playback;
    double offset;
    long handle, startTime, endTime;

    /** A cloud (HLS) stream: session or m3u8 URL, host or slice prefix, key, offset s, slice type, stream id, token. */
    public PlayerParam(String url, String host, String psk, boolean encrypt, int offset, int timeout,
                       int sliceType, String streamId, String token) {
        kind = HLS;
        this.url = url;
        this.psk = psk;
        this.offset = offset;
        playback = true;
    }

    /** Live video over a NetSDK login handle. */
    public PlayerParam(int channel, int streamMode, long handle) {
        kind = NETSDK;
        this.handle = handle;
    }

    /** Device records over a NetSDK login handle, times in ms. */
    public PlayerParam(int channel, int streamMode, long handle, long startTime, long endTime, int recordType) {
        this(channel, streamMode, handle);
        this.startTime = startTime;
        this.endTime = endTime;
        playback = true;
    }

    /** An RTSP stream from the cloud relay (MTS). */
    public PlayerParam(boolean playback, String url, boolean encrypt, String psk, double offset) {
        this(playback, url, null, null, encrypt, psk, offset);
    }

    /** An RTSP stream, through a P2P tunnel when user and password are given. */
    public PlayerParam(boolean playback, String url, String user, String password, boolean encrypt, String psk,
                       double offset) {
        kind = RTSP;
        this.playback = playback;
        this.url = url;
        this.user = user;
        this.password = password;
        this.psk = psk;
        this.offset = offset;
    }

    /** A local video file. */
    public PlayerParam(String path) {
        kind = FILE;
        url = path;
        playback = true;
    }

    /** The play context the player's callbacks carry. */
    public void setContext(String context) {
        this.context = context;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
