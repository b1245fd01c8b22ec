package com.lorreno.videoview;

/** An event of the video view, named by its EventID. */
public abstract class BaseEvent {
    private EventID eventId;

    protected BaseEvent(EventID eventId) {
        this.eventId = eventId;
    }

    public EventID getEventId() {
        return eventId;
    }

    void setEventId(EventID eventId) {
        this.eventId = eventId;
    }
}
