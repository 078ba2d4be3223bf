/*
 * Shows a duration string with one leading minus sign removed, and makes the view visible whenever
 * text is set.
 */
package jp.co.weltalin.android.ymlv.player.gyao.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * <pre>
 *     表示するテキストがマイナス記号で始まる場合にはマイナス記号を削除して表示する
 * </pre>
 */
public class GyaoDurationTextView extends TextView {

    public GyaoDurationTextView(Context context) {
        super(context);
    }
    public GyaoDurationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public GyaoDurationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence charSequence, BufferType type) {

        // Only the first character is checked, so "-01:23" shows as "01:23" and "--5" shows as
        // "-5"; null and empty text pass through unchanged.
        charSequence = (charSequence != null && !TextUtils.isEmpty(charSequence) && TextUtils.equals(charSequence.subSequence(0, 1), "-"))
                ? charSequence.subSequence(1, charSequence.length())
                : charSequence;

        super.setText(charSequence, type);

        // Any call, even with null or empty text, makes a hidden or gone view visible.
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }
}
