/*
 * Shows a Lemg2's labels, plus a priority icon and text color chosen by its mode. Content can
 * arrive before or after the children are inflated: setContent always stores it, and updateViews
 * runs from whichever of setContent or onFinishInflate finds both child views and content present.
 */
package jp.co.weltalin.android.yjtop.localemg.view;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg2;
import jp.co.weltalin.android.yjtop.domain.model.localemg.Mode;
import jp.co.weltalin.android.yjtop.R;

public class Lemg2Layout extends LinearLayout {
    private Lemg2 content;
    private ImageView iconView;
    private TextView priorityText;
    private FoldingLabelLayout labelLayout;

    public Lemg2Layout(Context context) {
        this(context, null);
    }

    public Lemg2Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Lemg2Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.priority_icon);
        priorityText = (TextView) findViewById(R.id.priority_text);
        labelLayout = ((FoldingLabelLayout)findViewById(R.id.labels_layout));

        // Binds content stored by an earlier setContent call, now that the child view fields are
        // filled.
        if (content != null) {
            updateViews();
        }
    }

    public void setContent(final Lemg2 lemg2) {
        this.content = lemg2;
        // With no children yet the child view fields are still null, so binding waits for
        // onFinishInflate. Passing null keeps whatever is already shown.
        if (getChildCount() != 0) {
            if (content != null) {
                updateViews();
            }
        }
    }

    /**
     * Requires the three child views found in onFinishInflate. A mode other than CRITICAL or
     * NORMAL changes only the labels, leaving the icon and text color from the layout or the
     * previous binding.
     */
    private void updateViews() {
        labelLayout.setLabels(content.labels());

        if (content.mode() == Mode.CRITICAL) {
            iconView.setImageResource(R.drawable.emg_red);
            priorityText.setTextColor(ContextCompat.getColor(getContext(), R.color.localemg_priority_red_textcolor));
        } else if (content.mode() == Mode.NORMAL) {
            iconView.setImageResource(R.drawable.emg_orange);
            priorityText.setTextColor(ContextCompat.getColor(getContext(), R.color.localemg_priority_orange_textcolor));
        }
    }

}
