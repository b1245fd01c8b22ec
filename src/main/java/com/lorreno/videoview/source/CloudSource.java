package com.lorreno.videoview.source;

import com.lorreno.videoview.CameraInfo;

/** A cloud record camera: its play parameter (record path), the access token, and whether cloud storage is on. */
public class CloudSource extends CameraInfo {
    private final String token;
    private final boolean enabled;
    private String param;

    public CloudSource(String token, boolean enabled) {
        this.token = token;
        this.enabled = enabled;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
