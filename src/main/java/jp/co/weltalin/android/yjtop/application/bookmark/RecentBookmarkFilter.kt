/*
 * Maps a bookmark to true when its create time is after
 * BookmarkRecoveryService.RECENT_BOOKMARK_THRESHOLD_CREATE_TIME, and to nothing otherwise.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Maybe
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Bookmark

internal class RecentBookmarkFilter : Function<Bookmark, Maybe<Boolean>> {
    override fun apply(it: Bookmark): Maybe<Boolean> {
        return if (it.createTime() > BookmarkRecoveryService.RECENT_BOOKMARK_THRESHOLD_CREATE_TIME) {
            Maybe.just(true)
        } else {
            // Empty instead of false, so a flatMapMaybe over this function drops older bookmarks.
            Maybe.empty()
        }
    }

    companion object {
        /**
         * Holds no state, so one instance can be shared.
         */
        val instance = RecentBookmarkFilter()
    }
}
