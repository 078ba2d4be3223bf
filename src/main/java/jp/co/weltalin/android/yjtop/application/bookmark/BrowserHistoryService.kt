package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Completable
import io.reactivex.Single
import java.text.DateFormat
import java.util.Date
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.BrowserHistory
import jp.co.weltalin.android.yjtop.domain.repository.HistoryRepository
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import jp.co.weltalin.android.yjtop.domain.util.DateTime

/**
 * The history screen's data: the pages of the last [KEPT_DAYS] days, newest first, each day headed by a
 * section row with its date; clean-up drops older pages and those beyond the newest [KEPT_COUNT].
 */
class BrowserHistoryService(private val repository: HistoryRepository) {

    constructor(registry: DomainRegistry) : this(registry.historyRepository)

    fun getHistories(now: DateRequest): Single<List<BrowserHistory>> =
        repository.observeBrowserHistorySince(since(now)).firstOrError().map { histories ->
            histories.groupBy { it.timestamp.truncate() }.flatMap { (day, pages) ->
                listOf(BrowserHistory(0, dateFormat.format(Date(day.millis)), "", day, isSection = true)) + pages
            }
        }

    /** A visit of [url]: the URL's entry of the day takes the title (else the URL) and the time, or the day gets one. */
    fun updateTitle(title: String?, url: String, clock: Clock): Completable {
        val now = DateTime(clock.now())
        val name = if (title.isNullOrEmpty()) url else title
        return repository.observeBrowserHistoryByUrl(url, now).firstOrError().flatMapCompletable { same ->
            if (same.isEmpty()) repository.insertBrowserHistory(name, url, now)
            else repository.updateBrowserHistoryWithNullableId(name, url, now, same[0].id)
        }
    }

    fun deleteAll(): Completable = repository.deleteAllBrowserHistory()

    fun cleanUp(): Completable = repository.deleteOlderBrowserHistory(since(DateRequest(System.currentTimeMillis())))
        .andThen(repository.deleteExceededBrowserHistory(Long.MAX_VALUE, KEPT_COUNT))

    private fun since(now: DateRequest) = DateTime(now.time).truncate().plusDays(-KEPT_DAYS)

    private companion object {
        const val KEPT_DAYS = 30
        const val KEPT_COUNT = 1000L
        val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    }
}
