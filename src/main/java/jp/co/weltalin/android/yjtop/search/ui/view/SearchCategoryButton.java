/*
 * Radio button that draws its label bold while checked and in the default typeface otherwise, by
 * listening to its own check changes.
 */
package jp.co.weltalin.android.yjtop.search.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class SearchCategoryButton extends RadioButton implements CompoundButton.OnCheckedChangeListener {
    public SearchCategoryButton(Context context) {
        super(context);
    }

    public SearchCategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchCategoryButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setting the listener does not fire for the current state, so the typeface is applied once
     * here to match the inflated checked state. Another OnCheckedChangeListener set later would
     * replace this one.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnCheckedChangeListener(this);
        updateTypeface(isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateTypeface(isChecked);
    }

    private void updateTypeface(boolean isChecked) {
        setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
