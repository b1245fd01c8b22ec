package com.mm.android.playmodule.alarmrecord.event;

/** EventBus event of the record screens: an id (a resource id naming what happened) and its data. */
public class RecordEvent {
    private final int id;
    private final Object data;

    public RecordEvent(int id, Object data) {
        this.id = id;
        this.data = data;
    }
}
