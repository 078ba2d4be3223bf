package jp.co.weltalin.android.yjtop2.utils;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * The old notifications' vibration.
 */
public final class VibrationUtil {

    /** Off, on, off, on (milliseconds): two short pulses. */
    public static final long[] DEFAULT_VIBRATE_PATTERN = {0, 250, 200, 250};

    private VibrationUtil() {
    }

    /** Whether the device can vibrate. */
    public static boolean isVibrationEnabled(Context context) {
        final Vibrator vibrator = context.getSystemService(Vibrator.class);
        return vibrator != null && vibrator.hasVibrator();
    }

    /** The two short pulses, once. */
    public static void vibrateNoRepeating(Context context) {
        context.getSystemService(Vibrator.class).vibrate(VibrationEffect.createWaveform(DEFAULT_VIBRATE_PATTERN, -1));
    }
}
