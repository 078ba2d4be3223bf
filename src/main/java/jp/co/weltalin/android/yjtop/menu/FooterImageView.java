/*
 * An ImageView that takes a touch only where its bitmap has a non-zero pixel, by mapping the touch
 * point from view coordinates into bitmap coordinates. Returning false on the press lets the
 * parent offer the touch to other views.
 */
package jp.co.weltalin.android.yjtop.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FooterImageView extends ImageView {
    public FooterImageView(Context context) {
        super(context);
    }

    public FooterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // A press is only taken when it lands on a non-transparent pixel of the bitmap
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested; every other event of a gesture is consumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }

        // Assumes the drawable is a BitmapDrawable; any other drawable type fails this cast.
        BitmapDrawable bd = (BitmapDrawable) getDrawable();
        if (bd == null) {
            return false;
        }
        Bitmap bmp = bd.getBitmap();
        // Scales view coordinates to bitmap coordinates: a 300-pixel-wide bitmap shown in a
        // 150-pixel view gives fvw 2, so a touch at x 60 tests bitmap column 120.
        float fvw = (float) bmp.getWidth() / getWidth();
        float fvh = (float) bmp.getHeight() / getHeight();

        int x = (int) (fvw * event.getX());
        int y = (int) (fvh * event.getY());
        if (x < 0 || bmp.getWidth() <= x) {
            return false;
        }
        if (y < 0 || bmp.getHeight() <= y) {
            return false;
        }

        // A pixel value of 0 has every channel at zero, which is fully transparent.
        return bmp.getPixel(x, y) != 0;
    }
}
