/*
 * Immutable pair of top and bottom offsets; empty() gives 0 for both.
 */
package jp.co.weltalin.android.yjtop.domain.model;

public class PacificArticleOffset {
    private final int mTop;
    private final int mBottom;

    public PacificArticleOffset(int top, int bottom) {
        mTop = top;
        mBottom = bottom;
    }

    public static PacificArticleOffset empty() {
        return new PacificArticleOffset(0, 0);
    }

    public int getBottom() {
        return mBottom;
    }

    public int getTop() {
        return mTop;
    }
}
