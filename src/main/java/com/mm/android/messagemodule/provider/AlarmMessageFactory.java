/*
 * Holds a channel's alarm messages in memory, deduplicated by id, and sets read marks on them by
 * id. getList hands out a copy, but the message objects inside it are shared, so a mark set here
 * is visible through lists handed out earlier.
 */
package com.mm.android.messagemodule.provider;

import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;

import java.util.ArrayList;
import java.util.List;

/** The cached alarm messages of a device channel, newest first, with their read marks. */
public class AlarmMessageFactory {
    /**
     * Kept in insertion order. add only appends, so the order is whatever the incoming pages
     * supply.
     */
    private final List<UniAlarmMessageInfo> messages = new ArrayList<>();

    /** Adds the messages not yet held (by id). */
    public void add(List<UniAlarmMessageInfo> list) {
        for (UniAlarmMessageInfo m : list) {
            // The duplicate check is a linear find over the cache. A repeated id inside the same
            // incoming list is also dropped, because its first occurrence has already been
            // appended.
            if (find(m.getId()) == null) {
                messages.add(m);
            }
        }
    }

    public List<UniAlarmMessageInfo> getList() {
        // A copy of the list, so callers can iterate it while pages are added. The elements are
        // the same objects as in the cache.
        return new ArrayList<>(messages);
    }

    /**
     * An id that is not cached is ignored.
     */
    public void mark(long id) {
        UniAlarmMessageInfo m = find(id);
        if (m != null) {
            m.setRead(true);
        }
    }

    public void mark(List<Long> ids) {
        for (Long id : ids) {
            mark(id);
        }
    }

    public void clear() {
        messages.clear();
    }

    private UniAlarmMessageInfo find(long id) {
        for (UniAlarmMessageInfo m : messages) {
            if (m.getId() == id) {
                return m;
            }
        }
        return null;
    }
}
