package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.network.api.json.BookmarkCreateResultJson

/** The keep id the server gave the new bookmark or folder. */
class BookmarkAddMapper : Function<BookmarkCreateResultJson, Long> {
    override fun apply(json: BookmarkCreateResultJson): Long = json.result.keepId
}
