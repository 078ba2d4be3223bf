package jp.co.weltalin.android.yjtop.common.launch;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Keeps a screen from opening another one twice on quick repeated taps.
 */
public final class LaunchChecker {

    private static final long INTERVAL_MILLIS = 1000L;

    private static long lastLaunch = -INTERVAL_MILLIS;

    private LaunchChecker() {
    }

    /**
     * True when {@code activity} may open a screen now: it is not finishing and no screen was
     * opened through this check within the last second.
     */
    public static synchronized boolean canLaunch(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (activity.isFinishing() || now - lastLaunch < INTERVAL_MILLIS) {
            return false;
        }
        lastLaunch = now;
        return true;
    }
}
