package com.mm.android.playmodule.alarmrecord.event;

import com.mm.android.mobilecommon.entity.cloud.CloudRecord;

/** EventBus event of the download queue: a cloud record's download finished. */
public class RecordDownloadStateEvent {
    private final CloudRecord record;

    public RecordDownloadStateEvent(CloudRecord record) {
        this.record = record;
    }

    public CloudRecord getRecord() {
        return record;
    }
}
