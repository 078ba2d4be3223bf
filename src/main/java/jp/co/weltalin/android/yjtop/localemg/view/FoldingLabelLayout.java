/*
 * Arranges one label TextView per Label into rows that fit the view's width. setLabels rebuilds
 * the children with ids 1..n and resets the recorded width, so the next onLayout with a nonzero
 * width posts relayoutLabels. That pass reads the laid-out child widths and rewrites each child's
 * RelativeLayout rules, placing it either right of its predecessor or below the head of its row,
 * then requests another layout. Because the width used is stored in lastLayoutWidth, the layout
 * that follows does not post a second pass.
 */
package jp.co.weltalin.android.yjtop.localemg.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.localemg.Label;

public class FoldingLabelLayout extends RelativeLayout {
    /**
     * Width used by the last fold pass; 0 means no pass has run since the labels were set, which
     * makes onLayout fold again.
     */
    private int lastLayoutWidth;

    public FoldingLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldingLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int getDimenPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Up to 2 labels use padding2, exactly 3 use padding3, and 4 or more use padding4.
     */
    private int getPaddingForCount(final int count) {
        return count <= 2 ? getDimenPixelSize(R.dimen.localemg_fp_feature_padding2)
                : count == 3 ? getDimenPixelSize(R.dimen.localemg_fp_feature_padding3)
                : getDimenPixelSize(R.dimen.localemg_fp_feature_padding4);
    }

    private View createLabelView(Label label, int paddingLeftRight) {
        TextView view = new TextView(getContext());

        final int paddingTop = getDimenPixelSize(R.dimen.localemg_fp_feature_padding_top);
        final int paddingBottom = getDimenPixelSize(R.dimen.localemg_fp_feature_padding_bottom);
        final int textSize = getDimenPixelSize(R.dimen.localemg_fp_feature_item_text_size);

        view.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
        view.setBackgroundColor(label.decoration().backgroundColor());
        view.setText(label.text());
        view.setTextColor(label.decoration().textColor());
        // Pixel unit because getDimensionPixelSize has already converted the dimension to pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTypeface(Typeface.DEFAULT_BOLD);

        return view;
    }

    /**
     * Child widths come from the previous layout pass, so this only gives a useful result once the
     * children have been laid out. Example with width 300 and margin 8: widths 100, 120 and 90
     * give a running width of 100, then 228 (below 300, same row), then 326 (folds), and the new
     * row restarts at 98 because itemWidth includes the margin.
     */
    private void relayoutLabels() {
        lastLayoutWidth = getWidth();

        final int numChilds = getChildCount();
        if (numChilds == 0) {
            return;
        }

        final int itemMargin = getDimenPixelSize(R.dimen.localemg_fp_feature_item_margin);
        final int rowMargin = getDimenPixelSize(R.dimen.localemg_fp_feature_row_margin);

        // head view of the current row
        View firstView = getChildAt(0);
        int segmentWidth = firstView.getWidth();

        int layoutLeftID = firstView.getId();

        for (int i = 1; i < numChilds; i++) {
            View view = getChildAt(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();

            // need to fold?
            final int itemWidth = view.getWidth() + itemMargin;
            segmentWidth += itemWidth;

            // The comparison is strict, so an item that would exactly fill the width folds.
            // addRule with an anchor of 0 clears that rule, so each branch drops the rules of the
            // other placement.
            if (lastLayoutWidth > segmentWidth) {
                lp.addRule(RelativeLayout.BELOW, 0);
                lp.addRule(RelativeLayout.ALIGN_TOP, firstView.getId());
                lp.addRule(RelativeLayout.RIGHT_OF, layoutLeftID);
                lp.setMargins(itemMargin, 0, 0, 0);
            } else {
                lp.addRule(RelativeLayout.ALIGN_TOP, 0);
                lp.addRule(RelativeLayout.RIGHT_OF, 0);
                lp.addRule(RelativeLayout.BELOW, firstView.getId());
                lp.setMargins(0, rowMargin, 0, 0);

                // at the head of a row
                firstView = view;
                segmentWidth = itemWidth;
            }

            layoutLeftID = view.getId();
        }

        // trigger layout algorithm
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int currentLayoutWidth = getWidth();
        // Once a fold has run, only layouts reporting a change go further; a zero lastLayoutWidth
        // always passes this check.
        if (!changed && lastLayoutWidth != 0) return;
        if (currentLayoutWidth <= 0 || lastLayoutWidth == currentLayoutWidth) {
            return;
        }

        // Posted so the fold runs after this layout pass has finished and the child widths it
        // reads are current.
        post(() -> relayoutLabels());
    }

    public void setLabels(List<Label> labels) {
        // cleanup
        removeAllViews();
        lastLayoutWidth = 0;

        final int numLabels = labels.size();
        if (labels.size() == 0) {
            return;
        }

        final int padding = getPaddingForCount(numLabels);

        // Ids start at 1 because relayoutLabels uses them as rule anchors, and an anchor of 0
        // means no rule.
        int id = 1;
        for (final Label label : labels) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            View view = createLabelView(label, padding);
            view.setId(id++);

            addView(view, lp);
        }
    }
}
