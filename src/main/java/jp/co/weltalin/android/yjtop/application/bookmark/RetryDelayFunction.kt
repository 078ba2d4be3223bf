/*
 * Fits RxJava's repeatWhen and retryWhen handler shape, and pushes each handler item back by
 * delayMinutes minutes before resubscription.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

internal class RetryDelayFunction(private val delayMinutes: Long) :
    Function<Flowable<Any>, Publisher<*>> {
    override fun apply(objectFlowable: Flowable<Any>): Publisher<*> {
        // Errors are not delayed by this overload; it runs on the computation scheduler.
        return objectFlowable.delay(delayMinutes, TimeUnit.MINUTES)
    }
}
