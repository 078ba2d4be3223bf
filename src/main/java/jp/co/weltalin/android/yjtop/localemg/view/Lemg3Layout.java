/*
 * Gives itself equal top and bottom margins when a flag passed with its content is set. If the
 * flag arrives before inflation, onFinishInflate applies it; if after, setContent applies it at
 * once.
 */
package jp.co.weltalin.android.yjtop.localemg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.domain.model.localemg.Lemg4;
import jp.co.weltalin.android.yjtop.R;

public class Lemg3Layout extends LinearLayout {

    private Lemg4 content;
    private boolean marginEnabled;

    public Lemg3Layout(Context context) {
        this(context, null);
    }

    public Lemg3Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Lemg3Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (marginEnabled) {
            applyMargins();
        }
    }


    /**
     * The content is only kept in a field; only the flag affects the view.
     */
    public void setContent(final Lemg4 lemg3, boolean marginEnabled) {
        this.content = lemg3;
        this.marginEnabled = marginEnabled;

        if (getChildCount() != 0) {
            applyMargins();
        }
    }

    /**
     * Requires LinearLayout.LayoutParams, so this view must sit inside a LinearLayout. With the
     * flag off, existing margins are left as they are and are not reset to zero.
     */
    private void applyMargins() {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (marginEnabled) {
            layoutParams.setMargins(0, toPixelSize(R.dimen.localemg_025dp), 0, toPixelSize(R.dimen.localemg_025dp));
        }
    }

    /**
     * Converts a dimension resource to whole pixels for the current screen density.
     */
    private int toPixelSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

}
