/*
 * Inflates its layout into itself as a vertical column and, after every layout pass, recomputes
 * its own top padding. If any direct child (each assumed to be a FrameLayout) has children of its
 * own, the top padding becomes the HomeGridLarge dimension; otherwise it is zero. Left, right and
 * bottom padding are kept as they are.
 */
package jp.co.weltalin.android.toptab.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class EmgView extends LinearLayout {
    public EmgView(final Context context) {
        super(context);

        initialize(context);
    }

    public EmgView(final Context context,
                   final AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public EmgView(final Context context,
                   final AttributeSet attrs,
                   final int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    private void initialize(final Context context) {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // the cast yields this EmgView and the orientation applies to it.
        final LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.toptab_home_emg, this);
        view.setOrientation(VERTICAL);

        addOnLayoutChangeListener(createOnChangeListener());
    }

    private OnLayoutChangeListener createOnChangeListener() {
        return new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v,
                                       final int left,
                                       final int top,
                                       final int right,
                                       final int bottom,
                                       final int oldLeft,
                                       final int oldTop,
                                       final int oldRight,
                                       final int oldBottom) {
                final int paddingRight = getPaddingRight();
                final int paddingBottom = getPaddingBottom();
                final int paddingLeft = getPaddingLeft();
                // Top padding starts at zero, so any top padding set elsewhere is replaced on each
                // layout change.
                int paddingTop = 0;
                final int childCount = getChildCount();
                for (int index = 0; index < childCount; index++) {
                    // Every direct child must be a FrameLayout, or this cast throws
                    // ClassCastException. One non-empty child is enough to stop the loop.
                    final FrameLayout child = (FrameLayout) getChildAt(index);
                    if (child.getChildCount() > 0) {
                        paddingTop = getResources().getDimensionPixelSize(R.dimen.HomeGridLarge);
                        break;
                    }
                }
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        };
    }
}
