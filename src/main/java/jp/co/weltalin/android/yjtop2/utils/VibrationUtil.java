package jp.co.weltalin.android.yjtop2.utils;

/**
 * The old notifications' vibration.
 */
public final class VibrationUtil {

    /** Off, on, off, on (milliseconds): two short pulses. */
    public static final long[] DEFAULT_VIBRATE_PATTERN = {0, 250, 200, 250};

    private VibrationUtil() {
    }
}
