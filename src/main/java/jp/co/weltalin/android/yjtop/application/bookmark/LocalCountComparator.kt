/*
 * Emits true only when the local database count exceeds limit; an equal count gives false.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class LocalCountComparator(private val limit: Int) : Function<Long, Maybe<Boolean>> {
    override fun apply(localDbCount: Long): Maybe<Boolean> {
        return Maybe.just(limit < localDbCount)
    }
}
