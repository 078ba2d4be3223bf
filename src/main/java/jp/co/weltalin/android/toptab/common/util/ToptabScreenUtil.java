/*
 * Reads the screen size type from an integer resource and derives orientation from pixel
 * dimensions.
 */
package jp.co.weltalin.android.toptab.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ToptabScreenUtil {
    public static int getScreenSizeType(Resources resources) {
        return resources.getInteger(2131296256);
    }

    // 0: 縦向き, 1: 横向き
    public static int getScreenOrientationType(Resources res) {
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        int type = 0;

        // Only a strictly wider screen gives 1, so a square screen reports 0.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            type = 1;
        }

        return type;
    }
}
