/*
 * Lays out RecyclerView items in one horizontal row that wraps around: after the last item comes
 * item 0 again, and before item 0 comes the last item, so the row scrolls without end either way.
 * onLayoutChildren rebuilds the row around an anchor position taken from a pending saved state,
 * the remembered anchor child, or 0, and fillViews adds views outward from it until the width is
 * covered. scrollHorizontallyBy recycles views leaving one edge, fills the other edge through
 * fillViews, then shifts all children. anchorChildIndex ties layout, scrolling and
 * onSaveInstanceState together.
 */
package jp.co.weltalin.android.stream.common.ui;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * carouselモード用のLayoutManager
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Only its horizontal part is checked, and only for CENTER_HORIZONTAL; any other value places
     * the anchor at the left padding.
     */
    private final int gravity;
    /**
     * Child index of the anchor view; onLayoutChildren sets it, and scrolling right lowers it by
     * the number of leading children recycled, never below 0.
     */
    private int anchorChildIndex;
    /**
     * Left edge the anchor was placed at in the last onLayoutChildren pass.
     */
    private int anchorOffset;

    /**
     * Set by onRestoreInstanceState and cleared by the next onLayoutChildren, which reads only its
     * position; while set, onSaveInstanceState saves a copy of it instead of reading children.
     */
    private CarouselLayoutManager$SavedState pendingSavedState;

    /**
     * コンストラクタ
     *
     * @param gravity 配置の優先度
     */
    public CarouselLayoutManager(int gravity) {
        this.gravity = gravity;
    }

    public CarouselLayoutManager() {
        this(Gravity.NO_GRAVITY);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lays out the children around the anchor position.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        int anchorPosition;
        // A restored state wins over the current children and is cleared, so it applies to one
        // layout only.
        if (pendingSavedState != null) {
            anchorPosition = pendingSavedState.position;
            pendingSavedState = null;
        } else {
            if (getChildCount() > 0) {
                // anchorChildIndex is still from the previous pass, so this reads the adapter
                // position of the view that was the anchor.
                anchorPosition = getPosition(getChildAt(anchorChildIndex));
            } else {
                anchorPosition = 0;
            }
        }

        // Every view goes to scrap before the row is rebuilt; the getViewForPosition calls below
        // can hand the same views back.
        detachAndScrapAttachedViews(recycler);

        int offset;
        // With CENTER_HORIZONTAL gravity the anchor card starts at the centred offset. For
        // example, parent 1080 and card 600 give (1080 - 600) / 2 = 240. The position check keeps
        // a stale anchor from asking for a view at or past state.getItemCount().
        if (anchorPosition < state.getItemCount() && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            View anchorCard = recycler.getViewForPosition(anchorPosition);
            addView(anchorCard);

            measureChildWithMargins(anchorCard, 0, 0);
            int childWidth = anchorCard.getMeasuredWidth();
            // The parent is the RecyclerView, and its full measured width is used, without its
            // padding.
            View parent = (View) anchorCard.getParent();
            int paddingLeft = (parent.getMeasuredWidth() - childWidth) / 2;
            offset = paddingLeft;
            // The anchor was added only to be measured, so it is scrapped again and the right-hand
            // fill adds it back.
            detachAndScrapAttachedViews(recycler);
        } else {
            offset = getPaddingLeft();
        }

        // fill on required each direction

        // fill toward the left of the anchor
        fillViews(-1, recycler, state, anchorPosition - 1, offset, offset);

        // fill from the anchor toward the right
        fillViews(1, recycler, state, anchorPosition, offset, getWidth() - offset);
        // The left fill starts one position before the anchor and covers offset pixels, down to x
        // = 0; the right fill starts at the anchor and covers getWidth() - offset pixels. With
        // width 1080 and offset 240, that is 240 pixels to the left and 840 to the right.
        anchorOffset = offset;

        // The left fill inserted its views at index 0, so the anchor is found by identity among
        // the children; if its position was not laid out, the old index is kept.
        View anchorChild = findViewByPosition(anchorPosition);
        if (anchorChild != null) {
            int childIndex = 0;
            while (childIndex < getChildCount()) {
                if (anchorChild == getChildAt(childIndex)) {
                    break;
                }
                childIndex++;
            }
            this.anchorChildIndex = childIndex;
        }
    }

    /**
     * Fills views toward the left or the right, wrapping around the item positions.
     *
     * @param direction -1: toward the left, +1: toward the right
     */
    private void fillViews(int direction, RecyclerView.Recycler recycler, RecyclerView.State state, int anchor, int offset, int emptySpace) {
        // With no items there is nothing to wrap to, so it returns before asking for any view.
        if (state.getItemCount() == 0) return;

        // Each pass subtracts one slot width including margins, so the last view added may reach
        // past the space asked for.
        while (emptySpace > 0) {
            // Wraps the position: going left from 0 continues at the last item, going right past
            // the last continues at 0. With 5 items, -1 becomes 4 and 5 becomes 0.
            if (anchor < 0) {
                anchor = state.getItemCount() - 1;
            } else if (anchor >= state.getItemCount()) {
                anchor = 0;
            }

            View itemChild = recycler.getViewForPosition(anchor);
            anchor += direction;

            if (direction < 0) {
                // Views added on the left go to child index 0, so child order stays left to right.
                addView(itemChild, 0);
            } else {
                addView(itemChild);
            }

            // calculate horizontal bounds
            int start;
            int end;
            measureChildWithMargins(itemChild, 0, 0);
            int width = getWidthWithMargins(itemChild);
            // Going left, offset is the right edge of the new slot; going right, it is the left
            // edge.
            if (direction < 0) {
                end = offset;
                start = offset - width;
            } else {
                start = offset;
                end = offset + width;
            }

            int top = getPaddingTop();
            int bottom = top + getHeightWithMargins(itemChild);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemChild.getLayoutParams();
            // Margins are taken back out of the slot for the decorated bounds, and every item
            // starts at the top padding whatever the gravity.
            layoutDecorated(itemChild, start + lp.leftMargin, top + lp.topMargin, end - lp.rightMargin, bottom - lp.bottomMargin);

            emptySpace -= width;
            // For example, direction -1, offset 240 and width 600 give a slot from -360 to 240,
            // and the next view ends at -360.
            offset += direction * width;
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * Scrolls the children horizontally, recycling views that go out and filling new ones.
     */
    @Override
    public int scrollHorizontallyBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items it reports no scroll.
        if (state.getItemCount() == 0) return 0;

        int adelta = Math.abs(delta);
        // For positive delta, filling continues after the last child's item and wraps to 0 at
        // state.getItemCount().
        if (delta > 0) {
            View lastChild = getChildAt(getChildCount() - 1);
            int anchorPosition = getPosition(lastChild) + 1;
            if (anchorPosition >= state.getItemCount()) {
                anchorPosition = 0;
            }

            // The last child's right edge plus margin, which is the left edge the next view on the
            // right starts at.
            int anchorLeft = getEndWithMargin(lastChild);
            // rightMargin is how far the last child already reaches past getWidth(). New views are added
            // only when delta exceeds it.
            int rightMargin = anchorLeft - getWidth();

            // Finds the first child whose right edge lies past delta, so it stays visible after
            // the shift; the children before it are recycled. With delta 100 and right edges 80
            // and 680, child 0 is removed and anchorChildIndex drops by 1.
            int lastPosition = getChildCount();
            for (int i = 0; i < lastPosition; i++) {
                int offset = getDecoratedRight(getChildAt(i));
                if (offset > delta) {
                    lastPosition = i;
                    recycleChildren(recycler, 0, lastPosition);
                    anchorChildIndex = Math.max(0, anchorChildIndex - lastPosition);
                    break;
                }
            }

            // Fills only when the scroll exposes more than the overhang. With width 1080,
            // anchorLeft 1200 and delta 300, 300 - 120 > 0 and emptySpace = 1080 - 1200 + 300 =
            // 180.
            if (adelta - rightMargin > 0) {
                int emptySpace;
                if (delta < 0) {
                    emptySpace = anchorLeft - delta;
                } else {
                    emptySpace = getWidth() - anchorLeft + delta;
                }
                fillViews(delta / adelta, recycler, state, anchorPosition, anchorLeft, emptySpace);
            }

        } else {
            // The position before the first child, wrapped to the last item from 0, is the next
            // one added on the left.
            View firstChild = getChildAt(0);
            int anchorPosition = getPosition(firstChild) - 1;
            if (anchorPosition < 0) {
                anchorPosition = state.getItemCount() - 1;
            }

            // leftMargin is how far the first child's slot already reaches left of x = 0.
            int anchorLeft = getStartWithMargin(firstChild);
            int leftMargin = -anchorLeft;
            int firstPosition = getChildCount();
            // Scans from the last child for the first whose left edge stays under getWidth() +
            // delta after the shift; children after it are recycled. With width 1080, delta -100
            // and left edges 0, 600, 1020, only the child at 1020 is removed.
            for (int i = firstPosition - 1; i >= 0; i--) {
                int offset = getDecoratedLeft(getChildAt(i));
                if (offset < getWidth() + delta) {
                    firstPosition--;
                    recycleChildren(recycler, firstPosition, i);
                    break;
                }
            }

            // With anchorLeft -50 and delta -200, 200 - 50 > 0 and emptySpace = -50 + 200 = 150
            // pixels are filled to the left of that edge.
            if (adelta - leftMargin > 0) {
                int emptySpace;
                if (delta < 0) {
                    emptySpace = anchorLeft - delta;
                } else {
                    emptySpace = getWidth() - anchorLeft + delta;
                }
                fillViews(delta / adelta, recycler, state, anchorPosition, anchorLeft, emptySpace);
            }
        }
        // Recycling and filling work in coordinates from before the scroll, so the shift comes
        // last; returning the full delta reports the whole scroll as consumed, since the wrapping
        // row has no end.
        offsetChildrenHorizontal(-delta); // scroll children
        return delta;
    }

    /**
     * Removes from the higher index down so the lower indices stay valid: with end > start it
     * removes start to end - 1, with start > end it removes end + 1 to start, and equal indices
     * remove nothing.
     */
    public void recycleChildren(RecyclerView.Recycler recycler, int start, int end) {
        if (start == end) return;
        if (end > start) {
            for (int i = end - 1; i >= start; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        } else {
            for (int i = start; i > end; i--) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Other Parcelable types are ignored; requestLayout makes onLayoutChildren pick up the
        // pending state.
        if (state instanceof CarouselLayoutManager$SavedState) {
            pendingSavedState = (CarouselLayoutManager$SavedState) state;
            requestLayout();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        CarouselLayoutManager$SavedState state;

        if (pendingSavedState != null) {
            state = new CarouselLayoutManager$SavedState(pendingSavedState);
        } else {
            // No pending state: save the anchor child's position and offset
            state = new CarouselLayoutManager$SavedState();
            if (getChildCount() > 0) {
                final View refChild = getChildAt(anchorChildIndex);
                state.position = getPosition(refChild);
                // The offset is saved relative to getPaddingLeft(). With no children, position 0 and offset 0
                // are saved.
                state.offset = getDecoratedLeft(refChild) - getPaddingLeft();
            } else {
                state.position = 0;
                state.offset = 0;
            }
        }

        return state;
    }

    private int getStartWithMargin(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedLeft(child) - lp.leftMargin;
    }

    /**
     * These helpers measure an item's full slot including margins, the same widths fillViews
     * advances by and scrolling compares against.
     */
    private int getEndWithMargin(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedRight(child) + lp.rightMargin;
    }

    private int getWidthWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int getHeightWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }
}
