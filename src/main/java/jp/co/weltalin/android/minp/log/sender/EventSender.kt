package jp.co.weltalin.android.minp.log.sender

import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Delivers the runtime's events (analytics, token updates) to whoever listens, and logs them.
 */
object EventSender {
    private val listeners = CopyOnWriteArrayList<(Any) -> Unit>()

    fun addListener(listener: (Any) -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: (Any) -> Unit) {
        listeners -= listener
    }

    fun send(event: Any) {
        Timber.d("event: $event")
        listeners.forEach { it(event) }
    }
}
