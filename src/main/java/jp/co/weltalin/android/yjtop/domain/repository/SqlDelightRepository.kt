/*
 * Wraps the SQLDelight queries of three databases (browser history, most visited, search history)
 * behind HistoryRepository as RxJava types. Writes go through createCompletable, which defers each
 * query until subscription and reports failures both to ErrorLogger and to the subscriber. Reads
 * turn a query into an Observable on the injected scheduler, collect its rows into a list or a
 * single count, and convert rows to domain models with the mapper classes. Apart from the injected
 * databases and scheduler, no state is shared between calls.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import com.squareup.sqldelight.runtime.rx.asObservable
import com.squareup.sqldelight.runtime.rx.mapToList
import com.squareup.sqldelight.runtime.rx.mapToOneOrDefault
import jp.co.weltalin.android.yjtop.domain.analysis.AnalysisLogException
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.model.BrowserHistory
import jp.co.weltalin.android.yjtop.domain.model.MostVisited
import jp.co.weltalin.android.yjtop.domain.model.SearchHistory
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BrowserHistoryMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.MostVisitedMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.SearchHistoryMapper
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.infrastructure.database.BrowserHistoryDatabase
import jp.co.weltalin.android.yjtop.infrastructure.database.MostVisitedDatabase
import jp.co.weltalin.android.yjtop.infrastructure.database.SearchHistoryDatabase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler

/**
 * The scheduler is used only by the observe methods; write Completables carry no scheduler, so
 * they run on whatever thread subscribes unless the caller adds one.
 */
