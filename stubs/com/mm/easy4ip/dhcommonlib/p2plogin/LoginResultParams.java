/*
 * A device login result that Gson maps by field name; only the login handle, held as a string, has
 * a getter.
 */
package com.mm.easy4ip.dhcommonlib.p2plogin;

/** Stand-in for the P2P module's device login result, handed to it as JSON (Gson field names). */
public class LoginResultParams {
    private int chanNum;
    private String loginhandle;
    private String deviceSn;
    private int diskNum;
    private int DVRType;
    private int inPortNum;
    private int outPortNum;
    private Integer error;
    private int leftLogTimes;
    private int limitLoginTime;
    private int lockLeftTime;

    public void setChanNum(int chanNum) { this.chanNum = chanNum; }

    public String getLoginhandle() { return loginhandle; }

    public void setLoginhandle(String loginhandle) { this.loginhandle = loginhandle; }

    public void setDeviceSn(String deviceSn) { this.deviceSn = deviceSn; }

    public void setDiskNum(int diskNum) { this.diskNum = diskNum; }

    public void setDVRType(int DVRType) { this.DVRType = DVRType; }

    public void setInPortNum(int inPortNum) { this.inPortNum = inPortNum; }

    public void setOutPortNum(int outPortNum) { this.outPortNum = outPortNum; }

    public void setError(Integer error) { this.error = error; }

    public void setLeftLogTimes(int leftLogTimes) { this.leftLogTimes = leftLogTimes; }

    public void setLimitLoginTime(int limitLoginTime) { this.limitLoginTime = limitLoginTime; }

    public void setLockLeftTime(int lockLeftTime) { this.lockLeftTime = lockLeftTime; }
}
