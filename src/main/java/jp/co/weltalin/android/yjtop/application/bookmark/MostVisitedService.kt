package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Completable
import io.reactivex.Single
import a7.n_2
import jp.co.weltalin.android.yjtop.domain.model.MostVisited
import jp.co.weltalin.android.yjtop.domain.repository.MostVisitedRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import java.util.Calendar

class MostVisitedService(private val databaseRepository: MostVisitedRepository) {

    constructor(registry: DomainRegistry) : this(registry.databaseRepository)

    fun deleteSimilar(): Completable {
        return databaseRepository
                .deleteSimilar(0.92)
                .onErrorComplete()
    }

    private fun trimExcess(): Completable {
        return databaseRepository
                .deleteExceeding(trimThreshold, 100L)
                .onErrorComplete()
    }

    /**
     * Reading this blocks the calling thread. trimExcess reads it while building its Completable,
     * so deleteExpired blocks before anything subscribes. A count of 130 gives 30, a count of 80
     * gives 0, and a failed count also gives 0.
     */
    private val trimThreshold: Long
        get() {
            return databaseRepository.countVisited()
                    .map { count -> maxOf(count - 100, 0L) }
                    .onErrorReturn { _ -> 0L }
                    .blockingFirst()
        }

    /**
     * A failed or empty lookup yields an empty list, so upsert then inserts a new row.
     */
    private fun selectSameVisited(url: String): Single<List<MostVisited>> {
        return databaseRepository.findByUrl(url).firstOrError().onErrorReturn { emptyList() }
    }

    /**
     * The cutoff is the start of today moved back one month, so the current time of day is
     * ignored.
     */
    fun deleteOlderThanMonth(): Completable {
        val startOfMonth = DateRequest(Calendar.getInstance())
                .startOfDay()
                .minusMonths(1)
        return databaseRepository.deleteOlderThan(startOfMonth).onErrorComplete()
    }

    fun deleteById(id: Long): Completable {
        return databaseRepository.deleteMostVisitedById(id)
    }

    fun deleteAll(): Completable {
        return databaseRepository.deleteAllMostVisited()
    }

    fun deleteExpired(): Completable {
        // combines the age-based and count-based clean-ups
        return Completable.i(deleteOlderThanMonth(), trimExcess())
                .onErrorComplete()
    }

    fun selectTopVisited(limit: Long): n_2<List<MostVisited>> {
        return databaseRepository
                .selectTop(1.1, limit)
                .onErrorReturnItem(emptyList())
    }

    fun upsert(title: String?, url: String, timestamp: DateRequest): Completable {
        return Single.just(url)
                .flatMap { selectSameVisited(it) }
                .flatMapCompletable { similarVisited ->
                    if (similarVisited.isEmpty()) {
                        // A null or empty title falls back to the URL.
                        databaseRepository.insert(
                                if (title.isNullOrEmpty()) url else title,
                                url,
                                timestamp
                        )
                    } else {
                        // Only the first match is updated, with its count raised by one.
                        val (bookmarkId, _, _, _, count) = similarVisited[0]
                        databaseRepository.updateVisited(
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
