package com.mm.android.playmodule.alarmrecord.event;

import com.mm.android.mobilecommon.entity.cloud.CloudRecord;

/** EventBus event of the download queue: a cloud record was queued for download. */
public class RecordDownloadEvent {
    private final CloudRecord record;

    public RecordDownloadEvent(CloudRecord record) {
        this.record = record;
    }

    public CloudRecord getRecord() {
        return record;
    }
}
