/*
 * Shows one step of an introduction overlay inside a FrameLayout. showIntroductionMask picks the
 * step's mask view by number, makes it fully transparent, and shifts the text away from the right
 * edge by a fraction of the screen width. It can also move the arrow to the top right, and it
 * wires click listeners. The mask and close views share one listener, while the whole overlay gets
 * another. alignArrow and setTextMargin are helpers reached only through showIntroductionMask.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class IntroductionMaskView extends FrameLayout {
    public IntroductionMaskView(Context context) {
        super(context);
    }

    public IntroductionMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroductionMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showIntroductionMask(int pos, boolean align, Activity activity, OnClickListener root, OnClickListener maskToButton) {
        // Two-digit zero padding: pos 3 gives lifetool_introduction_mask03, which is resolved at
        // runtime among the app package's id resources.
        String id = String.format("lifetool_introduction_mask%02d", pos);
        Resources res = getResources();
        View mask = findViewById(res.getIdentifier(id, "id", activity.getApplicationContext().getPackageName()));
        if (mask != null) {
            // Alpha 0 hides the mask visually, but the view still takes clicks.
            mask.setAlpha(0.0f);
        }

        // With align true the text gets a 20% right margin and the arrow moves; with false the
        // text gets only a 10% margin.
        if (align) {
            alignArrow(activity);
        } else {
            setTextMargin(activity, 1);
        }

        if (maskToButton != null) {
            if (mask != null) {
                mask.setOnClickListener(maskToButton);
            }
            View close = findViewById(R.id.lifetool_introduction_close);
            if (close != null) {
                close.setOnClickListener(maskToButton);
            }
        }

        // A null listener leaves any earlier listener in place.
        if (root != null) {
            setOnClickListener(root);
        }
    }

    private void alignArrow(Activity activity) {
        setTextMargin(activity, 2);

        ImageView arrow = (ImageView) findViewById(R.id.lifetool_introduction_arrow);
        if (arrow != null) {
            // The cast requires the arrow's parent to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrow.getLayoutParams();
            params.gravity = (Gravity.RIGHT | Gravity.TOP);
            arrow.setLayoutParams(params);
        }
    }

    private void setTextMargin(Activity activity, int degree) {
        TextView textView = (TextView) findViewById(R.id.lifetool_introduction_text);
        if (textView != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The offset is degree tenths of the display width, truncated: on a 1080-pixel-wide
            // display degree 1 gives 108 and degree 2 gives 216.
            int offset = (int) (metrics.widthPixels * degree * 0.1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
            params.setMargins(0, 0, offset, 0);
            textView.setLayoutParams(params);
        }
    }
}
