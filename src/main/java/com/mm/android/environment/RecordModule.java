package com.mm.android.environment;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

/** The cloud record of an alarm, asked synchronously. */
public class RecordModule {

    /** The cloud record kept with the alarm (device, alarm id) in the region ("" for any): its id, region and address. */
    public RecordInfo queryAlarmRecord(String deviceId, String alarmId, String region, int timeout) throws BusinessException {
        JSONObject o = CloudApi.call("message.GetAlarmRecord", timeout, "deviceId", deviceId, "messageId", Long.parseLong(alarmId),
                "region", region);
        RecordInfo info = new RecordInfo();
        info.setId(o.optLong("recordId"));
        info.setRegion(o.optString("region"));
        info.setCloudUrl(o.optString("recordPath"));
        info.setDeviceSnCode(deviceId);
        info.setType(RecordInfo.RecordType.PublicCloud);
        return info;
    }
}
