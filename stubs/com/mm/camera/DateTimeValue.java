package com.mm.camera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the player SDK's time value (com.mm.camera.DateTimeValue): a moment in seconds since the epoch. */
public class DateTimeValue {
    private final long seconds;

    public DateTimeValue(long seconds) {
        this.seconds = seconds;
    }

    public long getSeconds() {
        return seconds;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }
}
