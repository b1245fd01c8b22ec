package com.mm.android.mobilecommon.eventbus.event.common;

/** A bus event identified by a text code, e.g. "event_message_device_deleted". */
public class StringEvent {
    private final String code;

    public StringEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
