/*
 * Scroll view that grows from zero height to its child's height in visible steps, then fades the
 * child in. Becoming visible while collapsed makes onVisibilityChanged start animateHeight. That
 * method posts one height increment per message through a Handler on the calling thread's looper.
 * Meanwhile, onMeasure replaces an exact zero height with an unspecified one, so the child still
 * gets measured at a real size.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ThemeRecommendScrollView extends ScrollView {

    public ThemeRecommendScrollView(Context context) {
        super(context);
    }

    public ThemeRecommendScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRecommendScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 高さ 0 に固定されている場合は制約なしで計測し、子を表示する
        if (getVisibility() == VISIBLE) {
            // An exact height of 0 would force the child to zero; measuring unspecified lets it
            // take its natural height and makes it visible.
            if (heightMode == MeasureSpec.EXACTLY && heightSize == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                final View view = getChildAt(0);
                if (view != null) {
                    view.setVisibility(VISIBLE);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (changedView == this && visibility == VISIBLE) {
            View view = getChildAt(0);

            if (view != null) {
                int targetHeight = view.getHeight();

                // Animates only when the child already has a laid-out height and this view is
                // still collapsed. A zero-height child or an already expanded view skips the
                // animation.
                if (targetHeight != 0 && this.getHeight() <= 0) {
                    animateHeight(view.getWidth(), 0, targetHeight);
                }
            }
        }
    }

    // 目標の高さに達するまで 40 ずつ高さを広げ、達したら子をフェードインする
    final void animateHeight(final int width, final int currentHeight, final int targetHeight) {
        // Recursion ends only on exact equality; the clamp below keeps nextHeight from ever
        // passing targetHeight, so equality is always reached.
        if (currentHeight == targetHeight) {
            fadeIn(getChildAt(0));
        } else {
            final int step = 40;
            // Example: target 100 steps through 40, 80, then 100 instead of 120, followed by the
            // fade-in.
            final int nextHeight = (targetHeight < currentHeight + step ? targetHeight : currentHeight + step);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Each step installs fresh LinearLayout.LayoutParams, so this view is expected
                    // to sit in a LinearLayout, and margins or weight set earlier are not carried
                    // over.
                    ThemeRecommendScrollView.this.setLayoutParams(new LinearLayout.LayoutParams(width, nextHeight));
                    animateHeight(width, nextHeight, targetHeight);
                }
            });
        }
    }

    final private void fadeIn(View view) {
        if (view != null) {
            view.setVisibility(VISIBLE);

            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(400);
            view.startAnimation(animation);
        }
    }
}
