package com.company.NetSDK;

/** Stand-in for the device SDK's (NetSDK) input of INetSDK.InitDevAccountByIP (zero-padded byte arrays). */
public class NET_IN_INIT_DEVICE_ACCOUNT {
    public byte[] szMac = new byte[40];
    public byte[] szUserName = new byte[128];
    public byte[] szPwd = new byte[128];
    public byte[] szCellPhone = new byte[32];
    public byte[] szMail = new byte[64];
    public byte byPwdResetWay;
}
