package com.mm.android.logic.buss.cloud;

/** The cloud record queries' effects on a play screen (the calendar, the loading state), for the presenter that shows them. */
public class CloudRecordService {
    public interface Callback {
        void onCalendarVisibilityChanged(boolean visible);

        void onLoadingVisibilityChanged(boolean visible);
    }
}
