package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** One time span of a recording plan: the day(s) it applies to and its begin and end times. */
public class TimeSlice implements Serializable {
    private String period;
    private String beginTime;
    private String endTime;

    public TimeSlice(String period, String beginTime, String endTime) {
        this.period = period;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /** The span as "HH:mm - HH:mm". */
    public String getTimePeriod() {
        return hourMinute(beginTime) + " - " + hourMinute(endTime);
    }

    private static String hourMinute(String time) {
        return time != null && time.length() > 5 ? time.substring(0, 5) : time;
    }

    public String getPeriod() { return period; }
    public String getBeginTime() { return beginTime; }
    public void setBeginTime(String beginTime) { this.beginTime = beginTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
}
