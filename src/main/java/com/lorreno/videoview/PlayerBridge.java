package com.lorreno.videoview;

/**
 * A device channel to play: device id and channel, its serial (for the talk key), account and
 * password, and how it is reached (channel type below 2: NetSDK login; else cloud/P2P).
 */
public class PlayerBridge implements PlayerSetting {
    private final String deviceId;
    private final int channel;
    private final int channelType;
    private final String serial;
    private final String user;
    private final String password;
    private final boolean secure;
    private final boolean canTalk;
    private BridgeProperties properties;
    private String param;

    public PlayerBridge(String deviceId, int channel, int channelType, String serial, String user,
                        String password, boolean secure, boolean canTalk) {
        this.deviceId = deviceId;
        this.channel = channel;
        this.channelType = channelType;
        this.serial = serial;
        this.user = user;
        this.password = password;
        this.secure = secure;
        this.canTalk = canTalk;
        properties = new BridgeProperties(deviceId + "/" + channel);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getSerial() {
        return serial;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** Whether the stream is encrypted with the device's own key. */
    public boolean isSecure() {
        return secure;
    }

    public BridgeProperties getProperties() {
        return properties;
    }

    public void setProperties(BridgeProperties properties) {
        this.properties = properties;
    }

    /** The talk state of the channel, null when it cannot talk. */
    public BridgeProperties getTalker() {
        return canTalk ? properties : null;
    }

    /** Extra play parameter (the stream key for encrypted streams). */
    public void setParam(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
