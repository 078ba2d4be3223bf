/*
 * Network image view that gives itself a 200 ms alpha animation from fully transparent to opaque.
 * It registers that animation as its fade-in animator, whichever constructor builds it.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.co.weltalin.android.stream.common.volley.toolbox.NetworkImageView;

/**
 * 画像をフェードインで表示する {@link NetworkImageView}
 */
public class FadeInNetworkImageView extends NetworkImageView {

    public FadeInNetworkImageView(final Context context) {
        super(context);
        setupFadeIn();
    }

    public FadeInNetworkImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupFadeIn();
    }

    public FadeInNetworkImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupFadeIn();
    }

    /**
     * One animator is built per instance, targeting this view's ALPHA property, and handed over;
     * this class never starts it itself.
     */
    private void setupFadeIn() {
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, View.ALPHA, 0, 1)
                .setDuration(200);
        setFadeInAnimator(fadeIn);
    }
}
