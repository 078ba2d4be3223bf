/*
 * Wraps a collector of R so it accepts T, transforming each value before forwarding it.
 */
package jp.co.weltalin.android.yjtop.saui

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateMapCollector<T, R>(
    private val collector: FlowCollector<R>,
    private val transform: T.() -> R
) : FlowCollector<T> {
    /**
     * The transform runs in the upstream collect call, so any exception it throws ends that
     * collection.
     */
    override suspend fun emit(value: T) = collector.emit(value.transform())
}
