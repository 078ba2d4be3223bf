/*
 * Image view that accepts a touch only where its bitmap is not fully transparent, so taps on clear
 * areas fall through to the views beneath.
 */
package jp.co.weltalin.android.yjtop.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class FooterImageView extends AppCompatImageView {

    public FooterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent v) {
        // Only ACTION_DOWN is hit-tested; once it is accepted, every later event of the gesture
        // returns true.
        if (v.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable == null) {
            return false;
        }

        Bitmap bitmap = drawable.getBitmap();

        // Maps view coordinates to bitmap pixels as if the bitmap were stretched over the whole
        // view: a 200-pixel bitmap in a 400-pixel view gives a scale of 0.5, so a touch at x=300
        // reads pixel 150.
        float xScale = (float)bitmap.getWidth() / (float)getWidth();
        float yScale = (float)bitmap.getHeight() / (float)getHeight();

        int x = (int)(v.getX() * xScale);
        int y = (int)(v.getY() * yScale);

        if  (x < 0 || bitmap.getWidth() <= x || y < 0 || bitmap.getHeight() <= y)
            return false;

        return bitmap.getPixel(x, y) != Color.TRANSPARENT;
    }
}
