/*
 * Reads the shared page-size and match counters only when call runs, so the pair carries values
 * written by earlier steps.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Single
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

internal class CountPairSupplier(
    private val pageSize: Ref.IntRef,
    private val matchCount: Ref.IntRef
) : Callable<Single<Pair<Int, Int>>> {
    override fun call(): Single<Pair<Int, Int>> {
        // First is page size, second is match count.
        return Single.just(Pair(pageSize.element, matchCount.element))
    }
}
