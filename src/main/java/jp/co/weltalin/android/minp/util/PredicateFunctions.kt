package jp.co.weltalin.android.minp.util

import io.reactivex.functions.Predicate
import timber.log.Timber

/**
 * Predicates for Rx error handling.
 */
object PredicateFunctions {
    /** Logs the error as a warning and swallows it. */
    fun warnPredicate(): Predicate<Throwable> = Predicate { e ->
        Timber.w(e)
        true
    }
}
