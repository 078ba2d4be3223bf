/*
 * Declares one contract for three device lists: browser history, most visited pages and search
 * history. Each write (delete, insert, update, upsert) answers a Completable, and each read
 * answers an Observable of a list or a count.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import io.reactivex.Completable
import io.reactivex.Observable
import jp.co.weltalin.android.yjtop.domain.model.BrowserHistory
import jp.co.weltalin.android.yjtop.domain.model.MostVisited
import jp.co.weltalin.android.yjtop.domain.model.SearchHistory
import jp.co.weltalin.android.yjtop.domain.util.DateTime

/**
 * The browser history, the most visited pages and the search history on the device. The observed lists
 * are sent again whenever their table changes.
 */
interface HistoryRepository {
    fun deleteAllBrowserHistory(): Completable
    /**
     * Both bounds are Long, like the limit of observeMostVisitedTop, while
     * deleteExceededSearchHistory takes no bounds at all.
     */
    fun deleteExceededBrowserHistory(limit: Long, offset: Long): Completable
    fun deleteOlderBrowserHistory(timestamp: DateTime): Completable
    fun insertBrowserHistory(title: String, url: String, timestamp: DateTime): Completable
    fun updateBrowserHistoryWithNullableId(title: String, url: String, timestamp: DateTime, id: Long?): Completable
    fun observeBrowserHistorySince(timestamp: DateTime): Observable<List<BrowserHistory>>
    fun observeBrowserHistoryByUrl(url: String, timestamp: DateTime): Observable<List<BrowserHistory>>
    fun observeBrowserHistoryCount(): Observable<Long>

    fun deleteAllMostVisited(): Completable
    fun deleteExceededMostVisited(limit: Long, offset: Long): Completable
    fun deleteMostVisitedById(id: Long): Completable
    fun deleteOlderMostVisited(timestamp: DateTime): Completable
    fun insertMostVisited(title: String, url: String, timestamp: DateTime): Completable
    /**
     * The visit count travels as a Double here and in updateAllMostVisitedCount and
     * observeMostVisitedTop, so it is not limited to whole numbers.
     */
    fun updateMostVisitedWithNullableId(timestamp: DateTime, count: Double, id: Long?): Completable
    fun updateAllMostVisitedCount(coefficient: Double): Completable
    fun observeMostVisitedTop(count: Double, limit: Long): Observable<List<MostVisited>>
    fun observeMostVisitedByUrl(url: String): Observable<List<MostVisited>>
    fun observeMostVisitedCount(): Observable<Long>

    fun deleteSearchHistory(searchQuery: String): Completable
    fun deleteAllSearchHistory(): Completable
    fun deleteExceededSearchHistory(): Completable
    /**
     * The timestamp here is a raw Long, unlike the DateTime of the browser and most-visited
     * methods, so callers convert before calling.
     */
    fun upsertSearchHistory(searchQuery: String, timestamp: Long): Completable
    fun observeSearchHistory(): Observable<List<SearchHistory>>
}
