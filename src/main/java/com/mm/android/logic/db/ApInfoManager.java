package com.mm.android.logic.db;

import java.util.List;

/** The stored accessories (APs) of the account's gateways, keyed by gateway SN and AP SN. */
public class ApInfoManager {
    private static ApInfoManager instance;

    public static synchronized ApInfoManager getInstance() {
        if (instance == null) {
            instance = new ApInfoManager();
        }
        return instance;
    }

    public ApInfo getApInfo(String sn, String apSn) {
        return DbInitializer.first(DbInitializer.AP_INFO, sn, apSn);
    }

    public List<ApInfo> getApInfos(String sn) {
        return DbInitializer.query(DbInitializer.AP_INFO, sn, null);
    }

    public boolean isBound(String sn, String apSn) {
        return getApInfo(sn, apSn) != null;
    }

    /** Adds the accessory or replaces the stored one with the same gateway and AP SN. */
    public void update(ApInfo info) {
        DbInitializer.put(DbInitializer.AP_INFO, info.getParentSn(), info.getApSn(), info);
    }

    /** Sets the accessory's switch ("on" or "off"). */
    public void updateApStatus(String sn, String apSn, String enable) {
        ApInfo info = getApInfo(sn, apSn);
        if (info != null) {
            info.setApEnable(enable);
            update(info);
        }
    }

    public void updateApName(String sn, String apSn, String name) {
        ApInfo info = getApInfo(sn, apSn);
        if (info != null) {
            info.setApName(name);
            update(info);
        }
    }

    /** Forgets the accessory (after it left the gateway). */
    public void delete(String sn, String apSn) {
        DbInitializer.delete(DbInitializer.AP_INFO, sn, apSn);
    }

    public void reset() {
        instance = null;
    }
}
