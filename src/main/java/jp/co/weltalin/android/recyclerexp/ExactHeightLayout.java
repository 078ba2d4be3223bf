/*
 * Makes a FrameLayout measure to exactly the height in its own layout params when that height is a
 * fixed size, overriding the height spec the parent passes; width is left to FrameLayout.
 */
package jp.co.weltalin.android.recyclerexp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ExactHeightLayout extends FrameLayout {
    public ExactHeightLayout(Context context) {
        super(context);
    }

    public ExactHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExactHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so both keep the parent's spec.
        if (params.height >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
