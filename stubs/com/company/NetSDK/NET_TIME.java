package com.company.NetSDK;

import java.io.Serializable;
import java.util.Locale;

/** Stand-in for the device SDK's (NetSDK) date and time; toString gives "yyyy-MM-dd HH:mm:ss". */
public class NET_TIME implements Serializable {
    public long dwYear;
    public long dwMonth;
    public long dwDay;
    public long dwHour;
    public long dwMinute;
    public long dwSecond;

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond);
    }
}
