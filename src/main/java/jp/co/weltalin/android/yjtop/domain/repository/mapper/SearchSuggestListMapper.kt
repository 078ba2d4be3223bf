/*
 * Maps the suggest answer to SearchSuggestList: a missing query becomes empty, id passes through,
 * and each result becomes a SearchSuggest of its suggest text and url.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggest
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggestList
import jp.co.weltalin.android.yjtop.network.api.json.SearchSuggestJson

class SearchSuggestListMapper : Function<SearchSuggestJson, SearchSuggestList> {
    override fun apply(json: SearchSuggestJson): SearchSuggestList =
        SearchSuggestList(json.query.orEmpty(), json.id, json.result.map { SearchSuggest(it.suggest, it.url) })
}
