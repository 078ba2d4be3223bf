package jp.co.weltalin.android.yjtop.domain.util

import io.reactivex.functions.Predicate
import java.io.IOException

/** Which errors a load may end quietly on: a failed request or a server answer it can't use. */
object ErrorPredicates {
    @JvmStatic
    fun defaultPredicate(): Predicate<Throwable> = Predicate {
        it is IOException || it is IllegalArgumentException || it is IllegalStateException
    }

    /** Every error. */
    @JvmStatic
    fun always(): Predicate<Throwable> = Predicate { true }
}
