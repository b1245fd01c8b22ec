package com.mm.easy4IpApi;

/** Stand-in for the native SDK's upgrade listener: errors, step progress, the end and status texts. */
public interface IAppListener {
    void onError(int status, int errorid);

    void onPrgress(int status, int progress);

    void onUpgradeFinshed();

    void onUpgradeStatus(String sn, String status, String prgress);
}
