/*
 * Radio button whose label is bold while checked and in the default typeface otherwise, updated by
 * listening to its own check changes.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

public class SearchCategoryButton extends AppCompatRadioButton implements CompoundButton.OnCheckedChangeListener {

    public SearchCategoryButton(Context context) {
        super(context);
    }

    public SearchCategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchCategoryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateTypeface(boolean isChecked) {
        setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Makes the button its own check listener, which replaces any listener set earlier, and
        // only views inflated from XML reach this point.
        setOnCheckedChangeListener(this);
        // Sets the typeface for the initial checked state, because onCheckedChanged fires only on
        // later changes.
        updateTypeface(isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        updateTypeface(checked);
    }
}
