package com.mm.player;

/** Stand-in for the player SDK's cloud-record play parameters (com.mm.player.CloudPlayParam): where a cloud video is and its keys. */
public class CloudPlayParam {
    String url, name, password, verifier, crypt, bucket, serverIp, serverPort, path, host, config, userKey;
    boolean play, cloudEnabled;

    public CloudPlayParam(String url, String name, String password, boolean play) {
        this.url = url;
        this.name = name;
        this.password = password;
        this.play = play;
    }

    public void setVerifier(String verifier) { this.verifier = verifier; }
    public void setCrypt(String crypt) { this.crypt = crypt; }
    public void setBucket(String bucket) { this.bucket = bucket; }
    public void setServerIp(String serverIp) { this.serverIp = serverIp; }
    public void setServerPort(String serverPort) { this.serverPort = serverPort; }
    public void setPath(String path) { this.path = path; }
    public void setHost(String host) { this.host = host; }
    public void setConfig(String config) { this.config = config; }
    public void setUserKey(String userKey) { this.userKey = userKey; }
    public void setCloudEnabled(boolean cloudEnabled) { this.cloudEnabled = cloudEnabled; }

    /** Whether a player can open the video: asked to play, with the stream password and the video's path. */
    public boolean isPlayable() {
        return play && password != null && password.length() > 0 && path != null && path.length() > 0;
    }
}
