/*
 * Maps the related search word answer: the query passes through, and each result becomes a
 * RelatedSearchWord of its suggest text and url, in answer order.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.RelatedSearchWord
import jp.co.weltalin.android.yjtop.domain.model.RelatedSearchWordList
import jp.co.weltalin.android.yjtop.network.api.json.RelatedSearchWordJson

class RelatedSearchWordListMapper : Function<RelatedSearchWordJson, RelatedSearchWordList> {
    override fun apply(json: RelatedSearchWordJson): RelatedSearchWordList =
        RelatedSearchWordList(json.query, json.results.map { RelatedSearchWord(it.suggest, it.url) })
}
