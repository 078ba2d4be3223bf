/*
 * Reorders bookmark rows by drag through ItemTouchHelper: the adapter's rows move live during the
 * drag, while this callback records where the drag began and where it last landed. When the drag
 * goes idle, drop() either passes the move to the listener or undoes it. After handling a move it
 * passed on, the owner calls cancel() to reset the state for the next drag.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.weltalin.android.yjtop.domain.model.Bookmark;

/**
 * Drags bookmark rows up and down by their handle; on the drop the listener gets the dragged
 * bookmark and the one it now stands in front of (the row after it), with both positions.
 */
public class BookmarkDragCallback extends ItemTouchHelper.Callback {

    public interface MoveListener {
        void onMove(Bookmark from, Bookmark to, int fromPosition, int toPosition);
    }

    private final BookmarkAdapter adapter;
    private final MoveListener listener;
    private boolean dragging;
    /**
     * -1 means no move yet in this drag; it is set at the first onMove and kept until cancel().
     */
    private int fromPosition = -1;
    private int toPosition = -1;

    public BookmarkDragCallback(BookmarkAdapter adapter, MoveListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** Ends a drag that is over (the drop was handed on). */
    public void cancel() {
        dragging = false;
        fromPosition = -1;
        toPosition = -1;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags start only from the handle, where the adapter calls onStartDrag.
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Header, footer and space rows cannot be dragged, because getItem returns null for them.
        return adapter.getItem(viewHolder.getBindingAdapterPosition()) == null
                ? 0 : makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        // A target that is not a bookmark refuses the move, so a row cannot pass the header or the
        // footer.
        if (adapter.getItem(to) == null) {
            return false;
        }
        if (fromPosition < 0) {
            fromPosition = from;
        }
        toPosition = to;
        adapter.moveItem(from, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true;
        } else if (dragging && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            drop();
        }
    }

    private void drop() {
        Bookmark moved = adapter.getItem(toPosition);
        Bookmark next = adapter.getItem(toPosition + 1);
        // A drop onto the last bookmark has no row after it to name, so the move is undone; a drop
        // in place, or a drag with no move, only ends the drag.
        if (fromPosition < 0 || fromPosition == toPosition || moved == null || next == null) {
            if (next == null) {
                adapter.rollbackMove(toPosition, fromPosition);
            }
            cancel();
            return;
        }
        // dragging stays true and the positions stay set until the owner calls cancel().
        listener.onMove(moved, next, fromPosition, toPosition);
    }

    /**
     * Movement flags set no swipe directions, so nothing happens here.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
