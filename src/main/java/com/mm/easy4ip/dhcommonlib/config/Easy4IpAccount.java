/*
 * Keeps a user name, password and server as immutable fields; Easy4IpConfig.getAccount builds a
 * new one on each call.
 */
package com.mm.easy4ip.dhcommonlib.config;

/** The P2P service account of Easy4IpConfig. */
public class Easy4IpAccount {
    private final String userName;
    private final String password;
    /**
     * A "host:port" text when built by Easy4IpConfig.getAccount.
     */
    private final String server;

    public Easy4IpAccount(String userName, String password, String server) {
        this.userName = userName;
        this.password = password;
        this.server = server;
    }

    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getServer() { return server; }
}
