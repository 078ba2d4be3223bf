package jp.co.weltalin.android.yjtop.localemg.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView-API compatible View to replace simple TextView
 * if you want wrap text content after a comma.
 *
 * CAUTION: 
 * avoid to use this to text content contains a delimiter '、'
 * with enable maxLines attribute.
 *
 * TextView's every method work fine EXCEPT maxLines related methods
 * in this View because of implementation of text wrapping at every text changing.
 */
public class CommaWrapTextView extends AppCompatTextView {
    /**
     * Kept unwrapped so later re-wraps start from the caller's text, not from one that already has
     * newlines added.
     */
    private CharSequence originalText;

    /** True while the current text was set before a width was known and still needs wrapping. */
    private boolean wrapPending;

    public CommaWrapTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommaWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inserts a newline after the last '、' seen before the text overflows the content width. Text
     * without '、', or text set before the view has a width, is returned unchanged.
     */
    private CharSequence wrapText(CharSequence cs) {
        if (!hasComma(cs)) {
            return cs;
        }

        final int maxWidth = getMeasuredWidth();
        // Width is 0 before the first measure; onLayout applies the text again once a width is
        // known.
        wrapPending = maxWidth <= 0;
        if (maxWidth <= 0) {
            return cs;
        }

        final TextPaint paint = getPaint();
        final int width = maxWidth - getPaddingLeft() - getPaddingRight();

        final SpannableStringBuilder wrapped = new SpannableStringBuilder();

        final int length = cs.length();

        int segmentStartIndex = 0;
        int justBeforeComma = 0;

        for (int i = 0; i < length; i++) {
            // cutoff
            if (justBeforeComma + 1 > segmentStartIndex
                    && Layout.getDesiredWidth(cs, segmentStartIndex, i + 1, paint) > width) {
                wrapped.append(cs.subSequence(segmentStartIndex, justBeforeComma + 1));
                wrapped.append("\n");

                segmentStartIndex = justBeforeComma + 1;
            }

            char c = cs.charAt(i);
            if (c == '、') {
                justBeforeComma = i;
            }
        }

        if (segmentStartIndex < length) {
            wrapped.append(cs.subSequence(segmentStartIndex, length));
        }

        // The result is a plain String, so spans in the input are dropped.
        return wrapped.toString();
    }

    private static boolean hasComma(CharSequence text) {
        return !TextUtils.isEmpty(text) && TextUtils.indexOf(text, '、') >= 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // wrapPending is set only when wrapping was skipped for lack of a width.
        // Once the text is applied with a width it is cleared and this no longer fires.
        if (wrapPending && getMeasuredWidth() > 0 && hasComma(originalText) && TextUtils.equals(originalText, getText())) {
            setText(originalText);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        originalText = text;
        super.setText(wrapText(text), type);
    }
}
