package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.network.api.json.ComicJson

/** No comic event is the empty comic (not shown); a "more" link without text or url is left out. */
class ComicMapper : Function<ComicJson, Comic> {
    override fun apply(json: ComicJson): Comic {
        val event = json.comicEvent ?: return Comic()
        val moreTitle = event.more.text
        val moreUrl = event.more.url
        return Comic(
            event.moduleTitle,
            event.contents.map { Comic.Contents(it.title, it.imageUrl, it.url, it.isFree, it.id) },
            if (moreTitle.isNullOrEmpty() || moreUrl.isNullOrEmpty()) null else Comic.More(moreTitle, moreUrl)
        )
    }
}
