/*
 * Makes an image view's height follow its measured width through a stored aspect ratio. While the
 * ratio is 0, measuring is left entirely to AppCompatImageView. Setting a ratio requests a new
 * layout, so the next measure pass applies it.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height follows its width by the desired aspect (width / height); 0 measures as usual.
 */
public class AspectImageView extends AppCompatImageView {

    /**
     * A float field starts at 0, so a view never given an aspect measures like a plain image view.
     */
    private float aspectRatio;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Takes the width spec's size whatever its mode and truncates the height, e.g. width
            // 1080 and ratio 1.5 give height 720, and ratio 1.6 with width 1000 gives 625.
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }

    public void setDesiredAspect(float desiredAspect) {
        aspectRatio = desiredAspect;
        // Without this the new ratio would only show on some later layout pass.
        requestLayout();
    }
}
