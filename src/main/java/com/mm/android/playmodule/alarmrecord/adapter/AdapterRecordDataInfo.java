package com.mm.android.playmodule.alarmrecord.adapter;

import com.mm.android.mobilecommon.entity.RecordInfo;

/** One cell of the record grid: a record and the source it came from. */
public class AdapterRecordDataInfo {
    public enum AdapterRecordDataType { PublicCloudRecord, PrivateCloudRecord, LocalRecord }

    final RecordInfo record;
    final AdapterRecordDataType type;

    AdapterRecordDataInfo(RecordInfo record, AdapterRecordDataType type) {
        this.record = record;
        this.type = type;
    }
}
