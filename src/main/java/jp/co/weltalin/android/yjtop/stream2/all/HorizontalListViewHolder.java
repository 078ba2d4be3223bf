package jp.co.weltalin.android.yjtop.stream2.all;

import androidx.recyclerview.widget.RecyclerView;

/** A row that holds a list of its own across the screen: its children are view-logged one by one. */
public interface HorizontalListViewHolder {
    RecyclerView getRecyclerView();

    int getBindingAdapterPosition();

    /** How long the row was shown (ms). */
    long getDisplayDuration();
}
