/*
 * Keeps the most-visited records in a HistoryRepository and exposes each operation as an RxJava
 * stream. Most methods swallow repository errors through onErrorComplete or an empty-list
 * fallback, while deleteById and deleteAll let errors reach the subscriber. upsert reads the rows
 * for a URL before choosing to insert or update, and deleteExpired chains an age-based delete with
 * a count-based trim.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.MostVisited
import jp.co.weltalin.android.yjtop.domain.repository.HistoryRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateTime

class MostVisitedService(private val databaseRepository: HistoryRepository) {

    constructor(registry: DomainRegistry) : this(registry.historyRepository)

    /**
     * Passes a fixed factor to the repository's bulk count update and turns any failure into
     * completion.
     */
    fun deleteSimilar(): Completable {
        return databaseRepository
                .updateAllMostVisitedCount(0.92)
                .onErrorComplete()
    }

    /**
     * The threshold is read by a blocking call when this method runs, not when the Completable is
     * subscribed, so the caller's thread waits.
     */
    private fun trimExcess(): Completable {
        return databaseRepository
                .deleteExceededMostVisited(trimThreshold, 100L)
                .onErrorComplete()
    }

    /**
     * Rows above 100, floored at zero: 130 rows gives 30, 40 rows gives 0, and a read error also
     * gives 0.
     */
    private val trimThreshold: Long
        get() {
            return databaseRepository.observeMostVisitedCount()
                    .map { count -> maxOf(count - 100, 0L) }
                    .onErrorReturn { _ -> 0L }
                    .blockingFirst()
        }

    private fun selectSameVisited(url: String): Single<List<MostVisited>> {
        // Only the first emission is used, and an empty stream or error becomes an empty list,
        // which upsert treats as no match.
        return databaseRepository.observeMostVisitedByUrl(url).firstOrError().onErrorReturn { emptyList() }
    }

    fun deleteOlderThanMonth(): Completable {
        val startOfMonth = DateTime(System.currentTimeMillis())
                .truncate()
                .minusMonths(1)
        return databaseRepository.deleteOlderMostVisited(startOfMonth).onErrorComplete()
    }

    fun deleteById(id: Long): Completable {
        return databaseRepository.deleteMostVisitedById(id)
    }

    fun deleteAll(): Completable {
        return databaseRepository.deleteAllMostVisited()
    }

    fun deleteExpired(): Completable {
        // combines the age-based and count-based clean-ups
        return Completable.concatArray(deleteOlderThanMonth(), trimExcess())
                .onErrorComplete()
    }

    fun selectTopVisited(limit: Long): Observable<List<MostVisited>> {
        return databaseRepository
                .observeMostVisitedTop(1.1, limit)
                .onErrorReturnItem(emptyList())
    }

    fun upsert(title: String?, url: String, timestamp: DateTime): Completable {
        return Single.just(url)
                .flatMap { selectSameVisited(it) }
                .flatMapCompletable { similarVisited ->
                    if (similarVisited.isEmpty()) {
                        databaseRepository.insertMostVisited(
                                if (title.isNullOrEmpty()) url else title,
                                url,
                                timestamp
                        )
                    } else {
                        // Only the first match counts: its first component is the id and its fifth
                        // is the count, which is raised by one.
                        val (bookmarkId, _, _, _, count) = similarVisited[0]
                        databaseRepository.updateMostVisitedWithNullableId(
                                timestamp,
                                count + 1,
                                bookmarkId
                        )
                    }
                }
                .onErrorComplete()
    }

    companion object
}
