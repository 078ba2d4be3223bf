/*
 * Paints one drawable over whatever the base View draws, loaded once when the view is built and
 * stretched to at least the view's size.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import resources.DrawableLoader;

public class SkeletonView extends View {

    /**
     * May be null; draw checks for that and then shows only the base View's content.
     */
    private final Drawable skeletonDrawable;

    public SkeletonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkeletonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        skeletonDrawable = DrawableLoader.getDrawable(context, 2131231336);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (skeletonDrawable == null) return;

        // Each side takes the larger of the view and drawable sizes. A 300x40 view with a 200x60
        // drawable gets 300x60 bounds, and an intrinsic size of -1 leaves the view size.
        int width = Math.max(getWidth(), skeletonDrawable.getIntrinsicWidth());
        int height = Math.max(getHeight(), skeletonDrawable.getIntrinsicHeight());
        skeletonDrawable.setBounds(0, 0, width, height);
        skeletonDrawable.draw(canvas);
    }
}
