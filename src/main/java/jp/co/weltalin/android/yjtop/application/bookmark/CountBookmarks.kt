/*
 * Records each fetched bookmark page's size in a shared counter, then passes the page on
 * unchanged.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Single
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList
import kotlin.jvm.internal.Ref

internal class CountBookmarks(private val pageSize: Ref.IntRef) :
    Function<BookmarkList, Single<BookmarkList>> {
    override fun apply(it: BookmarkList): Single<BookmarkList> {
        // Overwrites rather than adds, so only the latest page's size remains; an empty page sets
        // 0.
        pageSize.element = it.bookmarkList.size
        return Single.just(it)
    }
}
