package jp.co.weltalin.android.yjtop.favorites.mostvisited;

/**
 * Told by MostVisitedLayout when its link to the history is tapped.
 */
public interface OnHistoryClickListener {
    void onHistoryClick();
}
