/*
 * Supplies the tree links for an owning dispatcher, with the owner standing in as each child's
 * parent. dispatchEvent offers an event to the children in the order they were added and stops at
 * the first that consumes it. An event that no child consumes yields false.
 */
package com.lorreno.videoview;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The event tree for one owner: sendEvent climbs to the root owner, which dispatches; the owner's
 * dispatchEvent calls this one's to pass an event on to the children until one consumes it.
 */
public class EventDispatcherImpl implements EventDispatcher {
    private final EventDispatcher owner;
    private final List<EventDispatcher> children = new ArrayList<EventDispatcher>();
    private EventDispatcher parent;

    public EventDispatcherImpl(EventDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public void sendEvent(BaseEvent event) {
        if (parent != null) {
            parent.sendEvent(event);
        } else {
            owner.dispatchEvent(event);
        }
    }

    @Override
    public void postEvent(final BaseEvent event) {
        // A new main-looper Handler is made per call, and the event is sent in a later pass of the
        // main loop, even when posted from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendEvent(event);
            }
        });
    }

    @Override
    public boolean dispatchEvent(BaseEvent event) {
        // Iterates over a copy, so a child that adds or removes dispatchers while handling the
        // event does not disturb the loop.
        for (EventDispatcher child : new ArrayList<EventDispatcher>(children)) {
            if (child.dispatchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addChildDispatcher(EventDispatcher dispatcher) {
        children.add(dispatcher);
        // The child's parent is set to the owner, not to this helper, so the child's sendEvent
        // goes through the owner's sendEvent.
        dispatcher.setParentDispatcher(owner);
    }

    @Override
    public void removeChildDispatcher(EventDispatcher dispatcher) {
        children.remove(dispatcher);
        dispatcher.setParentDispatcher(null);
    }

    @Override
    public List<EventDispatcher> getChildDispatchers() {
        // Returns the live list itself, so changes made through it change the children.
        return children;
    }

    @Override
    public EventDispatcher getParentDispatcher() {
        return parent;
    }

    @Override
    public void setParentDispatcher(EventDispatcher parent) {
        this.parent = parent;
    }
}
