/*
 * Removes a lifecycle observer when a Compose disposable effect ends, so the observer stops
 * receiving lifecycle events after disposal.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverHandle(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {

    override fun dispose() {
        // Removes the same observer instance given at construction.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
