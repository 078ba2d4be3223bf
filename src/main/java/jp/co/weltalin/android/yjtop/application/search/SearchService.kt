package jp.co.weltalin.android.yjtop.application.search

import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.RelatedSearchWordList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.SearchHistory
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggestList
import jp.co.weltalin.android.yjtop.domain.model.SearchUnitLinkItemList
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The search screen's services: the suggestions for a query (API `v1/search/suggest`, personalised
 * by the user's gender and birth year), the search history, the beacon of a search opened from a
 * page, and the search log: a word searched from a part of the app goes to the log server as a
 * `search` event with the time of the search (epoch seconds) and the user's login state.
 */
class SearchService(private val registry: DomainRegistry) {

    fun sendSearchLog(query: String, date: DateRequest): Completable = Completable.fromAction {
        ServiceLogger2.send(CustomEvent.create("search", mapOf(
            "p" to query,
            "ts" to (date.time / 1000).toString(),
            "login" to if (registry.loginService.isLoggedIn) "1" else "0",
        )))
    }

    /** The words searched together with [query] (the trend sheet's related words). */
    fun fetchRelatedSearchWords(query: String): Single<RelatedSearchWordList> = registry.apiRepository.getRelatedSearchWords(query)

    /** The unit link words of the article [contentId] (or of a browser page). */
    fun searchUnitLinkItems(contentId: String, isFromBrowser: Boolean): Single<SearchUnitLinkItemList> =
        registry.apiRepository.getSearchUnitLinkItems(contentId, isFromBrowser)

    /** Suggestions for [query]; [suggestId] is the id of the previous answer (empty at first). */
    fun getSuggests(query: String, suggestId: String?): Single<SearchSuggestList> {
        val userInfo = registry.loginService.getUserInfo()
        return registry.apiRepository.getSearchSuggest(query, suggestId.orEmpty(), userInfo.gender, userInfo.birthDay)
    }

    /** Requests [url] and hands [onSent] the answer's status code. */
    fun sendBeacon(url: String, onSent: (Int) -> Unit): Completable = Completable.fromAction {
        beaconClient.newCall(Request.Builder().url(url).build()).execute().use { onSent(it.code) }
    }

    // The search history: the registry's history repository keeps the latest 20 queries; a failed save is dropped.

    fun addHistory(query: String, date: DateRequest): Completable =
        registry.historyRepository.upsertSearchHistory(query, date.time)
            .andThen(registry.historyRepository.deleteExceededSearchHistory())
            .onErrorComplete()

    fun getHistories(): Single<List<SearchHistory>> = registry.historyRepository.observeSearchHistory().firstOrError()

    fun delete(query: String): Completable = registry.historyRepository.deleteSearchHistory(query)

    /** Deletes the whole history. */
    fun clear(): Completable = registry.historyRepository.deleteAllSearchHistory()

    /** Drops what is beyond the kept entries. */
    fun clearAll(): Completable = registry.historyRepository.deleteExceededSearchHistory()

    private companion object {
        val beaconClient by lazy { OkHttpClient() }
    }
}
