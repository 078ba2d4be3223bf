/*
 * Sizes a FrameLayout's height from its width. A float read from index 0 of a styleable divides
 * the width, and every child is measured at that width with an exact height. When the float is
 * zero or the width spec is zero, it falls back to normal FrameLayout measurement.
 */
package jp.co.weltalin.android.yjtop.stream2.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.weltalin.android.yjtop.R;

public class AutoPlayVideoContainer extends FrameLayout {

    private float aspectRatio;

    public AutoPlayVideoContainer(final Context context) {
        this(context, null);
    }

    public AutoPlayVideoContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.KnownAspectNetworkImageView, defStyle, 0);

        // The default is the field's initial 0, so when the attribute is absent the ratio stays 0
        // and onMeasure always takes the plain path.
        aspectRatio = a.getFloat(0, aspectRatio);

        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // A width spec of exactly 0 is UNSPECIFIED mode with size 0, which gives no width to
        // derive a height from.
        if (aspectRatio == 0 || widthMeasureSpec == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1080 and a ratio of 1.5 give a height of 720; fractions are
        // truncated by the int cast.
        final int height = (int) ((float) width / aspectRatio);
        final int specHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        for (int i=0, count=getChildCount(); i<count; i++) {
            getChildAt(i).measure(widthMeasureSpec, specHeight);
        }

        setMeasuredDimension(widthMeasureSpec, specHeight);
    }
}
