/*
 * Arranges children in rows of columnCount columns, where each child takes lp.columnSpan columns
 * and a row closes once the spans added up reach columnCount. onMeasure splits the padded width
 * into equal columns, gives the leftover pixels to the cell that closes a row, and then has
 * matchRowHeight measure each row's cells again to the tallest cell's height. onLayout places the
 * children left to right at those measured sizes, using the same row-closing rule. Column count
 * and spacings come from XML attributes, with 2 columns and zero spacing otherwise.
 */
package jp.co.weltalin.android.stream.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.co.weltalin.android.stream.common.R;

/**
 * タイルレイアウト
 */
public class GridLayout extends ViewGroup {

    /**
     * Must be at least 1, since onMeasure divides by it.
     */
    private int columnCount;
    private int rowSpacing;
    private int columnSpacing;

    public GridLayout(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * columnCount is reset to 2 first so it serves as the attribute default; with no attrs the
     * spacings stay 0.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        columnCount = 2; // default
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GridLayout, defStyle, 0);
            columnCount = a.getInteger(R.styleable.GridLayout_columnCount, columnCount);
            columnSpacing = a.getDimensionPixelSize(R.styleable.GridLayout_columnSpace, columnSpacing);
            rowSpacing = a.getDimensionPixelSize(R.styleable.GridLayout_rowSpace, rowSpacing);
            a.recycle();
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // onMeasure and onLayout cast every child's params to GridLayoutParams; returning false
        // here makes addView convert other params through generateLayoutParams(LayoutParams).
        return p instanceof GridLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GridLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new GridLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new GridLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Column widths come from the given width, so an unbounded width cannot be split and is
        // rejected.
        if (mode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalStateException();
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For width 1000, no padding, 3 columns and spacing 10: childWidth = 1010 / 3 - 10 = 326
        // and remainder = 1000 - 978 - 20 = 2, so the cell closing a row is 2 pixels wider.
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        // 列ごとの幅を等分
        int childWidth = (availableWidth + columnSpacing) / columnCount - columnSpacing;
        // 余りは最終列に加える
        int remainder = availableWidth - childWidth * columnCount - columnSpacing * (columnCount - 1);

        int height = 0;
        int childCount = getChildCount();
        // 行毎の最大高さ
        int maxHeight = 0;
        // 行毎の先頭
        int rowOffset = 0;
        // Summed columnSpan of the current row
        int colIndex = 0;
        for (int i = 0; i < childCount; i++) {
            // A row closes once the summed columnSpan reaches or passes columnCount, as in
            // onLayout.
            View child = getChildAt(i);
            GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
            colIndex += lp.columnSpan;
            boolean lastColumn = (colIndex >= columnCount);
            // A cell covers its spanned columns and the spacings between them; span 2 with 326 and
            // 10 gives (326 + 10) * 2 - 10 = 662.
            int childSpec = MeasureSpec.makeMeasureSpec((childWidth + columnSpacing) * lp.columnSpan - columnSpacing + (lastColumn ? remainder : 0), MeasureSpec.EXACTLY);
            // Height follows the child's own lp.height against the parent's spec, with no padding
            // taken off.
            child.measure(childSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));

            int childHeight = child.getMeasuredHeight();
            maxHeight = Math.max(maxHeight, childHeight);

            if (lastColumn) {
                height += maxHeight;
                if (i != childCount - 1) {
                    // 最後以外はスペースを入れる
                    height += rowSpacing;
                }

                // 行内のセルの高さを揃える
                matchRowHeight(rowOffset, maxHeight);
                // 次の行
                maxHeight = 0;
                // rowOffset is the child index the next row starts at, which matchRowHeight walks
                // from.
                rowOffset = i + 1;
                colIndex = 0;
            }
        }

        // A last row whose spans stay below columnCount is still counted and evened here; the
        // spacing before it was added when the previous row closed.
        if (maxHeight != 0) {
            height += maxHeight;
            matchRowHeight(rowOffset, maxHeight);
        }

        height += getPaddingTop() + getPaddingBottom();

        // Width is taken from the spec as is, for EXACTLY and AT_MOST alike.
        setMeasuredDimension(width, height);
    }

    // 各セルの高さを調整
    private void matchRowHeight(int row, int maxHeight) {
        // Steps i by each child's columnSpan until columnCount columns are covered, or stops when
        // getChildAt runs past the last child and returns null; only cells whose height differs
        // are measured again, keeping their width.
        for (int i = 0, n = 0; i < columnCount; n++) {
            int index = row + n;
            View child = getChildAt(index);
            if (child != null) {
                int childHeight = child.getMeasuredHeight();
                if (childHeight != maxHeight) {
                    int childWidth = child.getMeasuredWidth();
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                    child.measure(childWidthSpec, childHeightSpec);
                }
                GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
                i += lp.columnSpan;
            } else {
                break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        int top = getPaddingTop();
        int left = getPaddingLeft();

        int colIndex = 0;
        // Here a row breaks when the summed columnSpan reaches or passes columnCount. Each cell is
        // placed at its measured size.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int cl = left;
            int cr = cl + childView.getMeasuredWidth();
            int ct = top;
            int cb = ct + childView.getMeasuredHeight();
            childView.layout(cl, ct, cr, cb);

            GridLayoutParams lp = (GridLayoutParams) childView.getLayoutParams();
            colIndex += lp.columnSpan;

            if (colIndex >= columnCount) {
                // getHeight() equals the measured height here, because layout() has just set the
                // child's bounds from it.
                top = top + childView.getHeight() + rowSpacing;
                left = getPaddingLeft();
                colIndex = 0;
            } else {
                // A spanning cell's measured width already includes its inner spacings, so the
                // next cell still starts on a column boundary.
                left += childView.getMeasuredWidth() + columnSpacing;
            }
        }
    }

    public void setColumnCount(int columnCount) {
        // An unchanged count does nothing; a new one forces a fresh measure and layout.
        if (this.columnCount != columnCount) {
            this.columnCount = columnCount;
            // layoutが変わるので反映しておく
            invalidate();
            requestLayout();
        }
    }

    public int getColumnCount() {
        return columnCount;
    }
}
