package com.mm.android.logic.utility;

import com.company.NetSDK.NET_TIME;

import java.util.Calendar;
import java.util.Date;

/** Conversions between the device SDK's NET_TIME (local time) and dates or epoch seconds. */
public class TimeUtil {
    public static Date toDate(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((int) t.dwYear, (int) t.dwMonth - 1, (int) t.dwDay, (int) t.dwHour, (int) t.dwMinute, (int) t.dwSecond);
        return c.getTime();
    }

    public static long toSeconds(NET_TIME t) {
        return toDate(t).getTime() / 1000L;
    }

    /** Midnight of the day of t. */
    public static Date toDayStart(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.setTime(toDate(t));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    public static NET_TIME toNetTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    /** A "MM-dd HH:mm" time of the current year as epoch milliseconds, 0 when it can't be read. */
    public static long toMillis(String monthDayTime) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
            return f.parse(Calendar.getInstance().get(Calendar.YEAR) + "-" + monthDayTime).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The time text in pattern as epoch milliseconds, 0 when it does not parse. */
    public static long parseTime(String time, String pattern) {
        try {
            return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Epoch milliseconds as local "yyyy-MM-dd HH:mm:ss". */
    public static String convertTime(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new Date(millis));
    }
}
