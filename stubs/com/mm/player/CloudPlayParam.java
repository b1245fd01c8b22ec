package com.mm.player;

/**
 * Stand-in for the player SDK's cloud-record play parameters (com.mm.player.CloudPlayParam): it
 * keeps what isPlayable asks (play, the stream password, the video's path); the other keys the
 * real player uses to fetch the video are taken and dropped.
 */
public class CloudPlayParam {
    private final String password;
    private final boolean play;
    private String path;

    public CloudPlayParam(String url, String name, String password, boolean play) {
        this.password = password;
        this.play = play;
    }

    public void setVerifier(String verifier) { }
    public void setCrypt(String crypt) { }
    public void setBucket(String bucket) { }
    public void setServerIp(String serverIp) { }
    public void setServerPort(String serverPort) { }
    public void setPath(String path) { this.path = path; }
    public void setHost(String host) { }
    public void setConfig(String config) { }
    public void setUserKey(String userKey) { }
    public void setCloudEnabled(boolean cloudEnabled) { }

    /** Whether a player can open the video: asked to play, with the stream password and the video's path. */
    public boolean isPlayable() {
        return play && password != null && password.length() > 0 && path != null && path.length() > 0;
    }
}
