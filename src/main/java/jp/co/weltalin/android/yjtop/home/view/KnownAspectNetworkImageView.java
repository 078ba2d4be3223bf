/*
 * A fading network image view whose height can be locked to its width by a width-to-height ratio.
 * The ratio comes from the view's styled attributes at construction or from setDesiredAspect at
 * runtime, and onMeasure uses it to derive the height.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.stream2.FadeInNetworkImageView;

public class KnownAspectNetworkImageView extends FadeInNetworkImageView {
    /**
     * Width divided by height; 0 means no fixed ratio, so measuring is left entirely to the
     * superclass.
     */
    private float aspectRatio = 0f;

    public KnownAspectNetworkImageView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public KnownAspectNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public KnownAspectNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.KnownAspectNetworkImageView, defStyleAttr, 0);
        // The current field value is the default, so a missing attribute leaves the ratio at 0.
        aspectRatio = a.getFloat(0, aspectRatio);
        a.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a known aspect ratio the height is derived from the width
        if (aspectRatio == 0 || widthMeasureSpec == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 600 with ratio 1.5 gives height 400; the cast truncates, so 601 / 1.5
            // gives 400 as well.
            int height = (int) (width / aspectRatio);
            setMeasuredDimension(width, height);
        }
    }

    public void setDesiredAspect(float desiredAspect) {
        this.aspectRatio = desiredAspect;
        invalidate();
        // A new layout pass is needed because the measured height depends on the ratio just
        // changed.
        requestLayout();
    }
}
