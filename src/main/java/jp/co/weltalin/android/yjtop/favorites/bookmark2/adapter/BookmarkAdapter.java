package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList;

/**
 * The rows of one bookmark folder page: the bookmarks in server order, then one footer row while
 * more pages remain (loading, or a tap to load them) or after a failed load, and a blank row under
 * the add-favorite bar while it shows. A row's handle starts a drag.
 */
public abstract class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_SPACE = 2;

    private final List<Bookmark> items = new ArrayList<>();
    private long folderId;
    private long rootId;
    private boolean hasMore;
    private boolean loading = true;
    private boolean loadError;
    private boolean favAdd;

    protected abstract void onItemClick(Bookmark bookmark);

    protected abstract void onItemLongClick(Bookmark bookmark, int position);

    protected abstract void onStartDrag(RecyclerView.ViewHolder viewHolder);

    protected abstract void onLoadMore();

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /** The id of the account's top folder, the folder of the rows of the top page. */
    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public long getFolderId() {
        return folderId == 0 ? rootId : folderId;
    }

    public void setItems(BookmarkList list) {
        items.clear();
        appendItems(list);
    }

    public void appendItems(BookmarkList list) {
        items.addAll(list.getBookmarkList());
        hasMore = list.hasNextPage() && !list.getBookmarkList().isEmpty();
        loading = false;
        loadError = false;
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public void showLoadMore() {
        loading = true;
        loadError = false;
        notifyDataSetChanged();
    }

    public void showLoadMoreError() {
        loading = false;
        loadError = true;
        notifyDataSetChanged();
    }

    public void showLoadError(boolean error) {
        loading = false;
        loadError = error;
        notifyDataSetChanged();
    }

    public void showFavAdd() {
        favAdd = true;
        notifyDataSetChanged();
    }

    public void addItem(Bookmark bookmark) {
        items.add(bookmark);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Bookmark bookmark) {
        if (position >= 0 && position < items.size()) {
            items.set(position, bookmark);
            notifyItemChanged(position);
        }
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /** The bookmarks loaded so far (the offset of the next page). */
    public int getBookmarkCount() {
        return items.size();
    }

    public Bookmark getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Moves a row while it is dragged. */
    public void moveItem(int fromPosition, int toPosition) {
        if (getItem(fromPosition) == null || getItem(toPosition) == null) {
            return;
        }
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Puts a dropped row back where it was, after the server refused the move. */
    public void rollbackMove(int toPosition, int fromPosition) {
        if (getItem(toPosition) == null || getItem(fromPosition) == null) {
            return;
        }
        items.add(fromPosition, items.remove(toPosition));
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return hasMore || loading || loadError;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0) + (favAdd ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return TYPE_ITEM;
        }
        return position == items.size() && hasFooter() ? TYPE_FOOTER : TYPE_SPACE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_ITEM ? R.layout.item_bookmark
                : viewType == TYPE_FOOTER ? R.layout.item_bookmark_footer : R.layout.item_bookmark_space;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            TextView text = view.findViewById(R.id.bookmark_footer_text);
            text.setText(loading ? R.string.favorite_loading
                    : loadError ? R.string.favorite_load_error : R.string.favorite_load_more);
            view.setOnClickListener(v -> {
                if (!loading) {
                    onLoadMore();
                }
            });
        } else if (type == TYPE_ITEM) {
            Bookmark bookmark = items.get(position);
            ((TextView) view.findViewById(R.id.bookmark_title)).setText(bookmark.title());
            TextView url = view.findViewById(R.id.bookmark_url);
            url.setText(bookmark.url());
            url.setVisibility(bookmark.isFolder() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.bookmark_folder_icon).setVisibility(bookmark.isFolder() ? View.VISIBLE : View.GONE);
            view.setOnClickListener(v -> onItemClick(bookmark));
            view.setOnLongClickListener(v -> {
                onItemLongClick(bookmark, holder.getBindingAdapterPosition());
                return true;
            });
            view.findViewById(R.id.bookmark_drag_handle).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onStartDrag(holder);
                }
                return false;
            });
        }
    }
}
