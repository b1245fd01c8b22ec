package com.mm.android.logic.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the add-device flow knows of the device being added: its serial number, model (serial),
 * family and pairing mode as the cloud reports them, the accounts it is bound to, whether the cloud
 * knows it (devExist, "true"/"false"), the accessory class chosen for an accessory, its Wi-Fi band.
 */
public class AddDeviceInfo implements Serializable {

    /** How a device joins the network: its own hotspot (soft AP), a cable, or Wi-Fi. */
    public enum DevicePairMode {
        ap, wired, wifi
    }

    private String deviceSN;
    private String deviceSerial;
    private String deviceFamily;
    private List<String> users = new ArrayList<String>();
    private String devExist;
    private String mClass;
    private DevicePairMode pairMode;
    private int wifiBand;

    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public String getDeviceSerial() { return deviceSerial; }
    public void setDeviceSerial(String deviceSerial) { this.deviceSerial = deviceSerial; }
    public String getDeviceFamily() { return deviceFamily; }
    public void setDeviceFamily(String deviceFamily) { this.deviceFamily = deviceFamily; }
    public List<String> getUsers() { return users; }
    public String getDevExist() { return devExist; }
    public void setDevExist(String devExist) { this.devExist = devExist; }
    public String getmClass() { return mClass; }
    public void setmClass(String mClass) { this.mClass = mClass; }
    public DevicePairMode getPairMode() { return pairMode; }
    public void setPairMode(DevicePairMode pairMode) { this.pairMode = pairMode; }
    public int getWifiBand() { return wifiBand; }
    public void setWifiBand(int wifiBand) { this.wifiBand = wifiBand; }
}
