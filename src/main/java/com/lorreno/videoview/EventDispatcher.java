package com.lorreno.videoview;

import java.util.List;

/** A node of the video view's event tree: events are sent to the root and dispatched down. */
public interface EventDispatcher {
    void sendEvent(BaseEvent event);

    void postEvent(BaseEvent event);

    /** Handles the event; true when it was consumed. */
    boolean dispatchEvent(BaseEvent event);

    void addChildDispatcher(EventDispatcher dispatcher);

    void removeChildDispatcher(EventDispatcher dispatcher);

    List<EventDispatcher> getChildDispatchers();

    EventDispatcher getParentDispatcher();

    void setParentDispatcher(EventDispatcher parent);
}
