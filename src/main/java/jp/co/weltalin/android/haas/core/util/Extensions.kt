/*
 * LiveData and coroutine helpers: a one-shot observer, and retry loops that pause a fixed delay
 * after each failed or null attempt.
 */
package jp.co.weltalin.android.haas.core.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.delay

fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<T>) {
    observe(owner, object : Observer<T> {
        override fun onChanged(t: T) {
            observer.onChanged(t)
            // Null values still reach the caller but leave the observer attached.
            if (t != null) {
                this@observeOnce.removeObserver(this)
            }
        }
    })
}

suspend fun <T> retry(
    times: Int = 3,
    delayTime: Long = 1000,
    block: suspend () -> T
): T {
    repeat(times) {
        try {
            return block()
        } catch (e: Throwable) {
            delay(delayTime)
        }
    }
    // With times=3 the block runs at most four times, and this last attempt lets its exception
    // propagate.
    return block()
}

suspend fun <T> retryWhenNull(
    times: Int = 3,
    delayTime: Long = 1000,
    block: suspend () -> T?
): T? {
    repeat(times) {
        block()?.let { return it }
        delay(delayTime)
    }
    return block()
}
