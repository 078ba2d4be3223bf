/*
 * Shows the most-visited list in a RecyclerView using one of three row kinds: a loading
 * placeholder until setLoaded(true), an empty placeholder when loaded with no items, and otherwise
 * one row per item. Each setter stores its value and calls notifyDataSetChanged, so all rows are
 * rebuilt from the new state. Item rows report binding, taps and long presses to the ItemListener
 * given at construction. The edit flag decides which callback a tap reaches.
 */
package jp.co.weltalin.android.yjtop.favorites.mostvisited;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.MostVisited;

class MostVisitedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onBind and onClick receive the item together with its row index; onLongClick receives the
     * item alone.
     */
    interface ItemListener {

        void onBind(MostVisited item, int index);

        void onClick(MostVisited item, int index);

        void onLongClick(MostVisited item);
    }

    private List<MostVisited> items = new ArrayList<>();
    private final ItemListener listener;

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_LIST = 2;

    private boolean loaded;
    private boolean editMode;

    MostVisitedAdapter(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Trace: when not loaded the count is 1; when loaded with an empty list it is 1; when loaded
     * with 3 items it is 3.
     */
    @Override

    public int getItemCount() {
        // While loading or when there is nothing to show, a single placeholder row is displayed
        return (!isLoaded() || isListEmpty()) ? 1 : items.size();
    }

    /**
     * The type depends only on the loaded flag and the list, never on the position, so every row
     * has the same type at any moment.
     */
    @Override
    public int getItemViewType(int position) {
        // These types must stay in step with the switch in onCreateViewHolder.
        return !isLoaded() ? VIEW_TYPE_LOADING : (isListEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_LIST);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows need no binding, because their text is set once in EmptyViewHolder's
        // constructor.
        if (VIEW_TYPE_LIST == getItemViewType(position)) {
            MostVisited item = items.get(position);
            ((ItemViewHolder) holder).bind(item, editMode);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                return EmptyViewHolder.create(parent, R.string.search_app_favorites_most_visited_loading);
            case VIEW_TYPE_EMPTY:
                return EmptyViewHolder.create(parent, R.string.search_app_favorites_most_visited_empty);
            // Any type other than loading and empty gets an item row.
            default:
                return ItemViewHolder.create(parent, listener);
        }
    }

    boolean isListEmpty() {
        return items.isEmpty();
    }

    boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
        notifyDataSetChanged();
    }

    /**
     * In edit mode a tap on a row asks to delete it, as a long press does.
     */
    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * The given list is kept as it is and read by index in onBindViewHolder. Setting items does
     * not end the loading state; that needs setLoaded(true).
     */
    void setItems(List<MostVisited> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A holder is reused for other items, so bind installs fresh click handlers on every call.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ItemListener listener;

        @BindView(R.id.text_title)
        TextView mTextViewTitle;

        private ItemViewHolder(View itemView, ItemListener listener) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            this.listener = listener;
        }

        public static ItemViewHolder create(ViewGroup parent, ItemListener listener) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_favorites_most_visited_item, parent, false);
            return new ItemViewHolder(itemView, listener);
        }

        /**
         * The lambdas capture this bind's item and edit flag, so a tap acts on the item shown now.
         * A change of edit mode rebinds through notifyDataSetChanged and replaces them.
         */
        public void bind(final MostVisited item, final boolean editMode) {
            mTextViewTitle.setText(item.getTitle());
            // Listener receives a 1-based position
            int index = getBindingAdapterPosition() + 1;
            listener.onBind(item, index);

            itemView.setOnClickListener(view -> {
                if (editMode) {
                    onTitleLongClick(item, view);
                } else {
                    onTitleClick(item, view);
                }
            });
            itemView.setOnLongClickListener(view -> onTitleLongClick(item, view));
        }

        private void onTitleClick(MostVisited item, View view) {
            // The position is read again at tap time, so it reflects moves made since the row was
            // bound. Example: a row at adapter position 2 reports index 3.
            int index = getBindingAdapterPosition() + 1;
            listener.onClick(item, index);
        }

        private boolean onTitleLongClick(MostVisited item, View view) {
            listener.onLongClick(item);
            // Returning true consumes the long press, so no click follows on release.
            return true;
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_empty)
        TextView mTextEmpty;

        /**
         * The text is set only once, because a holder is created for a single view type, loading
         * or empty, and keeps that text when reused.
         */
        private EmptyViewHolder(View itemView, @StringRes int resId) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            mTextEmpty.setText(resId);
        }

        public static EmptyViewHolder create(ViewGroup parent, @StringRes int res) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_favorites_most_visited_empty, parent, false);
            return new EmptyViewHolder(itemView, res);
        }
    }
}
