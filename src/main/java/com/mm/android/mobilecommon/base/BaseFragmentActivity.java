package com.mm.android.mobilecommon.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Base of the fragment-hosting screens; keeps the list of those alive, created to destroyed. */
public class BaseFragmentActivity extends BaseActivity {
    private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();

    public static List<Activity> getActivityList() {
        return ACTIVITIES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }
}
