package jp.co.weltalin.android.yjtop.favorites.history;

/**
 * Told by HistoryHeaderView when one of its two buttons is tapped.
 */
public interface HistoryListener {
    void onClearHistory();

    void onDeleteHistory();
}
