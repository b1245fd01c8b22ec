package com.mm.android.logic.db;

import java.util.List;

/** The account's stored devices, keyed by serial number. */
public class DeviceManager {
    private static DeviceManager instance;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public Device getDeviceBySN(String sn) {
        return sn == null ? null : DbInitializer.<Device>first(DbInitializer.DEVICE, sn, null);
    }

    public List<Device> getAll() {
        return DbInitializer.query(DbInitializer.DEVICE, null, null);
    }

    /** Adds the device or replaces the stored one with the same SN. */
    public void update(Device device) {
        DbInitializer.put(DbInitializer.DEVICE, device.getSN(), "", device);
    }

    /** Sets the stored device's encryption password and mode. */
    public void updateEncryptInfo(String encryptPwd, int encryptMode, String sn) {
        Device device = getDeviceBySN(sn);
        if (device != null) {
            device.setDeviceEncryptPwd(encryptPwd);
            device.setEncryptMode(encryptMode);
            update(device);
        }
    }

    /** Forgets the device (after it left the account). */
    public void delete(String sn) {
        DbInitializer.delete(DbInitializer.DEVICE, sn, null);
    }

    public void clearAll() {
        DbInitializer.delete(DbInitializer.DEVICE, null, null);
    }

    /** Drops the manager so the next getInstance starts afresh on the current account's database. */
    public void reset() {
        instance = null;
    }
}
