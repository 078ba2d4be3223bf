/*
 * Sizes a FrameLayout's height from its measured width and a width:height ratio, read from layout
 * attributes or set later through the setters. Without a positive value on both sides it measures
 * like a plain FrameLayout.
 */
package jp.co.weltalin.android.yjtop.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.weltalin.android.yjtop.R;

public class AutoPlayVideoContainer extends FrameLayout {
    public int heightRatio = 0;
    public int widthRatio = 0;

    public AutoPlayVideoContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor preview the attributes aren't read, so both ratios stay 0 and
        // measuring uses the default.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoPlayVideoContainer, defStyleAttr, 0);
        try {
            // Attributes are read by their index in the styleable, 1 for width and 0 for height; a
            // missing one defaults to 0.
            setWidthRatio(a.getInt(1, 0));
            setHeightRatio(a.getInt(0, 0));
        } finally {
            a.recycle();
        }
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

    private float getAspectRatio() {
        // A zero or negative side gives no usable ratio, so 0 signals that no ratio is set.
        if (widthRatio <= 0 || heightRatio <= 0) {
            return 0.0f;
        } else {
            return (float) widthRatio / heightRatio;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = getAspectRatio();
        // A spec of 0 is UNSPECIFIED with size 0 and would give a height of 0, so the default pass
        // runs instead.
        if (ratio <= 0 || widthMeasureSpec == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Example: width 1080 at 16:9 gives ratio 1.777…; 1080 / 1.777… is 607.5, truncated to 607
        // and applied EXACTLY to every child, while children keep the parent's width spec
        // unchanged.
        int newHeightSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, newHeightSpec);
        }
        setMeasuredDimension(widthMeasureSpec, newHeightSpec);

    }
}
