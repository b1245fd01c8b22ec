package com.lorreno.lcsdk.login;

/** One P2P or stream server from the cloud's server configuration (RestApi.GetServerConfig). */
public class ServerInfo {
    public String host;
    public String type;
    public int port;
}
