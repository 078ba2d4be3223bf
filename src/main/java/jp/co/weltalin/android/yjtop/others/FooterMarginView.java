/*
 * Image view that sizes itself to a third of its width when given an exact width and an
 * unconstrained height; any other measure mode uses the default.
 */
package jp.co.weltalin.android.yjtop.others;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FooterMarginView extends AppCompatImageView {

    public FooterMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact width of 900 gives a height of 300; a GONE view always falls back to the
        // default measure.
        if ( (widthMode == MeasureSpec.EXACTLY) && (heightMode == MeasureSpec.UNSPECIFIED) && (getVisibility() != GONE) ) {
            int height = width / 3;
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
