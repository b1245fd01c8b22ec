package com.mm.camera;

/** Stand-in for the player SDK's window source (com.mm.camera.WindowInfo): a device channel and its stream type. */
public class WindowInfo extends CameraInfo {
    public DeviceKey deviceKey;
    public int channelNum;
    public int streamType;

    public int getChannelNum() {
        return channelNum;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
