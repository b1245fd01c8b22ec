package com.mm.android.easy4ip.devices.play.helper;

import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.DeviceManager;

/** Whether a device keeps its videos in the cloud ("CloudStorage" ability), and the day of cloud records in use. */
public class CloudRecordHelper {
    private String recordDate = "";

    public boolean isCloudSupported(String deviceSn) {
        return CommonHelper.hasAbility(DeviceManager.getInstance().getDeviceBySN(deviceSn), null, "CloudStorage");
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String date) {
        recordDate = date;
    }
}
