/*
 * An ImageView whose height follows its width at a fixed 8:15 ratio when the parent fixes the
 * width and leaves the height open.
 */
package jp.co.weltalin.android.yjtop.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FooterMarginView extends ImageView {
    public FooterMarginView(Context context) {
        super(context);
    }

    public FooterMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterMarginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // With an exact width and free height, the height is 8/15 of the width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.UNSPECIFIED
            && getVisibility() != View.GONE) {
            // Integer arithmetic truncates: a width of 300 gives 160, and 301 gives 2408 / 15,
            // which is also 160.
            setMeasuredDimension(widthSize, widthSize * 8 / 15);
        } else {
            // Any other combination of modes, or a GONE view, falls back to ImageView's own
            // measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
