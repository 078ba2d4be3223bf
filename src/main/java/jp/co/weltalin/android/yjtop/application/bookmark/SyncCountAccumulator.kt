/*
 * Folds one page's page size and match count into shared counters, and advances offset by
 * MAX_LIMIT.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Completable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class SyncCountAccumulator(
    private val pageSize: Ref.IntRef,
    private val matchCount: Ref.IntRef,
    private val offset: Ref.IntRef
) : Function<Pair<Int, Int>, Completable> {
    override fun apply(it: Pair<Int, Int>): Completable {
        pageSize.element = it.first
        // Matches add up while page size keeps the latest value: pairs (50,3) then (20,2) give
        // pageSize 20 and matchCount 5.
        matchCount.element += it.second
        offset.element += BookmarkRecoveryService.MAX_LIMIT
        return Completable.complete()
    }
}
