package com.mm.android.playmodule.alarmrecord.adapter;

/** What the record grid's adapter tells its screen. */
public interface RecordAdapterListener {
    void onRefreshStateChanged(boolean isInRefresh);

    void onSelectModeChanged(boolean isNow);

    void onAllSelectedChanged(boolean isNow);

    void onEmptyStateChanged(boolean isNow);

    /** count: how many records are selected. */
    void updateBottomBar(int count);
}
