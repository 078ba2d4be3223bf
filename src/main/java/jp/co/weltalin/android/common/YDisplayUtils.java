/*
 * Tells whether the current configuration is portrait; landscape, square and undefined
 * orientations all answer false.
 */
package jp.co.weltalin.android.common;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Display facts.
 */
public final class YDisplayUtils {

    private YDisplayUtils() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