class SqlDelightRepository(
    private val scheduler: Scheduler,
    private val browserHistoryDatabase: BrowserHistoryDatabase,
    private val mostVisitedDatabase: MostVisitedDatabase,
    private val searchHistoryDatabase: SearchHistoryDatabase
) : HistoryRepository {

    // Runs the query on subscription; failures are sent to the analysis log and passed to the emitter.
    private fun createCompletable(query: () -> Unit): Completable {
        // Completable.create runs this block once per subscription, so a returned Completable that
        // is never subscribed writes nothing, and subscribing twice runs the query twice.
        return Completable.create { emitter ->
            if (emitter.isDisposed) return@create

            // Only Exception is caught here, so only those failures reach the log and onError
            // through this block.
            try {
                query()
                // The disposal check is repeated after the query because the subscriber may
                // dispose while the query runs; terminal events go only to a live emitter.
                if (!emitter.isDisposed) emitter.onComplete()
            } catch (e: Exception) {
                // The same code is used for every write, whichever query failed; the caught
                // exception is passed along with it.
                ErrorLogger.log(AnalysisLogException(6878, e))
                if (!emitter.isDisposed) emitter.onError(e)
            }
        }
    }

    override fun deleteAllBrowserHistory(): Completable {
        return createCompletable {
            browserHistoryDatabase.browserHistoryQueries.deleteAll()
        }
    }

    /**
     * limit and offset are handed to deleteExceeded in that order, unchanged; which rows they
     * remove is decided by that query.
     */
    override fun deleteExceededBrowserHistory(limit: Long, offset: Long): Completable {
        return createCompletable {
            browserHistoryDatabase.browserHistoryQueries.deleteExceeded(limit, offset)
        }
    }

    override fun deleteOlderBrowserHistory(timestamp: DateTime): Completable {

        return createCompletable {
            browserHistoryDatabase.browserHistoryQueries.deleteOlder(timestamp)
        }
    }

    override fun insertBrowserHistory(title: String, url: String, timestamp: DateTime): Completable {
        return createCompletable {
            browserHistoryDatabase.browserHistoryQueries.insert(title, url, timestamp)
        }
    }

    fun updateBrowserHistory(title: String, url: String, timestamp: DateTime, id: Long): Completable {
        return createCompletable {
            browserHistoryDatabase.browserHistoryQueries.update(title, url, timestamp, id)
        }
    }

    /**
     * id!! is evaluated when this method is called, before createCompletable runs, so a null id
     * throws NullPointerException to the caller at once instead of arriving through onError, and
     * nothing is logged.
     */
    override fun updateBrowserHistoryWithNullableId(title: String, url: String, timestamp: DateTime, id: Long?): Completable {
        return updateBrowserHistory(title, url, timestamp, id!!)
    }

    override fun deleteAllMostVisited(): Completable {
        return createCompletable {
            mostVisitedDatabase.mostVisitedQueries.deleteAll()
        }
    }

    override fun deleteExceededMostVisited(limit: Long, offset: Long): Completable {
        return createCompletable {
            mostVisitedDatabase.mostVisitedQueries.deleteExceeded(limit, offset)
        }
    }

    override fun deleteMostVisitedById(id: Long): Completable {
        return createCompletable {
            mostVisitedDatabase.mostVisitedQueries.deleteById(id)
        }
    }

    override fun deleteOlderMostVisited(timestamp: DateTime): Completable {
        return createCompletable {
            mostVisitedDatabase.mostVisitedQueries.deleteOlder(timestamp)
        }
    }

    override fun insertMostVisited(title: String, url: String, timestamp: DateTime): Completable {

        return createCompletable {
            mostVisitedDatabase.mostVisitedQueries.insert(title, url, timestamp)
        }
    }

    /**
     * count is a Double, the same type as the coefficient of updateAllMostVisitedCount and the
     * count argument of observeMostVisitedTop.
     */
    fun updateMostVisited(timestamp: DateTime, count: Double, id: Long): Completable {
        return createCompletable {
            mostVisitedDatabase.mostVisitedQueries.update(timestamp, count, id)
        }
    }

    /**
     * As with the browser history variant, a null id throws here at call time rather than inside
     * the Completable.
     */
    override fun updateMostVisitedWithNullableId(timestamp: DateTime, count: Double, id: Long?): Completable {
        return updateMostVisited(timestamp, count, id!!)
    }

    override fun updateAllMostVisitedCount(coefficient: Double): Completable {
        return createCompletable {
            mostVisitedDatabase.mostVisitedQueries.updateAllCount(coefficient)
        }
    }

    override fun deleteSearchHistory(searchQuery: String): Completable {
        return createCompletable {
            searchHistoryDatabase.searchHistoryQueries.delete(searchQuery)
        }
    }

    override fun deleteAllSearchHistory(): Completable {
        return createCompletable {
            searchHistoryDatabase.searchHistoryQueries.deleteAll()
        }
    }

    /**
     * This 20 matches latest(20) in observeSearchHistory; they are separate literals, so changing
     * one leaves the other as it was.
     */
    override fun deleteExceededSearchHistory(): Completable {
        return createCompletable {
            searchHistoryDatabase.searchHistoryQueries.deleteExceeded(20)
        }
    }

    /**
     * timestamp is a raw Long here, while the browser history and most-visited writes take
     * DateTime.
     */
    override fun upsertSearchHistory(searchQuery: String, timestamp: Long): Completable {
        return createCompletable {
            searchHistoryDatabase.searchHistoryQueries.upsert(searchQuery, timestamp)
        }
    }

    /**
     * asObservable emits the current result on subscription and again whenever SQLDelight notifies
     * that the query's tables changed, running the query on scheduler; mapToList collects all rows
     * and the mapper turns them into domain models.
     */
    override fun observeBrowserHistorySince(timestamp: DateTime): Observable<List<BrowserHistory>> {
        return browserHistoryDatabase.browserHistoryQueries.since(timestamp).asObservable(scheduler).mapToList().map(BrowserHistoryMapper())
    }

    /**
     * The lower bound is timestamp.truncate() and the upper bound that value plus one day, so the
     * query covers a one-day window starting at the truncated value rather than at the exact
     * timestamp.
     */
    override fun observeBrowserHistoryByUrl(url: String, timestamp: DateTime): Observable<List<BrowserHistory>> {
        return browserHistoryDatabase.browserHistoryQueries
                .byUrl(url, timestamp.truncate(), timestamp.truncate().plusDays(1))
                .asObservable(scheduler).mapToList().map(BrowserHistoryMapper())
    }

    /**
     * mapToOneOrDefault emits 0 when the count query returns no row instead of signalling an
     * error.
     */
    override fun observeBrowserHistoryCount(): Observable<Long> {
        return browserHistoryDatabase.browserHistoryQueries
                .count().asObservable(scheduler).mapToOneOrDefault(0L)
    }

    /**
     * count and limit go to the top query unchanged; how they filter and cap the rows is set by
     * that query.
     */
    override fun observeMostVisitedTop(count: Double, limit: Long): Observable<List<MostVisited>> {
        return mostVisitedDatabase.mostVisitedQueries
                .top(count, limit).asObservable(scheduler).mapToList().map(MostVisitedMapper())
    }

    override fun observeMostVisitedByUrl(url: String): Observable<List<MostVisited>> {
        return mostVisitedDatabase.mostVisitedQueries
                .byUrl(url).asObservable(scheduler).mapToList().map(MostVisitedMapper())
    }

    override fun observeMostVisitedCount(): Observable<Long> {
        return mostVisitedDatabase.mostVisitedQueries.count().asObservable(scheduler).mapToOneOrDefault(0L)
    }

    /**
     * Each change to the search history tables re-emits the latest 20 entries as a fresh list.
     */
    override fun observeSearchHistory(): Observable<List<SearchHistory>> {
        return searchHistoryDatabase.searchHistoryQueries
                .latest(20)
                .asObservable(scheduler)
                .mapToList()
                .map(SearchHistoryMapper())
    }
}
