package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class ZeroCountCheck : Function<Long, Maybe<Boolean>> {
    override fun apply(it: Long): Maybe<Boolean> {
        // Emits true for a count of zero or below, and false otherwise.
        return Maybe.just(it <= 0L)
    }

    companion object {
        /**
         * Holds no state, so one instance can be reused.
         */
        val instance = ZeroCountCheck()
    }
}
