package com.mm.android.logic.config;

/** Fixed settings of the logic layer: worker threads per pool. */
public class AppConfig {
    public static final int THREAD_COUNT = 2;
}
