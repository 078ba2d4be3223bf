package jp.co.weltalin.android.yjtop.home.event

import jp.co.weltalin.android.yjtop.domain.model.BookmarkSyncStatusHolder

/** The recovery of the account's bookmarks moved to [status]. */
class BookmarkSyncStatusEvent(val status: BookmarkSyncStatusHolder)
