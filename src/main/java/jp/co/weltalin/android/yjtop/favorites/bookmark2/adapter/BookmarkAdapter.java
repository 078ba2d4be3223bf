/*
 * Keeps a bookmark folder list in position order: an optional header at position 0, then the
 * bookmarks, then the footer, then the blank space row. Callers always pass list positions; the
 * bookmark index is the position minus headerCount(), so getItem returns null for the header,
 * footer and space rows, and update, remove and move ignore such positions. The view type from
 * getItemViewType steers both onCreateViewHolder and onBindViewHolder. Subclasses decide what
 * taps, long presses, drag start and load-more do.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.model.Bookmark;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkSyncStatusHolder;
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus;
import jp.co.weltalin.android.yjtop.domain.model.flag.BookmarkMigrationInfo;
import jp.co.weltalin.android.yjtop.favorites.bookmark.adapter.viewholder.MigrationViewHolder;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.BookmarkRecoveryUploadActivity;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog.MigrationDialogFragment;

/**
 * The rows of one bookmark folder page: the bookmarks in server order, then one footer row while
 * more pages remain (loading, or a tap to load them) or after a failed load, and a blank row under
 * the add-favorite bar while it shows. A row's handle starts a drag. Above the bookmarks, one row tells
 * how saving the device's bookmarks to the account went: an offer to save them while that is still
 * to do, the result once saved, a request to recover them when the save lost some, and the result
 * of a recovery that lost some; closing the result or the request ends it (FINISHED).
 */
