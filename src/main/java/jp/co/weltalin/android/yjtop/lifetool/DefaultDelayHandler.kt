/*
 * Gives a delay action that suspends the calling coroutine for the given milliseconds, without
 * blocking its thread.
 */
package jp.co.weltalin.android.yjtop.lifetool

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DefaultDelayHandler : DelayHandler {
    override fun delayAction(): suspend CoroutineScope.(Long) -> Unit {
        return { delay(it) }
    }
}
