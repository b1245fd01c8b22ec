/*
 * Accumulates video messages page by page in memory. getLastMsg returns the tail, or null when the
 * cache is empty, and remove drops messages by id.
 */
package com.mm.android.messagemodule.provider;

import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The cached video messages in page order; getList hands out a copy. */
public class VideoMessageFactory {
    private final List<VideoMessageInfo> messages = new ArrayList<>();

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    public VideoMessageInfo getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public void add(List<VideoMessageInfo> list) {
        // A null page is skipped. There is no check for duplicates, so adding the same page twice
        // holds its messages twice.
        if (list != null) {
            messages.addAll(list);
        }
    }

    public List<VideoMessageInfo> getList() {
        return new ArrayList<>(messages);
    }

    /**
     * Drops every cached message whose id is in ids. Removing through the iterator avoids a
     * ConcurrentModificationException; each message costs a linear contains over ids.
     */
    public void remove(List<Long> ids) {
        for (Iterator<VideoMessageInfo> it = messages.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getId())) {
                it.remove();
            }
        }
    }

    public void clear() {
        messages.clear();
    }
}
