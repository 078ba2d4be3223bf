package jp.co.weltalin.android.yjtop.favorites;

/**
 * The host of a bookmark migration page: told when the sync status no longer is the one the page
 * shows, so it can show the page for the new status.
 */
public interface BookmarkPhaseListener {
    void onPhaseChanged();
}
