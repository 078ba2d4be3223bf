package jp.co.weltalin.android.yjvoice.screen;

import android.graphics.Color;

/** Colour helper of the mic animation. */
class ColorUtil {
    /** The color with its alpha replaced, e.g. withAlpha(0x00, 0xff1a75ff) is 0x001a75ff. */
    static int withAlpha(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
