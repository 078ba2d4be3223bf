package jp.co.weltalin.android.yjtop.home.event

import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus

/** Saving the local bookmarks to the account moved to [status]. */
class BookmarkYidSyncStatusChangedEvent(val status: BookmarkYidSyncStatus)
