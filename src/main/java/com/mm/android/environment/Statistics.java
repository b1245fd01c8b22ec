package com.mm.android.environment;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** The app's usage statistics: named events and page views, recorded with the Umeng library. */
public class Statistics {
    public void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }
}
