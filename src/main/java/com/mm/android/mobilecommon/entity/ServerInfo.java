package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** One server from the cloud's server list: its type, address, port and P2P key. */
public class ServerInfo implements Serializable {
    private String type;
    private String ip;
    private int port;
    private String p2pKey;

    public String getType() { return type; }
    public String getIp() { return ip; }
    public int getPort() { return port; }
    public String getP2pKey() { return p2pKey; }
}
