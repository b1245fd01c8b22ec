package com.mm.easy4ip.dhcommonlib.p2plogin;

/** Stand-in for the P2P module's device login: the NetSDK handle and the key that P2pLoginManager2.release takes. */
public class P2pLoginInfo {
    public long loginHandle;
    public String loginKey;
}
