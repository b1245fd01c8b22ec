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

    /** The value as given (the local-file player gives milliseconds, or ten-thousandths of a file's length). */
    public long getTime() {
        return seconds;
    }

    /** The value read as milliseconds since the epoch, as a clock time. */
    public String toTimeString() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(seconds));
    }

    /** The value read as milliseconds, as a length H:MM:SS. */
    public String toDurationString() {
        long s = seconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000L));
    }
}
