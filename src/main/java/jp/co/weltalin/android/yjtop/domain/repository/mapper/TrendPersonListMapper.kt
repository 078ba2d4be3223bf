/*
 * Maps the trend person answer: the last update time passes through, and each result becomes an
 * Article of its text, search url and image url.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import jp.co.weltalin.android.yjtop.network.api.json.TrendPersonListJson

class TrendPersonListMapper : Function<TrendPersonListJson, TrendPersonList> {
    override fun apply(json: TrendPersonListJson): TrendPersonList =
        TrendPersonList(json.lastUpdateTime, json.results.map { TrendPersonList.Article(it.text, it.searchUrl, it.imageUrl) })
}
