package com.mm.android.mobilecommon.eventbus.event;

/** A bus event identified by an id resource used as an event code. */
public class Event {
    private final int id;

    public Event(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
