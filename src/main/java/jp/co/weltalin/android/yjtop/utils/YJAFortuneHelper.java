/*
 * Maps an index to a fortune name from a string-array resource and to a drawable id from a fixed
 * table. Both lookups use the same index, so the two arrays have to stay in the same order and
 * length. Neither lookup checks bounds, so an out-of-range index throws
 * ArrayIndexOutOfBoundsException.
 */
package jp.co.weltalin.android.yjtop.utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;

public class YJAFortuneHelper {
    /**
     * Loaded once at class initialization, so the application context has to exist before this
     * class is first touched.
     */
    private static final String[] mFortuneEntries = YJAApplication.getAppContext().getResources().getStringArray(R.array.fortune_name_array);

    private static final int[] IMAGES = new int[] {
            2130838360,
            2130838367,
            2130838357,
            2130838361,
            2130838358,
            2130838362,
            2130838368,
            2130838363,
            2130838366,
            2130838365,
            2130838359,
            2130838356,
            2130838364,
    };

    public static String getTitle(int index) {
        return mFortuneEntries[index];
    }

    public static int getImageId(int index) {
        return IMAGES[index];
    }
}
