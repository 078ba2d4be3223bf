package jp.co.weltalin.android.common;

import android.text.format.Time;

/**
 * A calendar time in the device's time zone (the platform's Time), with the no-argument forms the
 * old code calls.
 */
public class YTime extends Time {

    public YTime() {
        super();
    }

    public YTime(YTime other) {
        super(other);
    }

    /** The current time. */
    public static YTime getNow() {
        final YTime now = new YTime();
        now.setToNow();
        return now;
    }

    /** Brings fields out of range (a 32nd day, a 25th hour) back into range, and answers the time in milliseconds. */
    public long normalize() {
        return normalize(true);
    }

    /** The start of the day: hour, minute and second set to 0. */
    public void clearTimeInfo() {
        hour = 0;
        minute = 0;
        second = 0;
    }

    public long toMillis() {
        return toMillis(true);
    }
}
