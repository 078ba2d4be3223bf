/*
 * A heading bar for the buzz list that shows a time string and a divider. It finds both child
 * views in onFinishInflate, and setBuzzTime and setDividerHidden use those fields, so they should
 * only be called after the view has been inflated from a layout.
 */
package jp.co.weltalin.android.yjtop.stream2.buzz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.weltalin.android.yjtop.R;

public class BuzzHeadingView extends FrameLayout {

    private TextView timeView;
    private View divider;

    public BuzzHeadingView(@NonNull Context context) {
        super(context);
    }

    public BuzzHeadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BuzzHeadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDividerHidden(boolean dividerHidden) {
        // GONE rather than INVISIBLE, so a hidden divider takes no layout space.
        divider.setVisibility(dividerHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null when the layout lacks these ids, and the setters would then
        // fail on a null field.
        timeView = findViewById(R.id.yjtop_buzz_time);
        divider = findViewById(R.id.yjtop_buzz_divider);
    }

    public void setBuzzTime(String buzzTime) {
        timeView.setText(buzzTime);
    }
}
