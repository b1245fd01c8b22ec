package com.mm.android.mobilecommon.utils;

import android.content.Context;

import com.mm.android.mobilecommon.eventbus.event.RemoveCloudCacheEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/** Cache helpers: drops a day's cached records, and keeps the last stream token the player reported. */
public class CacheUtils {
    private static final String KEY_PLAYER_TOKEN = "player_cache_token";

    /** Moves day to its start (so pass a copy) and tells record lists to reload that day. */
    public static void clearRecordCache(Calendar day) {
        if (day == null) {
            return;
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        EventBus.getDefault().post(new RemoveCloudCacheEvent(day));
    }

    /** Stores a value the player hands back (error 99) for the next session. */
    public static void save(Context context, String value) {
        PreferencesHelper.getInstance(context).putString(KEY_PLAYER_TOKEN, value);
    }
}
