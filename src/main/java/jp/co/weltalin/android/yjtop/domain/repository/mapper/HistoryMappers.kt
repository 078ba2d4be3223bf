/*
 * Three mappers that turn lists of database rows into domain lists, one per history table. Each
 * maps row by row and keeps the order, so an empty query result gives an empty list.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.BrowserHistory
import jp.co.weltalin.android.yjtop.domain.model.MostVisited
import jp.co.weltalin.android.yjtop.domain.model.SearchHistory
import jp.co.weltalin.android.yjtop.infrastructure.database.Browser_history
import jp.co.weltalin.android.yjtop.infrastructure.database.Most_visited
import jp.co.weltalin.android.yjtop.infrastructure.database.Search_history

/** The history databases' rows as domain models. */
class BrowserHistoryMapper : Function<List<Browser_history>, List<BrowserHistory>> {
    /**
     * The row's _id, title, url and timestamp are copied unchanged.
     */
    override fun apply(rows: List<Browser_history>): List<BrowserHistory> =
        rows.map { BrowserHistory(it._id, it.title, it.url, it.timestamp) }
}

/**
 * Same shape as the browser history rows, plus the visit count of each row.
 */
class MostVisitedMapper : Function<List<Most_visited>, List<MostVisited>> {
    override fun apply(rows: List<Most_visited>): List<MostVisited> =
        rows.map { MostVisited(it._id, it.title, it.url, it.timestamp, it.count) }
}

/**
 * The row id is dropped; only the query text and its timestamp are kept.
 */
class SearchHistoryMapper : Function<List<Search_history>, List<SearchHistory>> {
    override fun apply(rows: List<Search_history>): List<SearchHistory> = rows.map { SearchHistory(it.query, it.timestamp) }
}