public abstract class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_SPACE = 2;
    /**
     * The header kinds are numbered from TYPE_MIGRATION up, which onCreateViewHolder relies on;
     * headerType reuses these values, with 0 (the same as TYPE_ITEM) meaning no header.
     */
    private static final int TYPE_MIGRATION = 3;
    private static final int TYPE_NEED_RECOVERY = 4;
    private static final int TYPE_SYNCED = 5;
    private static final int TYPE_RECOVERED_PARTIALLY_ERROR = 6;
    /**
     * Opened in the in-app browser from the saved-result row's help link.
     */
    private static final String HELP_URL = "https://support.help.example/SaaYjapp/s/";

    private final List<Bookmark> items = new ArrayList<>();
    private long folderId;
    private long rootId;
    private boolean hasMore;
    /**
     * Starts true so a new page shows the loading footer before its first list arrives.
     */
    private boolean loading = true;
    private boolean loadError;
    private boolean favAdd;
    /** The type of the row above the bookmarks; 0 for none. */
    private int headerType;
    private BookmarkSyncStatusHolder syncStatus;
    private final BookmarkMigrationInfo migrationInfo = new BookmarkMigrationInfo();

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
        // A folderId of 0 falls back to the root id; for example folderId 0 and rootId 42 give 42.
        return folderId == 0 ? rootId : folderId;
    }

    /** Picks the row above the bookmarks for [status]; the offer to save needs [hasLocalBookmarks]. */
    public void setSyncStatus(BookmarkSyncStatusHolder status, boolean hasLocalBookmarks) {
        syncStatus = status;
        BookmarkYidSyncStatus yidStatus = status.getYidSyncStatus();
        // The checks run in priority order: need-recovery beats any yid status, then a synced
        // status, then the partial recovery error; the save offer shows only when a sync is still
        // needed and the device has bookmarks, otherwise there is no header.
        if (status.isNeedRecovery()) {
            headerType = TYPE_NEED_RECOVERY;
        } else if (yidStatus.isSynced()) {
            headerType = TYPE_SYNCED;
        } else if (yidStatus == BookmarkYidSyncStatus.RECOVERED_PARTIALLY_ERROR) {
            headerType = TYPE_RECOVERED_PARTIALLY_ERROR;
        } else {
            headerType = yidStatus.needSync() && hasLocalBookmarks ? TYPE_MIGRATION : 0;
        }
        // A full refresh, because adding or dropping the header shifts every later position by
        // one.
        notifyDataSetChanged();
    }

    private void closeHeader() {
        // Stores FINISHED as the sync status, then drops the header, which moves all rows up by
        // one.
        DomainRegistry.getInstance().getPreferenceRepositories().bookmark().setYidSyncStatus(BookmarkYidSyncStatus.FINISHED);
        headerType = 0;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerType == 0 ? 0 : 1;
    }

    public void setItems(BookmarkList list) {
        items.clear();
        appendItems(list);
    }

    public void appendItems(BookmarkList list) {
        items.addAll(list.getBookmarkList());
        // An empty page ends paging even when the server reports a next page, so the footer stops
        // offering more.
        hasMore = list.hasNextPage() && !list.getBookmarkList().isEmpty();
        // Any arrival of data ends loading and clears an earlier error.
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
        // Unlike showLoadMoreError, the caller picks the error flag; with false and no next page
        // the footer disappears, since hasFooter needs hasMore, loading or loadError.
        loading = false;
        loadError = error;
        notifyDataSetChanged();
    }

    /**
     * Once shown, the blank row stays; nothing in this class clears favAdd.
     */
    public void showFavAdd() {
        favAdd = true;
        notifyDataSetChanged();
    }

    public void addItem(Bookmark bookmark) {
        // Appends after the loaded pages, so the offset for the next page also grows by one.
        items.add(bookmark);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Bookmark bookmark) {
        // getItem guards the position: header, footer, space or out-of-range positions leave the
        // list as it is.
        if (getItem(position) != null) {
            // For example, position 3 with a header row replaces items[2].
            items.set(position - headerCount(), bookmark);
            notifyItemChanged(position);
        }
    }

    public void removeItem(int position) {
        if (getItem(position) != null) {
            items.remove(position - headerCount());
            notifyDataSetChanged();
        }
    }

    /** The bookmarks loaded so far (the offset of the next page). */
    public int getBookmarkCount() {
        return items.size();
    }

    public Bookmark getItem(int position) {
        int index = position - headerCount();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Moves a row while it is dragged. */
    public void moveItem(int fromPosition, int toPosition) {
        if (getItem(fromPosition) == null || getItem(toPosition) == null) {
            return;
        }
        // Swaps the two rows and reports a move, so each onMove step of a drag changes only these
        // two positions.
        Collections.swap(items, fromPosition - headerCount(), toPosition - headerCount());
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Puts a dropped row back where it was, after the server refused the move. */
    public void rollbackMove(int toPosition, int fromPosition) {
        if (getItem(toPosition) == null || getItem(fromPosition) == null) {
            return;
        }
        // Takes the row out of the drop position and reinserts it at the start position, shifting
        // the rows in between back; with no header, A B C D E dragged from 1 to 4 reads A C D E B,
        // and rolling back returns A B C D E.
        items.add(fromPosition - headerCount(), items.remove(toPosition - headerCount()));
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return hasMore || loading || loadError;
    }

    @Override
    public int getItemCount() {
        // For example, a header, 20 bookmarks, a footer and the add bar give 1 + 20 + 1 + 1 = 23
        // rows.
        return headerCount() + items.size() + (hasFooter() ? 1 : 0) + (favAdd ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return headerType;
        }
        position -= headerCount();
        if (position < items.size()) {
            return TYPE_ITEM;
        }
        // Past the bookmarks, the first extra position is the footer when one is shown, and any
        // other is the space row; with no footer, the space row takes position items.size().
        return position == items.size() && hasFooter() ? TYPE_FOOTER : TYPE_SPACE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every header type is at least TYPE_MIGRATION, so all header rows go to createHeader.
        if (viewType >= TYPE_MIGRATION) {
            return createHeader(inflater, parent, viewType);
        }
        int layout = viewType == TYPE_ITEM ? R.layout.item_bookmark
                : viewType == TYPE_FOOTER ? R.layout.item_bookmark_footer : R.layout.item_bookmark_space;
        // Item, footer and space rows keep no holder fields; onBindViewHolder looks their views up
        // by id on each bind.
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
            // Loading wins over error, and error wins over the plain load-more text.
            text.setText(loading ? R.string.favorite_loading
                    : loadError ? R.string.favorite_load_error : R.string.favorite_load_more);
            view.setOnClickListener(v -> {
                // Taps while a page is loading are ignored, so no second request starts for the
                // same offset.
                if (!loading) {
                    onLoadMore();
                }
            });
        } else if (type == TYPE_SYNCED) {
            ((MigrationSyncedViewHolder) holder).setErrorVisible(
                    syncStatus.getYidSyncStatus() == BookmarkYidSyncStatus.SYNCED_HAS_ERROR);
        } else if (type == TYPE_ITEM) {
            // The bookmark is captured when the row is bound, but the long press reads the
            // holder's current position, which may have changed after a drag.
            Bookmark bookmark = getItem(position);
            ((TextView) view.findViewById(R.id.bookmark_title)).setText(bookmark.title());
            TextView url = view.findViewById(R.id.bookmark_url);
            url.setText(bookmark.url());
            // Folders show the folder icon instead of the url.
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
                // Returning false lets the touch continue to the row; the drag itself starts
                // through onStartDrag, because BookmarkDragCallback turns off long-press dragging.
                return false;
            });
        }
    }

    private RecyclerView.ViewHolder createHeader(LayoutInflater inflater, ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_MIGRATION) {
            // The phase and words come from this adapter's own BookmarkMigrationInfo.
            MigrationViewHolder holder = MigrationViewHolder.create(inflater, parent, migrationInfo.getPhase());
            holder.setMigrationWords(migrationInfo.getWords());
            holder.setMigrationClickListener(() -> MigrationDialogFragment.show(
                    ((FragmentActivity) context).getSupportFragmentManager(), "migration_dialog", migrationInfo.getPhase(), "fav"));
            return holder;
        } else if (viewType == TYPE_NEED_RECOVERY) {
            NeedRecoveryViewHolder holder = NeedRecoveryViewHolder.create(inflater, parent);
            holder.setListener(new NeedRecoveryViewHolder.Listener() {
                @Override
                public void onRetry() {
                    // Bookmarks lost by an older version's save are kept as the recovery status,
                    // those lost by this version's as the sync status.
                    boolean afterSync = syncStatus.getYidSyncStatus() != BookmarkYidSyncStatus.NEED_RECOVERY;
                    context.startActivity(BookmarkRecoveryUploadActivity.Companion.createIntent(context, afterSync));
                }

                @Override
                public void onClose() {
                    closeHeader();
                }
            });
            return holder;
        } else if (viewType == TYPE_SYNCED) {
            MigrationSyncedViewHolder holder = MigrationSyncedViewHolder.create(inflater, parent);
            holder.setListener(new MigrationSyncedViewHolder.Listener() {
                @Override
                public void onClose() {
                    closeHeader();
                }

                @Override
                public void onHelp() {
                    // Opens the help page in the app's browser screen.
                    context.startActivity(BrowserIntents.createIntent(context, HELP_URL));
                }
            });
            return holder;
        }
        // Only TYPE_RECOVERED_PARTIALLY_ERROR reaches this point; its one action closes the row.
        RecoveredPartiallyErrorViewHolder holder = RecoveredPartiallyErrorViewHolder.create(inflater, parent);
        holder.setListener(this::closeHeader);
        return holder;
    }
}
