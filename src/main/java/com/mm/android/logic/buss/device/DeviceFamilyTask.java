package com.mm.android.logic.buss.device;

/** Reading a device's family from the cloud (DeviceFamilyManager.loadDeviceFamily); the answer's listener. */
public class DeviceFamilyTask {
    public interface OnFamilyLoadedListener {
        /** 20000 with the family ("A", "C", "Doorbell" ...) and its Wi-Fi band, else the cloud's error. */
        void onFamilyLoaded(int errorCode, String deviceFamily, int wifiBand);
    }
}
