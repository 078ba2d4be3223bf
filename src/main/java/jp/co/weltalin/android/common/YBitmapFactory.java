/*
 * Wraps three Bitmap and BitmapFactory calls so that running out of memory gives null; any other
 * exception still reaches the caller.
 */
package jp.co.weltalin.android.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * Bitmap creation that answers null instead of throwing when memory runs out.
 */
public final class YBitmapFactory {

    private YBitmapFactory() {
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            // A width or height of zero or less throws IllegalArgumentException here rather than
            // giving null.
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Resources res, int id) {
        try {
            // Null also comes back when the resource is not an image BitmapFactory can decode.
            return BitmapFactory.decodeResource(res, id);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        try {
            // outPadding and opts are passed on unchanged, and either may be null.
            return BitmapFactory.decodeStream(is, outPadding, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
