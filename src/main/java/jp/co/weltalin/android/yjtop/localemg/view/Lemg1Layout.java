/*
 * Binds the labels of a Lemg1 into a FoldingLabelLayout child, whether the content arrives before
 * or after the child views are inflated.
 */
package jp.co.weltalin.android.yjtop.localemg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg1;
import jp.co.weltalin.android.yjtop.R;

public class Lemg1Layout extends LinearLayout {
    private Lemg1 content;
    private FoldingLabelLayout labelLayout;

    public Lemg1Layout(Context context) {
        this(context, null);
    }

    public Lemg1Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Lemg1Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label view exists only after inflation, so content stored by an earlier setContent
        // call is bound here.
        labelLayout = ((FoldingLabelLayout)findViewById(R.id.labels_layout));
        if (content != null) {
            labelLayout.setLabels(content.labels());
        }
    }

    public void setContent(final Lemg1 lemg1) {
        this.content = lemg1;
        // Having children is taken as the sign that inflation has run; before that the content is
        // only stored and onFinishInflate binds it. Passing null leaves the labels already shown.
        if (getChildCount() != 0) {
            if (labelLayout != null && content != null) {
                labelLayout.setLabels(content.labels());
            }
        }
    }

}
