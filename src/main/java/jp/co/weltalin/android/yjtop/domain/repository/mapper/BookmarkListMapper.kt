package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Bookmark
import jp.co.weltalin.android.yjtop.domain.model.BookmarkList
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkListJson

/** One page of a bookmark folder; every bookmark is tagged with the [folderId] that was asked for. */
class BookmarkListMapper(private val folderId: Long) : Function<BookmarkListJson, BookmarkList> {
    override fun apply(json: BookmarkListJson): BookmarkList = BookmarkList(
        json.bookmarks.map { Bookmark.create(it.keepid, folderId, it.title, it.url.orEmpty(), it.isFolder, it.createTime) },
        json.status.start,
        json.status.total,
        json.status.count
    )
}
