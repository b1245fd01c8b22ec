package com.mm.android.common.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Records named user events with the Umeng analytics library, and timed events: the time between
 * a start and its end is recorded as the event's value in milliseconds.
 */
public final class Analytics {
    private static final Map<String, Long> STARTS = new HashMap<String, Long>();

    private Analytics() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static synchronized void startEvent(Context context, String eventId) {
        STARTS.put(eventId, System.currentTimeMillis());
    }

    /** Records the time since {@link #startEvent}; without a start nothing is recorded. */
    public static synchronized void endEvent(Context context, String eventId) {
        Long start = STARTS.remove(eventId);
        if (start != null) {
            MobclickAgent.onEventValue(context, eventId, new HashMap<String, String>(),
                    (int) (System.currentTimeMillis() - start));
        }
    }

    /** Called when a page shows and again when it hides; the second call records the time between. */
    public static synchronized void onPageDuration(Context context, String eventId) {
        if (STARTS.containsKey(eventId)) {
            endEvent(context, eventId);
        } else {
            startEvent(context, eventId);
        }
    }
}
