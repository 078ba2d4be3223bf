/*
 * Holds a non-empty display text with a text and background color pair, and compares by value
 * across both. The nested Decoration can only be built through Label's constructor, so each Label
 * owns its own Decoration. Both classes are Serializable, so their fixed serialVersionUID values
 * must stay unchanged for stored forms to match.
 */
package jp.co.weltalin.android.yjtop.domain.model.localemg;

import android.text.TextUtils;

import java.io.Serializable;

public class Label implements Serializable {

    private static final long serialVersionUID = -1055504849958928599L;

    private final String mText;
    private final Decoration mDecoration;

    /**
     * Callers such as Lemg1 pass packed ARGB ints from Color, but any int is accepted without a
     * range check.
     */
    public Label(String text, int textColor, int backgroundColor) {

        // Null or "" throws here, so text() never returns null or empty.
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("text must not null or empty");
        }

        mText = text;
        mDecoration = new Decoration(textColor, backgroundColor);
    }

    public Decoration decoration() {
        return mDecoration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Label label = (Label) o;

        // mText and mDecoration are never null after construction, so neither side needs a null
        // check.
        if (!mText.equals(label.mText)) return false;
        return mDecoration.equals(label.mDecoration);
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier combination over the same two fields that equals
        // compares, which keeps the two consistent.
        int result = mText.hashCode();
        result = 31 * result + mDecoration.hashCode();
        return result;
    }

    public String text() {
        return mText;
    }

    public static class Decoration implements Serializable {

        private static final long serialVersionUID = -9055013454977793090L;

        private final int mTextColor;
        private final int mBackgroundColor;

        /**
         * Private, so only the enclosing Label can create instances.
         */
        private Decoration(int textColor, int backgroundColor) {
            mTextColor = textColor;
            mBackgroundColor = backgroundColor;
        }

        public int backgroundColor() {
            return mBackgroundColor;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Decoration that = (Decoration) o;

            if (mTextColor != that.mTextColor) return false;
            return mBackgroundColor == that.mBackgroundColor;
        }

        @Override
        public int hashCode() {
            // For example, textColor 1 and backgroundColor 2 give 31*1+2 = 33.
            int result = mTextColor;
            result = 31 * result + mBackgroundColor;
            return result;
        }

        public int textColor() {
            return mTextColor;
        }
    }
}
