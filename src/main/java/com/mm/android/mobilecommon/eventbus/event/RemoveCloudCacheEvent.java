package com.mm.android.mobilecommon.eventbus.event;

import java.util.Calendar;

/** Posted when the cached records of a day were dropped; record lists reload. */
public class RemoveCloudCacheEvent {
    private final Calendar day;

    public RemoveCloudCacheEvent(Calendar day) {
        this.day = day;
    }

    public Calendar getDay() {
        return day;
    }
}
