package com.mm.android.common.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Records named user events with the Umeng analytics library. */
public final class Analytics {
    private Analytics() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
