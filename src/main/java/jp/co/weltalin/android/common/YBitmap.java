package jp.co.weltalin.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmaps decoded from downloaded bytes or from a resource; null when they cannot be decoded.
 */
public final class YBitmap {

    private YBitmap() {
    }

    public static Bitmap createBitmap(byte[] data) {
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap createBitmap(Context context, int resId) {
        return YBitmapFactory.decodeResource(context.getResources(), resId);
    }
}
