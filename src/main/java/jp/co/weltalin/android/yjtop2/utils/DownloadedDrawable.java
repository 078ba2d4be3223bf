/*
 * Wraps a bitmap as a BitmapDrawable with the given resources and adds no behavior beyond its
 * distinct type.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class DownloadedDrawable extends BitmapDrawable {

    public DownloadedDrawable( Resources resource, Bitmap bitmap ) {
        super( resource, bitmap );
    }
}
