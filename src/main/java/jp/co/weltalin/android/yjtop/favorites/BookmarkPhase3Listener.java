package jp.co.weltalin.android.yjtop.favorites;

/**
 * The host of the sync-error page: told when the status is no longer a sync error.
 */
public interface BookmarkPhase3Listener {
    void onSyncErrorResolved();
}
