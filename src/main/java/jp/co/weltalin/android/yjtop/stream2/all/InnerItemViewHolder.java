package jp.co.weltalin.android.yjtop.stream2.all;

import android.view.View;

/** A child row of a {@link HorizontalListViewHolder}: logged by its key under its row's entry. */
public interface InnerItemViewHolder {
    String getItemKey();

    View getLogView();
}
